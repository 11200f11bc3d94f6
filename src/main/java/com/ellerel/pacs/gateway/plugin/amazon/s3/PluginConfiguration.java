/*
 * Turns one Properties set into the plugin's settings, checks the required keys, and stops with an
 * AmazonS3PluginException on any bad value. It also hands the mapping item count to MappingUtil.
 * The getters feed the API classes: the id keys their per-configuration caches, the URL builds the
 * study structure client, and the directory roots the DICOM cache. Search, image and event APIs
 * default to enabled. Forward, storage and document APIs are always reported disabled.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.MappingUtil;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConfiguration implements Configuration {

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    public static final String PLUGIN_TYPE = "AmazonS3";

    /**
     * Used by all three API factories as the cache key, so two configurations sharing an id share
     * one implementation.
     */
    private String id;
    private String studyStructureServiceUrl;
    private String dicomCacheDirectory;
    /**
     * Defaults to 250000 when the property is absent.
     */
    private int dicomUrlMappingItemsCount;

    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean eventApiEnabled;

    @Override
    public void init(Properties props) {
        // A missing required key gives an empty string here, which the checks below reject.
        this.id = props.getProperty("id", "");
        this.studyStructureServiceUrl = props.getProperty("studyStructureServiceUrl", "");
        this.dicomCacheDirectory = props.getProperty("dicomCacheDirectory", "");
        // Declared outside the try so the error message can quote the text that failed to parse.
        String dicomUrlMappingItemsCountProp = "";
        try {
            dicomUrlMappingItemsCountProp = props.getProperty("dicomUrlMappingItemsCount", "250000");
            // Text like "12k" or an empty value throws NumberFormatException, which is rethrown
            // with the property name. A negative number parses and is not rejected here.
            this.dicomUrlMappingItemsCount =  Integer.parseInt(dicomUrlMappingItemsCountProp);
        } catch (NumberFormatException e) {
            throw new AmazonS3PluginException(String.format("Invalid parameter 'dicomUrlMappingItemsCount': '%s'", dicomUrlMappingItemsCountProp));
        }
        // parseBoolean gives true only for "true" in any letter case. Any other text, such as
        // "yes", disables the API. An absent key enables it.
        this.searchApiEnabled = Boolean.parseBoolean(props.getProperty("searchApiEnabled", Boolean.TRUE.toString()));
        this.imageApiEnabled = Boolean.parseBoolean(props.getProperty("imageApiEnabled", Boolean.TRUE.toString()));
        this.eventApiEnabled = Boolean.parseBoolean(props.getProperty("eventApiEnabled", Boolean.TRUE.toString()));

        // Validate
        if (id.isEmpty()) {
            // These checks run after parsing, so a bad count is reported before a missing id.
            throw new AmazonS3PluginException("Missing 'id' parameter");
        }
        if (studyStructureServiceUrl.isEmpty()) {
            throw new AmazonS3PluginException("Missing 'studyStructureServiceUrl' parameter");
        }
        if (dicomCacheDirectory.isEmpty()) {
            throw new AmazonS3PluginException("Missing 'dicomCacheDirectory' parameter");
        }

        // Configure
        MappingUtil.setMaxSize(dicomUrlMappingItemsCount);

        // Uses toString below, which prints every parsed field.
        LOG.debug("Init {} properties. {}", PLUGIN_TYPE, this);
    }

    public String getId() {
        return id;
    }

    public String getStudyStructureServiceUrl() {
        return studyStructureServiceUrl;
    }

    public String getDicomCacheDirectory() {
        return dicomCacheDirectory;
    }

    public int getDicomUrlMappingItemsCount() {
        return dicomUrlMappingItemsCount;
    }

    @Override
    public boolean isEventApiEnabled() {
        return eventApiEnabled;
    }

    @Override
    public boolean isForwardApiEnabled() {
        // Fixed to false whatever the properties say, as are storage and document below.
        return false;
    }

    @Override
    public boolean isImageApiEnabled() {
        return imageApiEnabled;
    }

    @Override
    public boolean isSearchApiEnabled() {
        return searchApiEnabled;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return false;
    }

    @Override
    public boolean isDocumentApiEnabled() {
		return false;
	}

    @Override
    public String toString() {
        return "PluginConfiguration{" +
                "id='" + id + '\'' +
                ", studyStructureServiceUrl='" + studyStructureServiceUrl + '\'' +
                ", dicomCacheDirectory='" + dicomCacheDirectory + '\'' +
                ", dicomUrlMappingItemsCount=" + dicomUrlMappingItemsCount +
                ", searchApiEnabled=" + searchApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                '}';
    }

}
