/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One storage's settings. The host makes one instance per storage and hands it its properties through {@link #init}.
 */
public interface Configuration {

    /** Tag settings: {@code columns.<tag as 8 hex digits>.<attribute>=<value>}. */
    Pattern COLUMNS_PROPERTY = Pattern.compile("columns\\.([^.]+)\\.([^.]+)");

    void init(Properties properties);

    boolean isSearchApiEnabled();

    boolean isImageApiEnabled();

    boolean isEventApiEnabled();

    boolean isForwardApiEnabled();

    boolean isStorageApiEnabled();

    boolean isDocumentApiEnabled();

    default String getId() {
        return null;
    }

    /**
     * Calls the callback once per (tag, attribute name, value) of the {@code columns.*} properties.
     */
    default void parseTagsConfig(Properties properties, TagConfigCallback callback) {
        for (String key : properties.stringPropertyNames()) {
            Matcher matcher = COLUMNS_PROPERTY.matcher(key);
            if (matcher.matches()) {
                Tags tag = SearchAPI.Query.findOrNewTag(Integer.parseUnsignedInt(matcher.group(1), 16));
                callback.accept(tag, matcher.group(2), properties.getProperty(key));
            }
        }
    }

    @FunctionalInterface
    interface TagConfigCallback {
        void accept(Object tag, Object attributeName, Object attributeValue);
    }
}
