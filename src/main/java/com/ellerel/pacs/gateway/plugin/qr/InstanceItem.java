/*
 * Immutable pair of a series UID and a SOP instance UID naming one image queued for an IMAGE-level
 * C-MOVE in Cache.moveInstances; toString formats it for debug logs.
 */
package com.ellerel.pacs.gateway.plugin.qr;

class InstanceItem {

    private final String seriesUid;
    private final String instanceUid;

    public InstanceItem(String seriesUid, String instanceUid) {
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getInstanceUid() {
        return instanceUid;
    }

    @Override
    public String toString() {
        return "{" +
                "seriesUid='" + seriesUid + '\'' +
                ", instanceUid='" + instanceUid + '\'' +
                '}';
    }
}
