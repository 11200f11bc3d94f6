/*
 * Tracks one study under move: its UID, the session ids whose folders should receive the files,
 * and a one-shot flag. setNewUsedItem is true only on its first call, so exactly one caller starts
 * the move, and the copy-on-write set lets sessions be added or removed while another thread
 * iterates.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.qr;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class StudyItem {
    private final String studyUid;
    private boolean newItem = true;
    private final Set<String> sessionIds = new CopyOnWriteArraySet<>();

    public StudyItem(String studyUid) {
        this.studyUid = studyUid;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public synchronized boolean setNewUsedItem() {
        boolean isNew = newItem;
        newItem = false;
        return isNew;
    }

    public Set<String> getSessionIds() {
        return sessionIds;
    }

    public void addSessionId(String sessionId) {
        if (!CommonUtil.isEmpty(sessionId)) {
            this.sessionIds.add(sessionId);
        }
    }
}
