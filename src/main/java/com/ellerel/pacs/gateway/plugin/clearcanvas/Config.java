/*
 * Holds one plugin's database connection settings and its storage remap rules, and turns stored
 * image paths into paths readable on this host. The storage string is parsed lazily into an
 * ordered prefix map on first use and kept until setStorage replaces it. Both run under the
 * object's monitor, so a reader never sees a half-filled map.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.pacs.gateway.plugin.clearcanvas.util.CommonUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config
{
  private static final Logger LOG = LoggerFactory.getLogger(Config.class);

  private String id;
  private String url;
  private String userName;
  private String password;
  private String storage;
  /**
   * Kept as a Boolean so it stays null when the setting was never given.
   */
  private Boolean strictSearchIsEnabled;
  /**
   * Parsed storage rules in configured order, which decides precedence when several prefixes
   * match; empty until first parsed.
   */
  private final Map<String, String> mappedPaths = new LinkedHashMap<>();

  public Config()
  {
  }

  public Config(String id, String url, String userName, String password, String mappedStorageLocation,
                Boolean strictSearchIsEnabled)
  {
    this.id = id;
    this.url = url;
    this.userName = userName;
    this.password = password;
    this.storage = mappedStorageLocation;
    this.strictSearchIsEnabled = strictSearchIsEnabled;
  }

  /**
   * Checks url, userName and password in that order and throws on the first one that is null or
   * empty; id and storage are not checked.
   */
  public void validate()
  {
    if (CommonUtil.getStringVal(url).isEmpty())
      throw new ClearCanvasPluginException("Missing database connection address parameter 'url'");

    if (CommonUtil.getStringVal(userName).isEmpty())
      throw new ClearCanvasPluginException("Missing database connection user name parameter 'username'");

    if (CommonUtil.getStringVal(password).isEmpty())
      throw new ClearCanvasPluginException("Missing database connection user password parameter 'password'");
  }

  public String getId()
  {
    return id;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getStorage()
  {
    return storage;
  }

  /**
   * Clearing the parsed rules makes the next lookup reparse the new storage string.
   */
  public synchronized void setStorage(String storage)
  {
    this.storage = storage;
    this.mappedPaths.clear();
  }

  public Boolean getStrictSearchIsEnabled()
  {
    return strictSearchIsEnabled;
  }

  public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled)
  {
    this.strictSearchIsEnabled = strictSearchIsEnabled;
  }

  /**
   * Remaps the image path using the configured storage locations. Returns the path unchanged if no prefix matches.
   */
  public Path resolveImagePath(Path filePath)
  {
    Map<String, String> mappedPath = getMappedStorageLocations();
    if (!mappedPath.isEmpty())
    {
      String filepathStr = filePath.toString();
      for (Map.Entry<String, String> loc : mappedPath.entrySet())
      {
        // The first rule in order whose source text appears anywhere in the path wins, and every
        // occurrence of it is replaced; rule /data/fs1=/mnt/a maps /data/fs1/p/x.dcm to
        // /mnt/a/p/x.dcm.
        if (filepathStr.contains(loc.getKey()))
        {
          return Paths.get(filepathStr.replace(loc.getKey(), loc.getValue()));
        }
      }

      LOG.warn("Failed to remap:'{}' doesn't match configured prefixes {}", filepathStr, mappedPath);
    }

    return filePath;
  }

  private static void parseLocation(String location, Map<String, String> mappedPaths)
  {
    if (CommonUtil.isEmpty(location))
      return;

    // Only the first two pieces are used, so a=b=c maps a to b; an entry without '=' is skipped.
    String[] parts = location.split("=");
    if (parts.length > 1)
      mappedPaths.put(parts[0], parts[1]);
  }

  private synchronized Map<String, String> getMappedStorageLocations()
  {
    // A storage string that yields no valid rule leaves the map empty, so it is parsed again on
    // every call.
    if (mappedPaths.isEmpty() && !CommonUtil.isEmpty(storage))
    {
      String[] locations = storage.split("\\|");
      if (locations.length > 1)
      {
        for (String location : locations)
        {
          parseLocation(location, mappedPaths);
        }
      } else
        parseLocation(storage, mappedPaths);

      LOG.debug("Loaded mapped location:{}", mappedPaths);
    }

    // Returns a copy so callers iterate without holding the lock while setStorage may clear the
    // cache.
    return new LinkedHashMap<>(mappedPaths);
  }

  @Override
  public String toString()
  {
    // Prints only whether a password is set, never its value.
    return "{id='" + id + '\'' +
           ", url='" + url + '\'' +
           ", userName='" + userName + '\'' +
           ", password=" + !password.isEmpty() +
           ", storage='" + storage + '\'' +
           ", strictSearchIsEnabled=" + strictSearchIsEnabled +
           '}';
  }
}
