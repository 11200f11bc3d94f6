/*
 * Holds one storage's connection, cache, thread-pool, retry and search settings, filled from a
 * Properties object by init, either directly or through the Properties constructor. The image and
 * search code then read the values through getters. Most keys overwrite a field only when present,
 * so the field defaults stay otherwise. The search pattern, search symbols and the search, image
 * and event API flags are always reassigned, from the property or a default string. The document,
 * forward and storage APIs are always reported as disabled.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PluginConfiguration implements Configuration {
    public static final String PLUGIN_TYPE = "Orthanc";
    /**
     * Default for nonStrictSearchPattern: semicolon-separated entries, each a tag key and a
     * pattern with a {value} placeholder between asterisks, in the form CommonUtils.stringToMap
     * parses.
     */
    public static final String DEFAULT_NON_STRICT_SEARCH_PATTERN = "00100020:*{value}*;00080050:*{value}*";
    /**
     * Comma-separated default for searchSymbols, parsed by CommonUtils.stringToList into a set.
     */
    public static final String DEFAULT_SEARCH_SYMBOLS = "*,?";
    private String id;
    private String baseUrl;
    private String username;
    private String password;
    private String dicomCacheDirectory;
    private int searchPoolSize = 10;
    private int searchRequestRepeat = 15;
    private int imagePoolSize = 10;
    private int imageRequestRepeat = 5;
    private boolean cacheDicomFiles = true;
    private boolean pythonPlugin = false;
    /**
     * A boxed Boolean, so it stays null when the key is absent and callers can tell "not
     * configured" apart from false.
     */
    private Boolean strictSearchIsEnabled;
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private Map<Tags, String> nonStrictSearchPattern = new HashMap<>();
    private Set<String> searchSymbols = new HashSet<>();

    public PluginConfiguration() {
    }

    public PluginConfiguration(Properties properties) {
        init(properties);
    }

    @Override
    public void init(Properties properties) {
        // Read without a presence check, so a missing id leaves null.
        id = properties.getProperty("id");
        if (properties.containsKey("baseUrl")) {
            baseUrl = properties.getProperty("baseUrl");
        }
        // lower-case key is also accepted and takes precedence
        if (properties.containsKey("baseurl")) {
            baseUrl = properties.getProperty("baseurl");
        }
        if (properties.containsKey("username")) {
            username = properties.getProperty("username");
        }
        if (properties.containsKey("password")) {
            password = properties.getProperty("password");
        }
        if (properties.containsKey("dicomCacheDirectory")) {
            dicomCacheDirectory = properties.getProperty("dicomCacheDirectory");
        }
        if (properties.containsKey("searchPoolSize")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends
            // init with the fields before it already set.
            searchPoolSize = Integer.parseInt(properties.getProperty("searchPoolSize"));
        }
        if (properties.containsKey("searchRequestRepeat")) {
            searchRequestRepeat = Integer.parseInt(properties.getProperty("searchRequestRepeat"));
        }
        if (properties.containsKey("imagePoolSize")) {
            imagePoolSize = Integer.parseInt(properties.getProperty("imagePoolSize"));
        }
        if (properties.containsKey("imageRequestRepeat")) {
            imageRequestRepeat = Integer.parseInt(properties.getProperty("imageRequestRepeat"));
        }
        if (properties.containsKey("strictSearchIsEnabled")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // present value, including a typo, gives false.
            strictSearchIsEnabled = Boolean.parseBoolean(properties.getProperty("strictSearchIsEnabled"));
        }
        if (properties.containsKey("cacheDicomFiles")) {
            cacheDicomFiles = Boolean.parseBoolean(properties.getProperty("cacheDicomFiles"));
        }
        if (properties.containsKey("pythonPlugin")) {
            pythonPlugin = Boolean.parseBoolean(properties.getProperty("pythonPlugin"));
        }
        // Always reassigned: without the key the default pattern string is parsed, so an earlier
        // map never survives a second init.
        nonStrictSearchPattern = CommonUtils.stringToMap(properties.getProperty("nonStrictSearchPattern", DEFAULT_NON_STRICT_SEARCH_PATTERN));
        searchSymbols = CommonUtils.stringToList(properties.getProperty("searchSymbols", DEFAULT_SEARCH_SYMBOLS));
        // These three flags default to true when their keys are absent, unlike the field defaults
        // used for the other booleans.
        searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(properties.getProperty("imageApiEnabled", Boolean.TRUE.toString()));
        eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.TRUE.toString()));

    }

    public String getId() {
        return id;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDicomCacheDirectory() {
        return dicomCacheDirectory;
    }

    public int getSearchPoolSize() {
        return searchPoolSize;
    }

    public int getSearchRequestRepeat() {
        return searchRequestRepeat;
    }

    public int getImagePoolSize() {
        return imagePoolSize;
    }

    public int getImageRequestRepeat() {
        return imageRequestRepeat;
    }

    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public boolean isCacheDicomFiles() {
        return cacheDicomFiles;
    }

    public boolean isPythonPlugin() {
        return pythonPlugin;
    }

    @Override
    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    @Override
    public boolean isDocumentApiEnabled() {
        // Hard-coded off no matter what the properties contain.
        return false;
    }

    @Override
    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    @Override
    public boolean isForwardApiEnabled() {
        return false;
    }

    @Override
    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return false;
    }

    public String getNonStrictSearchPattern(Tags tag) {
        // A tag with no configured pattern gives "" instead of null.
        return nonStrictSearchPattern.getOrDefault(tag, "");
    }

    public Set<String> getSearchSymbols() {
        return searchSymbols;
    }
}
