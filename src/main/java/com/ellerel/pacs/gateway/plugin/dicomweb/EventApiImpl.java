/*
 * Deletes cached DICOM files and folders when the gateway reports an ended HTTP session or a
 * cleared study, series or image. pushEvent picks out the event kinds it handles, and
 * removeFromCache builds a path under the plugin's cache root. That path is refused if it falls
 * outside the root or is the root itself; otherwise it is deleted through FileSystemWrapper. Other
 * event types are ignored, and deletion failures are logged rather than thrown.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImpl implements EventAPI {

    private static final Logger LOG = LoggerFactory.getLogger(EventApiImpl.class);
    private final FileSystemWrapper filesystem = new FileSystemWrapper();
    private final PluginConfiguration pluginConfiguration;

    public EventApiImpl(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public void pushEvent(Event event, ExtraParameters unused) {

        // A destroyed session is handled only with session caching on; without it, the path would
        // be the cache root itself, which removeFromCache refuses.
        if (event.getType() == Event.EventType.HTTP_SESSION_DESTROY) {
            if (Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache())) {
                removeFromCache((String) event.getData(), null, null, null);
            }
        } else if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR ||
                event.getType() == Event.EventType.CACHED_SERIES_CLEAR ||
                event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {
            // A null UID in the key stops the path at a coarser level, so a study clear with null
            // series and image removes the whole study folder.
            Event.CacheKey key = (Event.CacheKey) event.getData();
            removeFromCache(key.sessionId, key.studyUid, key.seriesUid, key.imageUid);
        }
    }

    private void removeFromCache(String sessionId, String studyUid, String seriesUid, String imageUid) {

        // When the configured cache directory is reported empty, there is no cache to clear, so
        // only a warning is logged.
        if (CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("EventAPI is enabled for plugin {}, also requires dicomCacheDirectory (currently {})", CommonUtils.getDump(pluginConfiguration.getId()), CommonUtils.getDump(pluginConfiguration.getDicomCacheDirectory()));
            }
            return;
        }

        Path cacheDirBase = CommonUtils.getCacheRoot(pluginConfiguration.getDicomCacheDirectory(), pluginConfiguration.getId(), Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache()));

        try {
            Path cacheDir = cacheDirBase;

            if (LOG.isDebugEnabled()) {
                LOG.debug("About to delete from plugin cache: base={}, session={} (useSessionCache={}), study={}, series={}, image={}",
                        cacheDirBase, CommonUtils.getDump(sessionId), Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache()) ? "true" : "false",
                        CommonUtils.getDump(studyUid), CommonUtils.getDump(seriesUid), CommonUtils.getDump(imageUid));
            }

            // The layout is root[/session]/study/series/image.dcm; for example, session s1, study
            // 1.2, series 3.4 and image 5.6 give root/s1/1.2/3.4/5.6.dcm.
            if (Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache())) {
                cacheDir = cacheDir.resolve(sessionId);
            }

            if (studyUid != null) {
                cacheDir = cacheDir.resolve(studyUid);
            }

            if (seriesUid != null) {
                cacheDir = cacheDir.resolve(seriesUid);
            }

            if (imageUid != null) {
                cacheDir = cacheDir.resolve(imageUid + ".dcm");
            }

            // Normalizing removes ".." segments, so a UID such as "../x" cannot climb out of the
            // root; a target equal to the root is also rejected, so the whole cache is never
            // wiped.
            Path base = cacheDirBase.toAbsolutePath().normalize();
            Path target = cacheDir.toAbsolutePath().normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                LOG.warn("Refusing to delete outside of plugin cache {}: {}", cacheDirBase, cacheDir);
                return;
            }
            tryToRemove(cacheDir.toFile());
            LOG.debug("Deleted from cache: {}", cacheDir);
        } catch (Exception e) {
            LOG.error("Error while deleting from plugin cache: base={}, session={}, study={}, series={}, image={}",
                    cacheDirBase, CommonUtils.getDump(sessionId), CommonUtils.getDump(studyUid), CommonUtils.getDump(seriesUid), CommonUtils.getDump(imageUid), e);
        }
    }

    /**
     * A missing target gets only a warning, so repeated clears of the same entry do not reach
     * forceDelete; forceDelete removes a directory together with its contents.
     */
    private void tryToRemove(File f) throws IOException {
        if (!filesystem.fileExists(f)) {
            LOG.warn("Missing or inaccessible: {}", f);
        } else {
            filesystem.forceDelete(f);
        }
    }
}
