/*
 * Holds a series' instance UID, modality, number and description; Jackson binds each to its JSON
 * key, and SeriesStructureIn serves them. Getters return the field through CommonUtils.getString,
 * and setters store the argument unchanged. SeriesInfoData extends this class to add an instance
 * list, and StructureSeriesData holds one as its main tags.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class SeriesMainDicomTags implements SeriesStructureIn {
    @JsonProperty("SeriesInstanceUID")
    private String seriesInstanceUID;
    @JsonProperty("Modality")
    private String modality;
    /**
     * The series number is kept as a string, so no numeric parsing or ordering happens here.
     */
    @JsonProperty("SeriesNumber")
    private String seriesNumber;
    @JsonProperty("SeriesDescription")
    private String seriesDescription;

    @Override
    public String getSeriesInstanceUID() {
        return CommonUtils.getString(seriesInstanceUID);
    }

    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    @Override
    public String getModality() {
        return CommonUtils.getString(modality);
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }

    @Override
    public String getSeriesDescription() {
        return CommonUtils.getString(seriesDescription);
    }

    @Override
    public String getSeriesNumber() {
        return CommonUtils.getString(seriesNumber);
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    /**
     * Prints raw fields, so unset values show as null. The braces let SeriesInfoData embed this
     * text inside its own.
     */
    @Override
    public String toString() {
        return '{' +
                "seriesInstanceUID='" + seriesInstanceUID + '\'' +
                ", modality='" + modality + '\'' +
                ", seriesNumber='" + seriesNumber + '\'' +
                ", seriesDescription='" + seriesDescription + '\'' +
                '}';
    }
}
