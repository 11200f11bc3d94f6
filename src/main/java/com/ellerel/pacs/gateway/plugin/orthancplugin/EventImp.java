/*
 * Handles cache-clear events by deleting the matching study directory, series directory or image
 * .dcm file under the configured DICOM cache, and ignores other event types. getCachedPath builds
 * each path and refuses any that would leave the cache root.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventImp implements EventAPI {

	private static final Logger LOG = LoggerFactory.getLogger(EventImp.class);
	private final PluginConfiguration cfg;

	public EventImp(PluginConfiguration cfg) {
		this.cfg = cfg;
	}

	@Override
	public void pushEvent(com.ellerel.gateway.sdk.common.model.Event event,
			com.ellerel.gateway.sdk.common.model.ExtraParameters extraParameters) {
		if (event.getType() == Event.EventType.CACHED_STUDY_CLEAR
				|| event.getType() == Event.EventType.CACHED_SERIES_CLEAR
				|| event.getType() == Event.EventType.CACHED_IMAGE_CLEAR) {
			// For these types the event data must be a CacheKey. Null UID parts are skipped, so a
			// study clear targets <cache>/<study>.
			Event.CacheKey key = (Event.CacheKey) event.getData();
			removeSilently(key.studyUid, key.seriesUid, key.imageUid, cfg.isCacheDicomFiles());
			if (event.getType() != Event.EventType.CACHED_STUDY_CLEAR) { // when series or image being cleared, try to remove the study structure
				// Also deletes the "struct" entry under the study; fileIsExpected is true here, so
				// a missing one is skipped quietly.
				removeSilently(key.studyUid, "struct", null, true);
			}
		}
	}

	/**
	 * When fileIsExpected is false, deletion is attempted even if the path is missing. Failures
	 * are only logged, never thrown.
	 */
	private void removeSilently(String studyUid, String seriesUid, String imageUid, boolean fileIsExpected) {
		Path p = getCachedPath(studyUid, seriesUid, imageUid);
		if (p != null) {
			if (fileIsExpected && Files.notExists(p)) {
				LOG.debug("Missing or inaccessible: '{}'", p);
				return;
			}
			try {
				FileUtils.forceDelete(p.toFile());
				LOG.debug("Deleted from cache: '{}'", p);
			}
			catch (Exception e) {
				LOG.warn("Failed to remove '{}'", p, e);
			}
		}
	}

	/**
	 * For example, cache /c, study 1.2, series 3.4 and image 5 give /c/1.2/3.4/5.dcm. Returns null
	 * when no cache is configured, when the normalized target leaves the cache, or when a UID is
	 * given but the result is the cache root.
	 */
	Path getCachedPath(String studyUid, String seriesUid, String imageUid) {
		String str = cfg.getDicomCacheDirectory();
		if (str == null) {
			return null;
		}
		Path dir = Paths.get(str);
		if (studyUid != null) {
			dir = dir.resolve(studyUid);
		}
		if (seriesUid != null) {
			dir = dir.resolve(seriesUid);
		}
		if (imageUid != null) {
			dir = dir.resolve(imageUid + ".dcm");
		}
		Path base = Paths.get(str).toAbsolutePath().normalize();
		Path target = dir.toAbsolutePath().normalize();
		boolean anyUid = studyUid != null || seriesUid != null || imageUid != null;
		if (!target.startsWith(base) || (anyUid && target.equals(base))) {
			LOG.warn("Cache path for study={}, series={}, image={} is outside of plugin cache {}",
					studyUid, seriesUid, imageUid, str);
			return null;
		}
		LOG.debug("About to delete from plugin cache: base={}, study={}, series={}, image={} --> full path is {}",
				cfg.getDicomCacheDirectory(), studyUid, seriesUid, imageUid, dir);
		return dir;
	}

}
