/*
 * Handles cache clean-up events for one plugin configuration. When session caching is on, a
 * destroyed HTTP session stops that session's Cache and deletes its subdirectories under both the
 * cache root and the patient-update cache root. Study, series and image clear events delete the
 * matching directory or .dcm file from the session cache (when enabled) and from the shared cache.
 * Each target path is built and bounds-checked by getCachedPath. Deletion failures are logged
 * rather than thrown.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.Cache;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventImpl implements EventAPI {
    private static final Logger LOG = LoggerFactory.getLogger(EventImpl.class);
    private final PluginConfiguration cfg;

    /**
     * Standard constructor
     *
     * @param cfg            plugin configuration
     */
    public EventImpl(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    /**
     * Push plugin event: cleans session caches on HTTP session destroy and removes cached study, series or image files
     *
     * @param event           event to be handled
     */
    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY) {
            if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
                // The payload of a session destroy event is the session id string. An empty id
                // returns early, so resolve never turns the bare cache roots into deletion
                // targets.
                String sessionId = (String)event.getData();
                if (DataUtil.isEmpty(sessionId)) {
                    return;
                }
                LOG.debug("Clean plugin session:{}, {}", sessionId, cfg);
                Cache.stopCache(sessionId);
                removeDirectoryWithFiles(cfg.getCacheDir(), sessionId);
                removeDirectoryWithFiles(cfg.getPatientUpdateCacheDir(), sessionId);
            }
        } else if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR ||
                event.getType() == Event.EventType.CACHED_SERIES_CLEAR) {
            removeDirectoryFromBothCaches((Event.CacheKey)event.getData());
        } else if (event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {
            removeFileFromBothCaches((Event.CacheKey)event.getData());
        }
    }

    private void removeDirectoryWithFiles(Path rootDir, String sessionId) {
        // A null root means that cache is not configured, so it is skipped.
        if (rootDir != null) {
            Path fullPath = rootDir.resolve(sessionId);
            PathUtils.deleteDirectories(fullPath);
        }
    }

    private void removeFileFromBothCaches(Event.CacheKey key) {
        // Sums the results of both removals. The warning below fires only when both report 0,
        // meaning neither file existed.
        int numRemoved = 0;
        try {
            if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
                numRemoved += removeFileSilently(key.sessionId,
                        key.studyUid, key.seriesUid, key.imageUid);
            }
            // A null session id targets the shared, non-session cache path.
            numRemoved += removeFileSilently(null,
                    key.studyUid, key.seriesUid, key.imageUid);
        } catch (Exception e) {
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
                numRemoved += removeDirectorySilently(key.sessionId,
                        key.studyUid, key.seriesUid, key.imageUid);
            }
            numRemoved += removeDirectorySilently(null,
                    key.studyUid, key.seriesUid, key.imageUid);
        } catch (Exception e) {
            LOG.debug("Failed to remove cached directory for {}", key, e);
            return;
        }
        if (numRemoved == 0) {
            LOG.warn("Directory already gone for {}", key);
        }
    }

    private int removeFileSilently(String sessionId, String studyUid,
                                    String seriesUid, String imageUid) {
        Path file = getCachedPath(sessionId, studyUid, seriesUid, imageUid);
        if (file != null) {
            try {
                // notExists is also false when existence cannot be determined, so such a path
                // still gets a delete attempt.
                if (!Files.notExists(file)) {
                    Files.delete(file);
                    return 1;
                }
                // 0 means the file was already absent.
                return 0;
            } catch (IOException e) {
                LOG.debug("Failed to remove: {}", file, e);
                // A failed delete returns 1, as does a path rejected by getCachedPath (null), so
                // neither is reported as 'already gone'.
                return 1;
            }
        }
        return 1;
    }

    private int removeDirectorySilently(String sessionId, String studyUid,
                                    String seriesUid, String imageUid) {
        Path dir = getCachedPath(sessionId, studyUid, seriesUid, imageUid);
        if (dir != null) {
            // Returns whatever count PathUtils.deleteDirectories reports for this directory.
            return PathUtils.deleteDirectories(dir);
        }
        return 1;
    }

    Path getCachedPath(String sessionId, String studyUid,
                                     String seriesUid, String imageUid) {
        // Builds cacheDir/session/study/series/image.dcm, skipping each null part. Example: cache
        // dir /c, session s1, study 1.2, series 3.4 and image 5.6 give /c/s1/1.2/3.4/5.6.dcm; with
        // a null session the result is /c/1.2/3.4/5.6.dcm.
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
        // Both paths are made absolute and normalized before comparing. A part such as '..' that
        // climbs above the cache root is rejected, and so is a result equal to the root itself, as
        // when every part is null. Returning null tells callers to delete nothing.
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = dir.toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            LOG.warn("Cache entry session={}, study={}, series={}, image={} is outside of plugin cache {}",
                    sessionId, studyUid, seriesUid, imageUid, cfg.getCacheDir());
            return null;
        }
        LOG.debug("About to delete from plugin cache: base={}, session={}, study={}, series={}, image={} " +
                        "--> full path is {}",
                cfg.getCacheDir(), sessionId, studyUid, seriesUid, imageUid, dir);
        return dir;
    }
}
