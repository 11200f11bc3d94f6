/*
 * Serves study searches for the plugin type reported as "Conquest" by resolving a
 * PluginConfiguration from each call's ExtraParameters through the base class and handing the call
 * to a Search object built for that configuration. Search objects are kept in a static map keyed
 * by configuration id, so every call whose configuration has the same id reaches the same
 * instance.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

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

    public SearchApi() {
    }

    @Override
    public String getType() {
        return "Conquest";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override // Base Search API method
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // A null extraParameters fails here, with EMPTY_EXTRA_PARAMS as the message, before any
        // configuration lookup.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        PluginConfiguration baseConfig = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(baseConfig).findStudies(query, extraParameters);
    }

    @Override // API method
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        PluginConfiguration baseConfig = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(baseConfig).findStudy(query, extraParameters);
    }

    @Override // API method
    public Optional<Study> findStudy(String studyInstanceUid, Collection<Integer> attributeTags,
                                     ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        PluginConfiguration baseConfig = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(baseConfig).findStudy(studyInstanceUid, attributeTags, extraParameters);
    }

    static class SearchApiFactory {
        /**
         * Shared by all SearchApi instances; it gains one entry per distinct configuration id, and
         * no entry is removed in this class.
         */
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        /**
         * Synchronized so that concurrent calls through this method cannot build two Search
         * objects for one id. The Search is built only on the first call for an id; a later call
         * with a different configuration under the same id gets the cached instance unchanged.
         */
        static synchronized SearchAPI getInstance(PluginConfiguration baseConfig) {
            searchAPIs.computeIfAbsent(baseConfig.getId(), k -> new Search(baseConfig));
            return searchAPIs.get(baseConfig.getId());
        }
    }
}
