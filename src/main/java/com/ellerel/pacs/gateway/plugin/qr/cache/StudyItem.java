/*
 * Tracks one study, or one series within it when a series UID is given, with the session ids and
 * instance UIDs gathered for it, an AE title, a file count and a creation timestamp. The two sets
 * are concurrent collections, and their getters return the live sets rather than copies.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;

class StudyItem {
    private final Set<String> sessionIds = new CopyOnWriteArraySet<>();
    private String aeTitle = "";
    private long fileCount = 0;
    /**
     * Taken from System.nanoTime at construction, so it only compares items created in the same
     * JVM run and is not a wall-clock time.
     */
    private final long dateTime = System.nanoTime();
    private final String studyUid;
    private final String seriesUid;
    /**
     * A ConcurrentSkipListSet keeps instance UIDs sorted and free of duplicates while several
     * threads add to it.
     */
    private final Set<String> instances = new ConcurrentSkipListSet<>();

    public StudyItem(String studyUid) {
        this.studyUid = studyUid;
        // Study-only items carry an empty series UID rather than null.
        this.seriesUid = "";
    }

    public StudyItem(String studyUid, String seriesUid) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public Set<String> getInstances() {
        return instances;
    }

    /**
     * Empty UIDs are skipped, and a repeated UID leaves the set unchanged.
     */
    public void addInstance(String instance) {
        if (!CommonUtil.isEmpty(instance)) {
            instances.add(instance);
        }
    }

    public long getFileCount() {
        return fileCount;
    }

    /**
     * Takes an int although the field is a long, so no count above Integer.MAX_VALUE can be stored
     * through it.
     */
    public void setFileCount(int count) {
        fileCount = count;
    }

    public Set<String> getSessionIds() {
        return sessionIds;
    }

    /**
     * Empty ids are skipped; a repeated id leaves the set unchanged.
     */
    public void addSessionId(String sessionId) {
        if (!CommonUtil.isEmpty(sessionId)) {
            sessionIds.add(sessionId);
        }
    }

    public String getAETitle() {
        return aeTitle;
    }

    public void setAETitle(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public long getDateTime() {
        return dateTime;
    }

    @Override
    public String toString() {
        return "StudyItem{" +
                "sessionIds=" + sessionIds +
                ", aeTitle='" + aeTitle + '\'' +
                ", fileCount=" + fileCount +
                ", dateTime=" + dateTime +
                ", studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", instances=" + instances +
                '}';
    }
}
