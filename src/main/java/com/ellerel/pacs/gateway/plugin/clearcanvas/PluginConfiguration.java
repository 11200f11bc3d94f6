/*
 * Reads one plugin instance's settings from a Properties block into typed fields that Image and
 * ImageApi read. The optional connection and storage keys overwrite a field only when present, so
 * absent keys keep the field defaults. The API switches fall back to fixed defaults.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.gateway.sdk.common.Configuration;

import java.util.Properties;

public class PluginConfiguration implements Configuration
{
  public static final String PLUGIN_TYPE = "ClearCanvas";

  private String id;
  private String url;
  private String username;
  private String password;
  private String encoding;
  //Defines additional information for remap location. Used to read files from storage location.
  private String mappedStorageLocation = "";

  private Boolean strictSearchIsEnabled;

  private boolean searchApiEnabled;
  private boolean imageApiEnabled;
  private boolean eventApiEnabled;
  private boolean forwardApiEnabled;
  private boolean storageApiEnabled;

  @Override
  public void init(Properties properties)
  {
    // Read unconditionally, so id is null when the key is absent.
    id = properties.getProperty("id");
    if (properties.containsKey("url"))
    {
      this.url = properties.getProperty("url");
    }
    if (properties.containsKey("username"))
    {
      this.username = properties.getProperty("username");
    }
    if (properties.containsKey("password"))
    {
      this.password = properties.getProperty("password");
    }
    if (properties.containsKey("encoding"))
    {
      this.encoding = properties.getProperty("encoding");
    }
    if (properties.containsKey("mappedStorageLocation"))
    {
      this.mappedStorageLocation = properties.getProperty("mappedStorageLocation");
    }
    if (properties.containsKey("strictSearchIsEnabled"))
    {
      // parseBoolean accepts only "true" in any letter case; any other present value, such as yes,
      // gives false, while a missing key leaves the field null.
      this.strictSearchIsEnabled = Boolean.parseBoolean(
              properties.getProperty("strictSearchIsEnabled"));
    }

    // Search and image APIs default to on and events, forwarding and storage to off; a value other
    // than "true" counts as off.
    this.searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
    this.imageApiEnabled = Boolean.parseBoolean(properties.getProperty("imageApiEnabled", Boolean.TRUE.toString()));
    this.eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.FALSE.toString()));
    this.forwardApiEnabled = Boolean.parseBoolean(properties.getProperty("forwardApiEnabled", Boolean.FALSE.toString()));
    this.storageApiEnabled = Boolean.parseBoolean(properties.getProperty("storageApiEnabled", Boolean.FALSE.toString()));
  }

  public String getId()
  {
    return id;
  }

  public String getUrl()
  {
    return url;
  }

  public String getUsername()
  {
    return username;
  }

  public String getPassword()
  {
    return password;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public String getMappedStorageLocation()
  {
    return mappedStorageLocation;
  }

  public Boolean getStrictSearchIsEnabled()
  {
    return strictSearchIsEnabled;
  }

  @Override
  public boolean isSearchApiEnabled()
  {
    return searchApiEnabled;
  }

  @Override
  public boolean isImageApiEnabled()
  {
    return imageApiEnabled;
  }

  @Override
  public boolean isEventApiEnabled()
  {
    return eventApiEnabled;
  }

  @Override
  public boolean isForwardApiEnabled()
  {
    return forwardApiEnabled;
  }

  @Override
  public boolean isStorageApiEnabled()
  {
    return storageApiEnabled;
  }

  @Override
  public boolean isDocumentApiEnabled()
  {
    // The document API is reported off regardless of the properties.
    return false;
  }
}
