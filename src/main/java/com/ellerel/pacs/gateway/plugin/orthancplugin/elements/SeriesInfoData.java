/*
 * Extends the series tags with the list of instances in that series, bound from the JSON key
 * Instances.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SeriesInfoData extends SeriesMainDicomTags {
    @JsonProperty("Instances")
    private List<InstanceInfoData> instances;

    /**
     * On first call with no list set, creates and stores an empty list. Callers always get a
     * non-null list, and items they add stay in it.
     */
    public List<InstanceInfoData> getInstances() {
        if (instances == null) {
            instances = new ArrayList<>();
        }
        return instances;
    }

    public void setInstances(List<InstanceInfoData> instances) {
        this.instances = instances;
    }

    @Override
    public String toString() {
        return '{' + super.toString() +
                ", instances=" + instances +
                '}';
    }
}
