/*
 * Holds the settings of one Conquest storage, read from a Properties object by init and exposed
 * through getters. Optional keys overwrite a field only when present, so absent keys keep the
 * field defaults: modality aggregation on, limit 1001, the rest null. The five API switches are
 * set on every init from their own defaults, with search and image on and event, forward and
 * storage off. The document API is reported off whatever the properties say.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import com.ellerel.gateway.sdk.common.Configuration;

import java.util.Properties;

public class PluginConfiguration implements Configuration {

    public final static String PLUGIN_TYPE =  "Conquest";

    private String id;
    private String url;
    private String username;
    private String password;
    private String encoding;
    private String encodingTo;
    /**
     * Stays true unless the property is given; any given value other than "true" in any letter
     * case turns it off.
     */
    private Boolean useModalityAggregation = true;
    /**
     * Boxed and left null when the key is absent; Search passes it straight into its Config.
     */
    private Boolean strictSearchIsEnabled;
    /**
     * Row cap for study searches; Search uses it both as the query's max results and as the stop
     * count of its scroll loop.
     */
    private Integer limit = 1001;
    private String encodingF;
    private String encodingFTo;
    private Boolean encodingFTest;
    private String pathToDicomIni;

    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;
    private boolean forwardApiEnabled;
    private boolean storageApiEnabled;

    @Override
    public void init(Properties properties) {
        // Read unconditionally, so a missing key leaves id null. The id keys the image handler
        // cache and is passed to the session factory lookup.
        id = properties.getProperty("id");
        if (properties.containsKey("url")) {
            url = properties.getProperty("url");
        }
        if (properties.containsKey("username")) {
            username = properties.getProperty("username");
        }
        if (properties.containsKey("password")) {
            password = properties.getProperty("password");
        }
        if (properties.containsKey("encoding")) {
            encoding = properties.getProperty("encoding");
        }
        if (properties.containsKey("encodingTo")) {
            encodingTo = properties.getProperty("encodingTo");
        }
        if (properties.containsKey("useModalityAggregation")) {
            // Boolean.parseBoolean never throws, so a value such as "yes" quietly gives false
            // instead of failing.
            useModalityAggregation = Boolean.parseBoolean(properties.getProperty("useModalityAggregation"));
        }
        if (properties.containsKey("strictSearchIsEnabled")) {
            strictSearchIsEnabled = Boolean.parseBoolean(properties.getProperty("strictSearchIsEnabled"));
        }
        if (properties.containsKey("limit")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric or empty value, so a
            // bad limit makes init fail.
            limit = Integer.parseInt(properties.getProperty("limit"));
        }
        if (properties.containsKey("encodingF")) {
            encodingF = properties.getProperty("encodingF");
        }
        if (properties.containsKey("encodingFTo")) {
            encodingFTo = properties.getProperty("encodingFTo");
        }
        if (properties.containsKey("encodingFTest")) {
            encodingFTest = Boolean.parseBoolean(properties.getProperty("encodingFTest"));
        }
        if (properties.containsKey("pathToDicomIni")) {
            pathToDicomIni = properties.getProperty("pathToDicomIni");
        }

        // The default applies only when the key is absent: a missing key gives true, "TRUE" gives
        // true, and "1" gives false.
        searchApiEnabled = Boolean.parseBoolean(properties.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(properties.getProperty("imageApiEnabled", Boolean.TRUE.toString()));
        // Event, forward and storage APIs stay off unless the property is explicitly "true".
        eventApiEnabled = Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.FALSE.toString()));
        forwardApiEnabled = Boolean.parseBoolean(properties.getProperty("forwardApiEnabled", Boolean.FALSE.toString()));
        storageApiEnabled = Boolean.parseBoolean(properties.getProperty("storageApiEnabled", Boolean.FALSE.toString()));

    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getEncodingTo() {
        return encodingTo;
    }

    public Boolean getUseModalityAggregation() {
        return useModalityAggregation;
    }

    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getEncodingF() {
        return encodingF;
    }

    public String getEncodingFTo() {
        return encodingFTo;
    }

    public Boolean getEncodingFTest() {
        return encodingFTest;
    }

    public String getPathToDicomIni() {
        return pathToDicomIni;
    }

    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    public boolean isForwardApiEnabled() {
        return forwardApiEnabled;
    }

    public boolean isStorageApiEnabled() {
        return storageApiEnabled;
    }

    /**
     * Fixed at false; no property can enable the document API.
     */
    @Override
    public boolean isDocumentApiEnabled() {
        return false;
    }
}
