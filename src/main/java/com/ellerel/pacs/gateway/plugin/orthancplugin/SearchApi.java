/*
 * Orthanc implementation of the SDK search entry point. Each lookup checks extraParameters, asks
 * the base class for the matching PluginConfiguration, and hands the call to a SearchImp.
 * SearchImp instances are cached in a static map keyed by configuration id, so requests that
 * resolve to the same id share one instance for the life of the process.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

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
        return "Orthanc";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(SearchAPI.Query conditions, ExtraParameters extraParameters) {
        // Fails fast with a NullPointerException carrying EMPTY_EXTRA_PARAMS, before
        // extraParameters is passed on to the configuration lookup and the search.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(conditions, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(SearchAPI.Query conditions, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(conditions, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String studyInstanceUID, Collection<Integer> positions,
                                     ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);
        PluginConfiguration configuration = (PluginConfiguration)super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(studyInstanceUID, positions, extraParameters);
    }

    static class SearchApiFactory {

        /**
         * Keyed by configuration id. It is touched only through the synchronized getInstance,
         * because HashMap is not thread-safe.
         */
        static  Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {

        }

        /**
         * Creates a SearchImp the first time an id is seen and returns the cached one after that.
         * A later configuration with the same id gets the earlier instance, which was built from
         * the first configuration object seen.
         */
        synchronized static SearchAPI getInstance(PluginConfiguration configuration) {
            searchAPIs.computeIfAbsent(configuration.getId(), k ->
                    new SearchImp(configuration));
            return searchAPIs.get(configuration.getId());
        }
    }
}
