/*
 * Plugin-facing SearchAPI: configure hands a fresh PluginConfiguration to BaseSearchApi. Each
 * search call resolves the configuration for the request's ExtraParameters and forwards the call
 * unchanged to a Search cached per configuration id. Every call rejects null extraParameters with
 * a NullPointerException whose message is EMPTY_EXTRA_PARAMS.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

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
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> config) {
        super.configure(config, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(final SearchAPI.Query query, final ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        // The cast relies on the base class returning the PluginConfiguration instance supplied in
        // configure.
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(final SearchAPI.Query query, final ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
    }

    /** One search instance per configured storage id. */
    static class SearchApiFactory {
        /**
         * Keyed by configuration id, and accessed only inside the synchronized getInstance.
         */
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        /**
         * The first configuration seen for an id determines the Search built for it. A later
         * configuration with the same id but different settings still receives the Search built
         * from the first.
         */
        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            searchAPIs.computeIfAbsent(configuration.getId(), k -> new Search(configuration));
            return searchAPIs.get(configuration.getId());
        }
    }
}
