/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Study extends Element {

    private final Map<String, Series> series = new LinkedHashMap<>();

    public Study() {
        this(null);
    }

    public Study(String uid) {
        super(Tags.STUDY_INSTANCE_UID, uid);
    }

    /** The series in the order they were added; removing from it removes the series. */
    public Collection<Series> getSeries() {
        return series.values();
    }

    public Series getSeries(String uid) {
        return series.get(uid);
    }

    public boolean hasSeries(String uid) {
        return series.containsKey(uid);
    }

    public void addSeries(Series s) {
        addChild(series, s);
    }
}
