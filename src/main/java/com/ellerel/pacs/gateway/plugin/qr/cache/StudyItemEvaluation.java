/*
 * Accumulates figures over several items: the constructor records the first item, so count starts
 * at one, file counts add up, and the latest timestamp is the largest one seen.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

class StudyItemEvaluation {
    private int count = 0;
    private long fileCount = 0;
    private long latestDateTime = 0;

    public StudyItemEvaluation(long fileCount, long latestDateTime) {
        this.count++;
        this.fileCount = fileCount;
        this.latestDateTime = latestDateTime;
    }

    public int getCount() {
        return count;
    }

    public long getFileCount() {
        return fileCount;
    }

    /**
     * Example: new(5, 100) then addFileCountAndTime(3, 80) gives count 2, fileCount 8 and
     * latestDateTime 100.
     */
    public void addFileCountAndTime(long fileCount, long latestDateTime) {
        this.fileCount += fileCount;
        this.count++;
        if (this.latestDateTime < latestDateTime) {
            this.latestDateTime = latestDateTime;
        }
    }

    public long getLatestDateTime() {
        return latestDateTime;
    }
}
