/*
 * Entry point for forwarding that looks up, on every call, the configuration chosen by the extra
 * parameters and delegates to a Forward for that configuration's id. configure passes the property
 * map and a new PluginConfiguration to the base class. Each of the three operations rejects null
 * extra parameters, gets the configuration from the base class, then calls the matching Forward
 * method. The nested factory keeps one Forward per id, created on first request.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseForwardApi;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class ForwardApi extends BaseForwardApi {

    public String getType() {
        return "PacsOne";
    }

    public void configure(final Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    public String forward(final String studyUid, final String destAet, final ExtraParameters extraParameters) {

        // Null extraParameters throws NullPointerException here, before the configuration lookup
        // that uses them.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

        return ForwardApiFactory.getInstance(configuration).forward(studyUid, destAet, extraParameters);
    }

    public ForwardStatus getForwardStatus(final String forwardId, final ExtraParameters extraParameters) {

        Objects.requireNonNull(extraParameters, "Empty extraParameters");

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

        return ForwardApiFactory.getInstance(configuration).getForwardStatus(
                forwardId,
                extraParameters
        );
    }

    public List<ForwardDestination> getForwardDestinations(final ExtraParameters extraParameters) {

        Objects.requireNonNull(extraParameters, "Empty extraParameters");

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

        return ForwardApiFactory.getInstance(configuration).getForwardDestinations(
                extraParameters
        );
    }

    /* For storing and getting a singleton forwardApi instance based on storageId */
    static class ForwardApiFactory {

        /**
         * One Forward per configuration id; the instance made first for an id serves all later
         * calls with that id, even if their configuration object differs.
         */
        static Map<String, ForwardAPI> forwardAPIs = new HashMap<>();

        private ForwardApiFactory() {
        }

        /**
         * Synchronized so concurrent callers do not modify the shared HashMap at the same time;
         * the get after computeIfAbsent returns the stored instance.
         */
        static synchronized ForwardAPI getInstance(final PluginConfiguration configuration) {
            forwardAPIs.computeIfAbsent(configuration.getId(), k -> new Forward(configuration));

            return forwardAPIs.get(configuration.getId());
        }
    }
}
