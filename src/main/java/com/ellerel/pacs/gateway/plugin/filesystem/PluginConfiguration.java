/*
 * Holds the settings of one file-system storage, read from its Properties by init, and fixes which
 * gateway APIs the plugin offers. rootDirectory is mandatory. maxDepth, cacheMaxSize and
 * cacheMaxAgeSec keep their field defaults unless the properties give a non-empty value. init
 * rejects any API-enabled flag that differs from what the plugin supports, and the is...Enabled
 * methods return those same fixed answers rather than the parsed flags.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.Configuration;

import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;

public class PluginConfiguration implements Configuration {
    private String storageId;
    private String rootDirectory;  // mandatory
    private int maxDepth = 0;
    private int cacheMaxSize = 1000;
    /**
     * Two hours in seconds: 2 * 60 * 60 = 7200.
     */
    private int cacheMaxAgeSec = 2 * 60 * 60;

    // Required
    public PluginConfiguration() {
    }

    public PluginConfiguration(Properties properties) {
        init(properties);
    }

    @Override
    public void init(Properties properties) {
        // Checked first, so a missing rootDirectory aborts init before any field is assigned, with
        // a message naming the property.
        Objects.requireNonNull(properties.getProperty("rootDirectory"), "Missing property 'rootDirectory'");

        // May be null when no id property is set. It is used as the key for per-storage delegates
        // and appears in the error messages below.
        this.storageId = properties.getProperty("id");
        this.rootDirectory = properties.getProperty("rootDirectory");

        String value = properties.getProperty("maxDepth");
        // An absent or empty value keeps the default, and a non-numeric one throws
        // NumberFormatException. Ranges are not checked here; FileSystemSearchAPI checks them when
        // it first builds its parser.
        if (!ObjectUtils.isEmpty(value)) {
            this.maxDepth = Integer.parseInt(value);
        }

        value = properties.getProperty("cacheMaxSize");
        if (!ObjectUtils.isEmpty(value)) {
            this.cacheMaxSize = Integer.parseInt(value);
        }

        value = properties.getProperty("cacheMaxAgeSec");
        if (!ObjectUtils.isEmpty(value)) {
            this.cacheMaxAgeSec = Integer.parseInt(value);
        }

        // Boolean.parseBoolean accepts only true, in any case, so a value such as yes counts as
        // false. searchApiEnabled=yes therefore fails this check, while storageApiEnabled=yes
        // passes its check.
        requireTrue(Boolean.parseBoolean(properties.getProperty("searchApiEnabled", Boolean.TRUE.toString())), "searchApiEnabled=false not supported by storage '" + storageId + "'");
        requireTrue(Boolean.parseBoolean(properties.getProperty("imageApiEnabled", Boolean.TRUE.toString())), "imageApiEnabled=false not supported by storage '" + storageId + "'");
        requireTrue(!Boolean.parseBoolean(properties.getProperty("storageApiEnabled", Boolean.FALSE.toString())), "storageApiEnabled=true not supported by storage '" + storageId + "'");
        requireTrue(!Boolean.parseBoolean(properties.getProperty("forwardApiEnabled", Boolean.FALSE.toString())), "forwardApiEnabled=true not supported by storage '" + storageId + "'");
        requireTrue(!Boolean.parseBoolean(properties.getProperty("eventApiEnabled", Boolean.FALSE.toString())), "eventApiEnabled=true not supported by storage '" + storageId + "'");
        requireTrue(!Boolean.parseBoolean(properties.getProperty("documentApiEnabled", Boolean.FALSE.toString())), "documentApiEnabled=true not supported by storage '" + storageId + "'");
    }

    public String getStorageId() {
        return storageId;
    }

    public String getRootDirectory() {
        return rootDirectory;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public int getCacheMaxSize() {
        return cacheMaxSize;
    }

    public int getCacheMaxAgeSec() {
        return cacheMaxAgeSec;
    }

    @Override
    public boolean isEventApiEnabled() {
        return false;
    }

    @Override
    public boolean isForwardApiEnabled() {
        return false;
    }

    @Override
    public boolean isImageApiEnabled() {
        return true;
    }

    @Override
    public boolean isSearchApiEnabled() {
        return true;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return false;
    }

    @Override
    public boolean isDocumentApiEnabled() {
        return false;
    }

    public static void requireTrue(boolean b, String message) {
        if (!b) {
            throw new IllegalStateException(message);
        }
    }
}
