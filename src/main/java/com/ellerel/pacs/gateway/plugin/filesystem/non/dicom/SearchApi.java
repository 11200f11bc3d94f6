/*
 * Answers study searches over non-DICOM folders by delegating to a SearchApiImplV1 for each
 * storage. Query-based searches go ahead only when the query carries a path-to-study filter,
 * because the worker reads that filter as the folder to scan. The uid lookup goes straight to the
 * worker. Each call resolves its configuration from the extra parameters and picks the worker by
 * storage id.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseSearchApi;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl.SearchApiImplV1;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * The implementation of the search API
 * </p>
 *
 * @see BaseSearchApi
 * @see SearchAPI
 */
public class SearchApi extends BaseSearchApi {

  @Override
  public String getType() {
    return Constants.PLUGIN_TYPE;
  }

  @Override
  public void configure(Map<String, Properties> propertiesMap) {
    super.configure(propertiesMap, new PluginConfiguration());
  }

  @Override
  public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
    // A query without the path-to-study filter gets an empty list and never reaches the worker,
    // which would have no folder to read.
    if (!query.getFilters().containsKey(Tags.PATH_TO_STUDY.getTag())) {
      return Collections.emptyList();
    }
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiImplFactory.getInstance(configuration).findStudies(query, extraParameters);
  }

  @Override
  public Optional<Study> findStudy(SearchAPI.Query query, ExtraParameters extraParameters) {
    if (!query.getFilters().containsKey(Tags.PATH_TO_STUDY.getTag())) {
      return Optional.empty();
    }
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiImplFactory.getInstance(configuration).findStudy(query, extraParameters);
  }

  /**
   * This lookup has no filter check: the uid alone selects the study, and the worker returns empty
   * on any failure.
   */
  @Override
  public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return SearchApiImplFactory.getInstance(configuration).findStudy(uid, fields, extraParameters);
  }

  /**
   * Holds one SearchApiImplV1 per storage id. Each is created on first use with that id's
   * configuration and reused until destroyInstance clears the map.
   */
  public static final class SearchApiImplFactory {
    static Map<String, SearchAPI> searchAPIs = new HashMap<>();

    private SearchApiImplFactory() {
    }

    static synchronized SearchAPI getInstance(PluginConfiguration configuration) {
      searchAPIs.computeIfAbsent(configuration.getStorageId(), s -> new SearchApiImplV1(configuration));
      return searchAPIs.get(configuration.getStorageId());
    }

    public static void destroyInstance() {
      searchAPIs.clear();
    }
  }
}
