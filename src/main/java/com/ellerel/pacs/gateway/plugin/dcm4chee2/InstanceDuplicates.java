/*
 * Per-instance tally used while Image caches a study's file paths. It remembers the first row's
 * primary key, counts rows carrying another key for the same instance UID, and gathers the MD5
 * values of rows that share the first key.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import java.util.LinkedHashSet;
import java.util.Set;

public class InstanceDuplicates {
    private String seriesUid;
    private String instanceUid;
    private int instancePk;
    private int instanceCount;
    /**
     * LinkedHashSet drops repeated MD5 values and keeps first-seen order, so a size above 1 means
     * at least two distinct values.
     */
    private Set<String> filesMd5 = new LinkedHashSet<>();

    public InstanceDuplicates(String seriesUid, String instanceUid, String md5, int instancePk) {
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.instanceCount = 1;
        this.instancePk = instancePk;
        this.filesMd5.add(md5);
    }

    public void addMd5(int instancePk, String md5) {
        // MD5 values from rows with another primary key are ignored here; increaseInstanceCount
        // counts those rows instead.
        if (instancePk == this.instancePk) {
            this.filesMd5.add(md5);
        }
    }

    public void increaseInstanceCount(int instancePk) {
        // Each call with a different key adds one, so two further rows with the same other key
        // count twice.
        if (instancePk != this.instancePk) {
            this.instanceCount++;
        }
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getInstanceUid() {
        return instanceUid;
    }

    public int getInstancePk() {
        return instancePk;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public Set<String> getFilesMd5() {
        return filesMd5;
    }

    public void setSeriesUid(String seriesUid) {
        this.seriesUid = seriesUid;
    }

    public void setInstanceUid(String instanceUid) {
        this.instanceUid = instanceUid;
    }

    public void setInstancePk(int instancePk) {
        this.instancePk = instancePk;
    }

    public void setInstanceCount(int instanceCount) {
        this.instanceCount = instanceCount;
    }

    public void setFilesMd5(Set<String> filesMd5) {
        this.filesMd5 = filesMd5;
    }
}
