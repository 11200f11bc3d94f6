/*
 * Serves study searches for the QR plugin. Each call first resolves the PluginConfiguration that
 * matches the request's extra parameters, then delegates to a CFindStudies or CFindStudy built for
 * that configuration. configure passes the property sets to the base class together with a new
 * PluginConfiguration. The delegates are cached in static maps keyed by configuration id, so every
 * SearchApi instance shares them, and a delegate is created once per id and then reused.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

public class SearchApi extends BaseSearchApi {

    public static final String EMPTY_EXTRA_PARAMS = "Empty extraParameters";

    @Override
    public String getType() {
        return "QR";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
        // A null extraParameters fails at once with a NullPointerException carrying
        // EMPTY_EXTRA_PARAMS, before any configuration lookup.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        // The cast relies on configure having registered PluginConfiguration as the configuration
        // type.
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getFindStudies(configuration).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getFindStudy(configuration).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getFindStudy(configuration).findStudy(uid, fields, extraParameters);
    }

    /**
     * The synchronized methods serialize access to the plain HashMaps. Delegates are keyed only by
     * id, so a configuration reaching the factory with an id already cached gets the first
     * delegate built for that id.
     */
    static class SearchApiFactory {
        static Map<String, CFindStudies> searchStudiesAPIs = new HashMap<>();
        static Map<String, CFindStudy> searchStudyAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        static synchronized CFindStudies getFindStudies(PluginConfiguration configuration) {
            return searchStudiesAPIs.computeIfAbsent(configuration.getId(), (k) -> new CFindStudies(configuration));
        }

        static synchronized CFindStudy getFindStudy(PluginConfiguration configuration) {
            return searchStudyAPIs.computeIfAbsent(configuration.getId(), (k) -> new CFindStudy(configuration));
        }
    }
}
