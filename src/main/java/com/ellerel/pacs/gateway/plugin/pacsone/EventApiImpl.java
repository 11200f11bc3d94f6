/*
 * Deletes files and directories from the plugin's on-disk DICOM cache in response to cache-clear
 * events. pushEvent acts only on the study, series and image clear types and passes the cache
 * key's three UIDs to removeFromCache. removeFromCache builds a path below the cache root, refuses
 * any target outside that root or equal to it, and hands the path to tryToRemove. Errors during
 * deletion are logged rather than thrown.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImpl implements EventAPI {

    private static final Logger LOG = LoggerFactory.getLogger(EventApiImpl.class);

    private final PluginConfiguration pluginConfiguration;

    public EventApiImpl(final PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    @Override
    public void pushEvent(final Event event, final ExtraParameters extraParameters) {
        // Other event types are ignored; for the clear types the event data must be an
        // Event.CacheKey, otherwise the cast throws ClassCastException to the caller.
        if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR ||
                event.getType() == Event.EventType.CACHED_SERIES_CLEAR ||
                event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {

            Event.CacheKey key = (Event.CacheKey) event.getData();

            removeFromCache(
                key.studyUid,
                key.seriesUid,
                key.imageUid
            );
        }
    }

    private void removeFromCache(final String studyUid, final String seriesUid, final String imageUid) {

        // Without a configured cache directory there is nothing to delete, so the event is dropped
        // with a warning.
        if (CommonUtil.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("EventAPI is enabled for plugin {}, also requires " +
                                "dicomCacheDirectory (currently {})",
                        pluginConfiguration.getId(), pluginConfiguration.getDicomCacheDirectory());
            }

            return;
        }

        Path cacheDirectory = CommonUtil.getCacheRoot(
            pluginConfiguration.getDicomCacheDirectory(),
            pluginConfiguration.getId(),
            false
        );

        try {
            Path toRemove = cacheDirectory;

            if (LOG.isDebugEnabled()) {
                LOG.debug("About to delete from plugin cache: base={}, study={}, series={}, image={}",
                    cacheDirectory,
                    studyUid,
                    seriesUid,
                    imageUid
                );
            }

            // Each non-null UID narrows the target by one level, ending in the image file
            // <imageUid>.dcm; e.g. study "1.2", series "1.2.3", image null removes the directory
            // root/1.2/1.2.3 and everything in it.
            if (studyUid != null) {
                toRemove = toRemove.resolve(studyUid);
            }

            if (seriesUid != null) {
                toRemove = toRemove.resolve(seriesUid);
            }

            if (imageUid != null) {
                toRemove = toRemove.resolve(imageUid + ".dcm");
            }

            // Normalizing both paths removes ".." segments, so a UID like "../x" cannot reach
            // outside the root; a target equal to the root (all three UIDs null) is refused too,
            // so one event cannot wipe the whole cache.
            Path base = cacheDirectory.toAbsolutePath().normalize();
            Path target = toRemove.toAbsolutePath().normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                LOG.warn("Refusing to delete outside of plugin cache {}: {}", cacheDirectory, toRemove);
                return;
            }
            tryToRemove(toRemove.toFile());

            LOG.debug("Deleted from cache: {}", toRemove);
        } catch (Exception e) {
            LOG.error("Error while deleting from plugin cache: base={}, study={}, series={}, image={}",
                cacheDirectory,
                studyUid,
                seriesUid,
                imageUid,
                e
            );
        }
    }

    /**
     * forceDelete removes a file, or a directory recursively; a missing path gives
     * FileNotFoundException, downgraded to a warning so clearing an absent entry is not an error,
     * while other IOExceptions reach removeFromCache's handler.
     */
    private void tryToRemove(final File f) throws IOException {
        try {
            FileUtils.forceDelete(f);
        } catch (FileNotFoundException e) {
            LOG.warn("Missing or inaccessible: {}", f);
        }
    }
}
