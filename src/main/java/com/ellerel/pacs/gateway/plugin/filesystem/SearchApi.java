/*
 * Plugin entry point for study search, registered under the type name FileSystem and built the
 * same way as the image entry point. Each request requires extraParameters, resolves the matching
 * PluginConfiguration through the base class, and forwards to a FileSystemSearchAPI kept per
 * storage id.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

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
    private static final String EMPTY_EXTRA_PRM = "Empty extraParameters";

    @Override
    public String getType() {
        return "FileSystem";
    }


    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
        // Thrown before the configuration lookup, which needs extraParameters to pick the storage.
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudies(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(query, extraParameters);
    }

    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, EMPTY_EXTRA_PRM);
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return SearchApiFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
    }

    static class SearchApiFactory {
        /**
         * Lives as long as the class, and no code here removes entries from it.
         */
        static Map<String, SearchAPI> searchAPIs = new HashMap<>();

        private SearchApiFactory() {
        }

        static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
            // computeIfAbsent runs the lambda only for a new storage id, so the delegate keeps the
            // configuration seen on first use. Later configurations with the same id are ignored,
            // and a null id maps to one shared delegate.
            searchAPIs.computeIfAbsent(configuration.getStorageId(), k -> new FileSystemSearchAPI(configuration));

            return searchAPIs.get(configuration.getStorageId());
        }
    }
}
