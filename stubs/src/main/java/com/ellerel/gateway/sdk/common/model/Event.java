/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

/**
 * A cache eviction or session end that the host pushes to the plugins.
 */
public class Event {

    public enum EventType {
        CACHED_STUDY_CLEAR,
        CACHED_SERIES_CLEAR,
        CACHED_IMAGE_CLEAR,
        HTTP_SESSION_DESTROY
    }

    /** What a CACHED_*_CLEAR event clears; the parts below its level are null. */
    public static class CacheKey {
        public String sessionId;
        public String studyUid;
        public String seriesUid;
        public String imageUid;

        public CacheKey(String sessionId, String studyUid, String seriesUid, String imageUid) {
            this.sessionId = sessionId;
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.imageUid = imageUid;
        }

        @Override
        public String toString() {
            return "CacheKey{session=" + sessionId + ", study=" + studyUid + ", series=" + seriesUid + ", image=" + imageUid + "}";
        }
    }

    private final EventType type;
    private final Object data;

    /** data: the session id for HTTP_SESSION_DESTROY, a CacheKey otherwise. */
    public Event(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public EventType getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }
}
