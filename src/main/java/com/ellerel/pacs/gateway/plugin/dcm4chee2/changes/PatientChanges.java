/*
 * Keeps the last patient update time per study, and per session when enabled, for one storage
 * configuration. The times live in a static map shared by all instances and backed by one file per
 * key. getUpdateTime reads the map, falls back to the file, and caches any positive value it finds
 * there. saveUpdateTime writes to both only when the time has changed. Each insert calls
 * runRemoveUpdateTimesFromCache, which keeps a single background thread evicting entries by age,
 * so the map is a short-lived cache over the files.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.changes;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.PathUtils;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientChanges
{
	private static final Logger LOG = LoggerFactory.getLogger(PatientChanges.class);


	/**
	 * Keys come from getId and include the storage id, which keeps entries of different
	 * configurations apart in this shared map.
	 */
	private static final Map<String, TempUpdateTime> UPDATE_TIMES = new ConcurrentHashMap<>();
	private static Thread thread = null;

	private final PluginConfiguration cfg;

	public PatientChanges(PluginConfiguration cfg)
	{
		this.cfg = cfg;
	}


	public static Map<String, TempUpdateTime> getUpdateTimes()
	{
		return UPDATE_TIMES;
	}


	public void saveUpdateTime(final String studyUid, final String sessionId, final long updateTime)
	{
		// The known value may itself be read from disk here; an unchanged time causes no memory or
		// file write.
		final long dbTime = getUpdateTime(studyUid, sessionId);
		if (dbTime == updateTime)
			return;

		setUpdateTimesInMemory(getId(studyUid, sessionId), updateTime);

		final Path cacheFile = getCacheFile(studyUid, sessionId);
		if (cacheFile != null)
		{
			PathUtils.createDirectories(cacheFile.getParent());

			if (PathUtils.setPathContent(cacheFile, Long.toString(updateTime)) && LOG.isDebugEnabled())
				LOG.debug("Saved session:{}, study:{}, patient update time:{} to file:{}", sessionId, studyUid, DataUtil.longFormatToDateTime(updateTime), cacheFile);
		}

		runRemoveUpdateTimesFromCache();
	}

	private void setUpdateTimesInMemory(final String id, final long updateTime)
	{
		// Creates or refreshes the entry; update also resets its age, so eviction counts from the
		// latest write.
		UPDATE_TIMES.computeIfAbsent(id, k -> new TempUpdateTime(updateTime)).update(updateTime);
	}

	public String getId(final String studyUid, final String sessionId)
	{
		if (useSession(sessionId))
			return studyUid + "_" + sessionId + "_" + cfg.getId();

		return studyUid + "_" + cfg.getId();
	}

	public long getUpdateTime(final String studyUid, final String sessionId)
	{
		final String id = getId(studyUid, sessionId);

		final TempUpdateTime tempUpdateTime = UPDATE_TIMES.get(id);
		// Zero is returned when neither the map nor the file holds a usable value; an unparsable
		// file is logged and also yields zero.
		long updateTime = 0;

		if (tempUpdateTime == null)
		{
			final Path cacheFile = getCacheFile(studyUid, sessionId);

			final String data = PathUtils.getPathContent(cacheFile);
			if (!DataUtil.isEmpty(data))
			{
				try
				{
					updateTime = Long.parseLong(data);
				} catch (final NumberFormatException e)
				{
					LOG.error("Failed to get update time from file:{} on storage:{}", cacheFile, cfg.getId(), e);
				}
			}

			// Only positive times are cached, so a key with no file is looked up on disk on every
			// call.
			if (updateTime > 0)
			{
				setUpdateTimesInMemory(id, updateTime);
				runRemoveUpdateTimesFromCache();
			}
		} else
		{
			updateTime = tempUpdateTime.getUpdateTime();
		}

		return updateTime;
	}

	private boolean useSession(final String sessionId)
	{
		return Boolean.TRUE.equals(cfg.getUseSessionPatientUpdateCache()) && !DataUtil.isEmpty(sessionId);
	}

	public Path getCacheFile(final String studyUid, final String sessionId)
	{
		final Path patientUpdateCacheDir = cfg.getPatientUpdateCacheDir();

		Path cacheFile = patientUpdateCacheDir;
		if (patientUpdateCacheDir != null)
		{
			// With session caching on, each session gets its own subdirectory; the hash below uses
			// only the study UID and storage id.
			if (useSession(sessionId))
				cacheFile = cacheFile.resolve(sessionId);

			// Spread cache files over nested directories named after the SHA-1 prefix
			final String bytes = DigestUtils.sha1Hex(studyUid + "_" + cfg.getId());
			// The 40-character hex digest becomes three two-character levels and a 34-character
			// leaf, for example aa/bb/cc/<rest>/patTS, where patTS holds the time as a decimal
			// string.
			final Path path = Paths.get(bytes.substring(0, 2))
				.resolve(bytes.substring(2, 4))
				.resolve(bytes.substring(4, 6))
				.resolve(bytes.substring(6));
			cacheFile = cacheFile.resolve(path).resolve("patTS");
		}
		return cacheFile;
	}

	private static synchronized void runRemoveUpdateTimesFromCache()
	{
		// Being static and synchronized, this starts at most one eviction thread while an earlier
		// one is still alive.
		if (ThreadUtils.threadAlive(thread))
			return;

		ThreadUtils.closeThread(thread);

		// Evicts in-memory entries older than 10 seconds until the map is empty
		thread = new Thread(() ->
		{
			while (!UPDATE_TIMES.isEmpty())
			{
				UPDATE_TIMES.entrySet().removeIf(item -> System.currentTimeMillis() - item.getValue().getCreatedTime() >= 2 * 5000);
				// Stops once the map is empty or ThreadUtils.sleep returns false; a later insert
				// then starts a new thread.
				if (UPDATE_TIMES.isEmpty() || !ThreadUtils.sleep(3000))
					break;
			}
		});

		thread.start();
	}

}
