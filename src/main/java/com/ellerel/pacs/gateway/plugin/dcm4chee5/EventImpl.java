/*
 * Deletes plugin cache files on disk in response to events. A destroyed HTTP session removes that
 * session's subdirectory under both the cache dir and the patient-update cache dir. Study, series
 * and image clear events delete the matching entry in two places: the session's subtree, only when
 * session caching is on, and the shared cache root. Every study, series or image path is built and
 * bounds-checked by getCachedPath, and delete failures are logged rather than thrown.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.Cache;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PLEASE DO NOT RENAME CLASS, PACKAGE, METHODS AND PROPERTIES!
 */
public class EventImpl implements EventAPI {

    private static final Logger LOG = LoggerFactory.getLogger(EventImpl.class);

    private final PluginConfiguration cfg;

    public EventImpl(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // Event types other than the four handled here fall through every branch and are ignored.
        if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY) {
            if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
                // For this event the data is the session id string. An id that CommonUtil.isEmpty
                // rejects returns early, so resolve("") can never turn the whole cache root into
                // the delete target.
                String sessionId = (String) event.getData();
                if (CommonUtil.isEmpty(sessionId)) {
                    return;
                }

                LOG.debug("Clean plugin session:{}, {}", sessionId, cfg);

                Cache.stopCache(sessionId);

                this.removeDirectoryWithFiles(cfg.getCacheDir(), sessionId);
                this.removeDirectoryWithFiles(cfg.getPatientUpdateCacheDir(), sessionId);
            }
        } else if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR || event.getType() == Event.EventType.CACHED_SERIES_CLEAR) {
            this.removeDirectoryFromBothCaches((Event.CacheKey) event.getData());
        } else if (event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {
            this.removeFileFromBothCaches((Event.CacheKey) event.getData());
        }
    }

    private void removeDirectoryWithFiles(Path rootDir, String sessionId) {
        // A null directory setting is skipped; otherwise the whole sessionId subtree under it is
        // deleted.
        if (rootDir != null) {
            PathUtils.deleteDirectories(rootDir.resolve(sessionId));
        }
    }

    private void removeFileFromBothCaches(Event.CacheKey key) {
        // numRemoved adds up the session copy (only with session caching on) and the shared copy.
        // The warning fires only when both calls return 0.
        int numRemoved = 0;

        try {
            if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
                numRemoved += this.removeFileSilently(key.sessionId, key.studyUid, key.seriesUid, key.imageUid);
            }

            numRemoved += this.removeFileSilently(null, key.studyUid, key.seriesUid, key.imageUid);
        } catch (Exception e) { // may happen, e.g., if resolving the path throws InvalidPathException
            LOG.debug("Failed to remove cached file for {}", key, e);
            return;
        }

        if (numRemoved == 0) {
            LOG.warn("File already gone for {}", key);
        }
    }

    private void removeDirectoryFromBothCaches(Event.CacheKey key) {
        int numRemoved = 0;

        try {
            if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
                numRemoved += this.removeDirectorySilently(key.sessionId, key.studyUid, key.seriesUid, key.imageUid);
            }

            numRemoved += this.removeDirectorySilently(null, key.studyUid, key.seriesUid, key.imageUid);
        } catch (Exception e) { // may happen, e.g., if resolving the path throws InvalidPathException
            LOG.debug("Failed to remove cached directory for {}", key, e);
            return;
        }

        if (numRemoved == 0) {
            LOG.warn("Directory already gone for {}", key);
        }
    }

    /**
     * Returns 0 only when Files.notExists confirms the file is absent. A successful delete, a path
     * rejected by getCachedPath and a failed delete all return 1, so only the confirmed-absent
     * case can lead to the caller's warning.
     */
    private int removeFileSilently(String sessionId, String studyUid, String seriesUid, String imageUid) {
        Path file = this.getCachedPath(sessionId, studyUid, seriesUid, imageUid);

        if (file != null) {
            try {
                if (!Files.notExists(file)) { // ie, after negating: if file is locked or exists for sure
                    Files.delete(file);
                    return 1;

                } else { // file doesn't exist, which is what we want
                    return 0;
                }

            } catch (IOException e) { // e.g., file is locked or some other unusual events
                LOG.debug("Failed to remove: {}", file, e);
            }
        }

        return 1;
    }

    /**
     * Same counting rule as removeFileSilently, with the count taken from
     * PathUtils.deleteDirectories; a rejected path counts as 1.
     */
    private int removeDirectorySilently(String sessionId, String studyUid, String seriesUid, String imageUid) {
        Path dir = this.getCachedPath(sessionId, studyUid, seriesUid, imageUid);

        if (dir != null) {
            return PathUtils.deleteDirectories(dir);
        }

        return 1;
    }

    /**
     * Appends each non-null part in session, study, series, image order and adds .dcm to the image
     * UID. For example, cache /c with session s1, study 1.2, series 3.4 and image 5.6 gives
     * /c/s1/1.2/3.4/5.6.dcm, and a null session gives /c/1.2/3.4/5.6.dcm.
     */
    Path getCachedPath(String sessionId, String studyUid, String seriesUid, String imageUid) {
        Path dir = cfg.getCacheDir();
        if (dir == null) {
            return null;
        }

        if (sessionId != null) {
            dir = dir.resolve(sessionId);
        }

        if (studyUid != null) {
            dir = dir.resolve(studyUid);
        }

        if (seriesUid != null) {
            dir = dir.resolve(seriesUid);
        }

        if (imageUid != null) {
            dir = dir.resolve(imageUid + ".dcm");
        }

        // Both paths are made absolute and normalized before comparing. A part such as ".." that
        // climbs out of the cache is therefore rejected, and so is a key with every part null,
        // which would resolve to the cache root itself.
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = dir.toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            LOG.warn("Cache entry session={}, study={}, series={}, image={} is outside of plugin cache {}", sessionId, studyUid, seriesUid, imageUid, cfg.getCacheDir());
            return null;
        }

        LOG.debug("About to delete from plugin cache: base={}, session={}, study={}, series={}, image={} --> full path is {}", cfg.getCacheDir(), sessionId, studyUid, seriesUid, imageUid, dir);

        return dir;
    }

}
