/*
 * Holds one storage's settings read from properties: its id, the cache directory for session
 * files, and switches for the search, document and event APIs. The image, forward and storage APIs
 * are always reported as disabled.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.Configuration;

import java.util.Properties;

public class PluginConfiguration implements Configuration {

  private String storageId;
  private String cacheDirectory = Constants.DEFAULT_CACHE_DIRECTORY;
  private boolean searchApiEnabled;
  private boolean documentApiEnabled;
  private boolean eventApiEnabled;

  public PluginConfiguration() {
  }

  public PluginConfiguration(Properties properties) {
    init(properties);
  }

  /**
   * Absent flags default to true, but any value other than true (in any letter case) gives false,
   * so eventApiEnabled=yes turns events off. A missing id leaves storageId null, and
   * cacheDirectory keeps its default unless its key is present.
   */
  public final void init(Properties properties) {
    storageId = properties.getProperty("id");
    if (properties.containsKey("cacheDirectory")) {
      cacheDirectory = properties.getProperty("cacheDirectory");
    }
    this.searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", "true"));
    this.eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", "true"));
    this.documentApiEnabled = Boolean.parseBoolean(properties.getProperty("documentApiEnabled", "true"));
  }

  public String getStorageId() {
    return storageId;
  }

  public String getCacheDirectory() {
    return cacheDirectory;
  }

  @Override
  public boolean isSearchApiEnabled() {
    return searchApiEnabled;
  }

  @Override
  public boolean isImageApiEnabled() {
    return false;
  }

  @Override
  public boolean isEventApiEnabled() {
    return eventApiEnabled;
  }

  @Override
  public boolean isForwardApiEnabled() {
    return false;
  }

  @Override
  public boolean isStorageApiEnabled() {
    return false;
  }

  @Override
  public boolean isDocumentApiEnabled() {
    return documentApiEnabled;
  }
}
