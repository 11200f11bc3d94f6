/*
 * Plugin entry point for study searches of type "Dicomweb". Each call requires non-null extra
 * parameters, resolves the storage configuration through the base class and delegates to a
 * SearchApiImpl cached per storage id.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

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
        return "Dicomweb";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        // Throws NullPointerException with EMPTY_EXTRA_PARAMS when the extra parameters are
        // missing, before any configuration lookup.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration =
                (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration =
                (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String studyUid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PARAMS);

        PluginConfiguration configuration =
                (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(studyUid, fields, extraParameters);
    }

    static class SearchApiFactory {
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {}

        /**
         * Synchronized so concurrent first calls for one id create a single instance. Later calls
         * with the same id reuse the instance built from the first configuration seen.
         */
        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            searchAPIs.computeIfAbsent(configuration.getId(), k -> new SearchApiImpl(configuration));
            return searchAPIs.get(configuration.getId());
        }
    }
}
