/*
 * Handles cache-clear events by deleting cached DICOM data under the configured cache directory,
 * laid out as cacheDir/studyUid/seriesUid/imageUid.dcm. A study event removes the study directory,
 * a series event removes one series directory, and an image event removes one .dcm file. Other
 * event types are ignored. Every deletion passes through deleteSilently, which refuses paths
 * outside the cache root. Failures are logged, not thrown back to the caller.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImpl implements EventAPI {

    private static final Logger log = LoggerFactory.getLogger(EventApiImpl.class);

    final PluginConfiguration configuration;

    public EventApiImpl(PluginConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // Each branch catches Exception, so a failed deletion never propagates out of pushEvent.
        if (Event.EventType.CACHED_STUDY_CLEAR == event.getType()) {
            Event.CacheKey data = event.getData();
            try {
                Path path = Paths.get(configuration.getDicomCacheDirectory(), data.studyUid);
                deleteSilently(path, "study");
            } catch (Exception e) {
                log.error("Error while deleting study cache for {}", data, e);
            }
        } else if (Event.EventType.CACHED_SERIES_CLEAR == event.getType()) {
            Event.CacheKey data = event.getData();
            try {
                Path path = Paths.get(configuration.getDicomCacheDirectory(), data.studyUid, data.seriesUid);
                deleteSilently(path, "series");
            } catch (Exception e) {
                log.error("Error while deleting series cache for {}", data, e);
            }
        } else if (Event.EventType.CACHED_IMAGE_CLEAR == event.getType()) {
            Event.CacheKey data = event.getData();
            try {
                Path path = Paths.get(configuration.getDicomCacheDirectory(), data.studyUid, data.seriesUid, data.imageUid + ".dcm");
                deleteSilently(path, "image");
            } catch (Exception e) {
                log.error("Error while deleting image cache for {}", data, e);
            }
        }
    }

    /**
     * Declared to throw IOException; the callers above catch and log it.
     */
    private void deleteSilently(Path path, String scope) throws IOException {
        // Both paths are made absolute and normalized, so ".." segments are resolved before the
        // containment check. A study uid of "../x" yields /cache/../x, which normalizes to /x and
        // is refused.
        Path base = Paths.get(configuration.getDicomCacheDirectory()).toAbsolutePath().normalize();
        Path target = path.toAbsolutePath().normalize();
        // A target equal to the root is refused too, so no event can wipe the whole cache
        // directory.
        if (!target.startsWith(base) || target.equals(base)) {
            log.warn("Refusing to delete {} cache outside cache directory: {}", scope, path);
            return;
        }
        // An already missing path is only warned about, so forceDelete is never asked to remove
        // something absent.
        if (Files.notExists(path)) {
            log.warn("Object already gone: {}", path);
            return;
        }
        // forceDelete removes a directory recursively or a single file directly.
        FileUtils.forceDelete(path.toFile());
        log.debug("Deleted {} cache: '{}'", scope, path);
    }

}
