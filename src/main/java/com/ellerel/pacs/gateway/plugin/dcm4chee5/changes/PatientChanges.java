/*
 * Keeps the last known patient update time for each study, keyed by study UID, the configuration
 * id and optionally a session id. Values live in a shared in-memory map, backed by one small file
 * per study under the configured cache directory. Reads try the map first, then fall back to the
 * file and put a found value back into the map; writes go to both. A background thread, started on
 * demand, evicts map entries ten seconds after they were last set, so the map only absorbs bursts
 * of repeated lookups.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.changes;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.PathUtils;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.ThreadUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PatientChanges caches patient update times per study, in memory and in files on disk
 */
public class PatientChanges {
	private static final Logger LOG = LoggerFactory.getLogger(PatientChanges.class);
	/**
	 * Static, so every PatientChanges instance shares one map; getId puts the configuration id in
	 * each key to keep storages apart.
	 */
	private static final Map<String, TempUpdateTime> UPDATE_TIMES = new ConcurrentHashMap<>();
	/**
	 * The eviction thread, replaced only inside the synchronized runRemoveUpdateTimesFromCache.
	 */
	private static Thread thread = null;

	private final PluginConfiguration cfg;

	public PatientChanges(PluginConfiguration cfg) {
		this.cfg = cfg;
	}

	public static Map<String, TempUpdateTime> getUpdateTimes() {
		return UPDATE_TIMES;
	}

	public void saveUpdateTime(String studyUid, String sessionId, long updateTime) {
		// An unchanged value skips the file write; this lookup may itself load the file into the
		// map first.
		if (getUpdateTime(studyUid, sessionId) == updateTime) {
			return;
		}
		setUpdateTimesInMemory(getId(studyUid, sessionId), updateTime);

		Path cacheFile = getCacheFile(studyUid, sessionId);
		if (cacheFile != null) {
			PathUtils.createDirectories(cacheFile.getParent());
			if (PathUtils.setPathContent(cacheFile, Long.toString(updateTime))) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Saved session:{}, study:{}, patient update time:{} to file:{}", sessionId, studyUid,
						CommonUtil.longFormatToDateTime(updateTime), cacheFile);
				}
			}
		}
		runRemoveUpdateTimesFromCache();
	}

	private void setUpdateTimesInMemory(String id, long updateTime) {
		// computeIfAbsent followed by update also refreshes createdTime on an existing entry, so
		// its ten-second lifetime restarts on each save.
		UPDATE_TIMES.computeIfAbsent(id, k -> new TempUpdateTime(updateTime)).update(updateTime);
	}

	public String getId(String studyUid, String sessionId) {
		if (useSession(sessionId)) {
			return studyUid + "_" + sessionId + "_" + cfg.getId();
		}
		return studyUid + "_" + cfg.getId();
	}

	public long getUpdateTime(String studyUid, String sessionId) {
		String id = getId(studyUid, sessionId);
		TempUpdateTime tempUpdateTime = UPDATE_TIMES.get(id);
		// Zero means unknown: it is returned when neither the map nor the file holds a parseable
		// value, and it is never cached.
		long updateTime = 0;
		if (tempUpdateTime == null) {
			Path cacheFile = getCacheFile(studyUid, sessionId);
			String data = PathUtils.getPathContent(cacheFile);
			if (!CommonUtil.isEmpty(data)) {
				try {
					updateTime = Long.parseLong(data);
				} catch (NumberFormatException e) {
					LOG.error("Failed to get update time from file:{} on storage:{}", cacheFile, cfg.getId(), e);
				}
			}
			if (updateTime > 0) {
				setUpdateTimesInMemory(id, updateTime);
				runRemoveUpdateTimesFromCache();
			}
		} else {
			updateTime = tempUpdateTime.getUpdateTime();
		}
		return updateTime;
	}

	private boolean useSession(String sessionId) {
		return Boolean.TRUE.equals(cfg.getUseSessionPatientUpdateCache())
			&& !CommonUtil.isEmpty(sessionId);
	}

	public Path getCacheFile(String studyUid, String sessionId) {
		Path cacheFile = cfg.getPatientUpdateCacheDir();
		if (cacheFile != null) {
			if (useSession(sessionId)) {
				cacheFile = cacheFile.resolve(sessionId);
			}
			// The path hashes studyUid plus the configuration id, not the session, and spreads the
			// 40 hex digits over three two-character directories. A digest starting ab12cd gives
			// <dir>[/session]/ab/12/cd/<remaining 34 digits>/patTS.
			String bytes = DigestUtils.sha1Hex(studyUid + "_" + cfg.getId());
			Path path = Paths.get(
				bytes.substring(0, 2)
			).resolve(bytes.substring(2, 4)
			).resolve(bytes.substring(4, 6)
			).resolve(bytes.substring(6));
			cacheFile = cacheFile.resolve(path).resolve("patTS");
		}
		return cacheFile;
	}

	synchronized private static void runRemoveUpdateTimesFromCache() {
		// Only one eviction thread runs at a time, and synchronized stops two callers from both
		// starting one.
		if (ThreadUtils.threadAlive(thread)) {
			return;
		}

		ThreadUtils.closeThread(thread);
		thread = new Thread(() -> {
			while (!UPDATE_TIMES.isEmpty()) {
				// Each pass drops entries whose createdTime is at least 10 s old. Passes run 3 s
				// apart, and the loop ends once the map is empty or sleep returns false, so a
				// later save or load starts a fresh thread.
				UPDATE_TIMES.entrySet().removeIf(item -> System.currentTimeMillis() - item.getValue().getCreatedTime() >= 10000);
				if (UPDATE_TIMES.isEmpty() || !ThreadUtils.sleep(3000)) {
					break;
				}
			}
		});
		thread.start();
	}
}
