/*
 * Holds the settings for move requests in mutable fields with fixed defaults, reached through
 * getters and setters, and toString prints them all. Two setters normalise their input: the
 * structure-level setter ignores unresolvable names and IMAGE, and the after-structure setter
 * treats null as false. The modality filter set is stored and returned by reference, so the caller
 * that supplies it and every reader share one set.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;

import java.util.HashSet;
import java.util.Set;

public class CMoveOptions {

    private boolean returnErrorMessages = false;
    private int requestSeriesFirstInstances = 0;
    private int requestAllSeriesIfInstanceCountLowerThen = 0;
    private boolean requestAfterStructure = true;
    /**
     * Starts at SERIES; its setter only ever replaces it with a resolvable level other than IMAGE.
     */
    private Level requestAfterStructureLevel = Level.SERIES;
    private boolean priorityRequestAllSeriesInsteadInstances = true;
    private Set<String> filterModalities = new HashSet<>();
    private int filterModalitiesIfStudyHasMoreInstance = 0;

    public Level getRequestAfterStructureLevel() {
        return requestAfterStructureLevel;
    }

    /**
     * Example: "IMAGE", or a name that Level.getLevelByName cannot resolve, leaves the current
     * value in place, so a bad setting keeps SERIES instead of failing.
     */
    public void setRequestAfterStructureLevel(String name) {
        Level lv = Level.getLevelByName(name);
        if (lv == null || lv == Level.IMAGE) {
            return; // Do nothing if the level is null or it is IMAGE
        }

        this.requestAfterStructureLevel = lv;
    }

    public int getRequestSeriesFirstInstances() {
        return requestSeriesFirstInstances;
    }

    public void setRequestSeriesFirstInstances(int requestSeriesFirstInstances) {
        this.requestSeriesFirstInstances = requestSeriesFirstInstances;
    }

    public int getRequestAllSeriesIfInstanceCountLowerThen() {
        return requestAllSeriesIfInstanceCountLowerThen;
    }

    public void setRequestAllSeriesIfInstanceCountLowerThen(int requestAllSeriesIfInstanceCountLowerThen) {
        this.requestAllSeriesIfInstanceCountLowerThen = requestAllSeriesIfInstanceCountLowerThen;
    }

    public boolean isRequestAfterStructure() {
        return requestAfterStructure;
    }

    /**
     * The parameter is boxed: null and FALSE both give false, so a missing setting switches this
     * off even though the field defaults to true.
     */
    public void setRequestAfterStructure(Boolean requestAfterStructure) {
        this.requestAfterStructure = Boolean.TRUE.equals(requestAfterStructure);
    }

    public Set<String> getFilterModalities() {
        return filterModalities;
    }

    public void setFilterModalities(Set<String> filterModalities) {
        // No copy is made, and passing null stores null, after which getFilterModalities returns
        // null instead of the empty default set.
        this.filterModalities = filterModalities;
    }

    public int getFilterModalitiesIfStudyHasMoreInstance() {
        return filterModalitiesIfStudyHasMoreInstance;
    }

    public void setFilterModalitiesIfStudyHasMoreInstance(int filterModalitiesIfStudyHasMoreInstance) {
        this.filterModalitiesIfStudyHasMoreInstance = filterModalitiesIfStudyHasMoreInstance;
    }

    public boolean isReturnErrorMessages() {
        return returnErrorMessages;
    }

    public void setReturnErrorMessages(boolean returnErrorMessages) {
        this.returnErrorMessages = returnErrorMessages;
    }

    public boolean isPriorityRequestAllSeriesInsteadInstances() {
        return priorityRequestAllSeriesInsteadInstances;
    }

    public void setPriorityRequestAllSeriesInsteadInstances(boolean priorityRequestAllSeriesInsteadInstances) {
        this.priorityRequestAllSeriesInsteadInstances = priorityRequestAllSeriesInsteadInstances;
    }

    @Override
    public String toString() {
        return "CMoveOptions{" + "requestAfterStructureLevel=" + this.requestAfterStructureLevel +
                ", requestAfterStructure=" + this.requestAfterStructure +
                ", requestSeriesFirstInstances=" + this.requestSeriesFirstInstances +
                ", requestAllSeriesIfInstanceCountLowerThen=" + this.requestAllSeriesIfInstanceCountLowerThen +
                ", filterModalities=" + this.filterModalities +
                ", filtersModalitiesIfStudyHasMoreInstance=" + this.filterModalitiesIfStudyHasMoreInstance +
                ", returnErrorMessages=" + this.returnErrorMessages + ", priorityRequestAllSeriesInsteadInstances="
                + this.priorityRequestAllSeriesInsteadInstances + "}";
    }
}
