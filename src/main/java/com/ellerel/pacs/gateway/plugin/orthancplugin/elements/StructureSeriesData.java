/*
 * Pairs a series resource ID, read from the JSON key ID, with that series' main tags.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class StructureSeriesData {
    @JsonProperty("ID")
    private String id;
    /**
     * Starts as an empty tags object, so getMainDicomTags returns non-null unless null is set.
     */
    @JsonProperty("MainDicomTags")
    private SeriesMainDicomTags mainDicomTags = new SeriesMainDicomTags();

    public String getId() {
        return CommonUtils.getString(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public SeriesMainDicomTags getMainDicomTags() {
        return mainDicomTags;
    }

    public void setMainDicomTags(SeriesMainDicomTags mainDicomTags) {
        this.mainDicomTags = mainDicomTags;
    }

    @Override
    public String toString() {
        // The nested part comes from the tags object's own toString.
        return ("{id='" + id + '\'' +
                ", mainDicomTags=" + mainDicomTags +
                '}');
    }
}
