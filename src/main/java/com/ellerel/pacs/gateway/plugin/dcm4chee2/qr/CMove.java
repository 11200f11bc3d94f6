/*
 * Resolves the local path of one DICOM instance file in the cache directory, fetching its study
 * from the remote archive when absent. getPath first lets Cache prune outdated folders, then looks
 * in the session folder and the shared study folder. If neither holds the file, it asks Cache to
 * start a study C-MOVE and polls both locations until one is readable or the timeout passes.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.qr;

import com.archimed.log.DefaultJdtLogger;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Message;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMove
{
	private static final Logger LOG = LoggerFactory.getLogger(CMove.class);

	private final PluginConfiguration cfg;
	private final Cache cache;

	/**
	 * Maps the slf4j level onto DefaultJdtLogger: each later check overrides the earlier one, so
	 * the most verbose enabled level wins, e.g. debug enabled gives 2 and trace gives 1.
	 */
	public CMove(final PluginConfiguration cfg, final Cache cache)
	{
		this.cfg = cfg;
		if (LOG.isErrorEnabled())
			DefaultJdtLogger.setLevel(5);
		if (LOG.isWarnEnabled())
			DefaultJdtLogger.setLevel(4);
		if (LOG.isInfoEnabled())
			DefaultJdtLogger.setLevel(3);
		if (LOG.isDebugEnabled())
			DefaultJdtLogger.setLevel(2);
		if (LOG.isTraceEnabled())
			DefaultJdtLogger.setLevel(1);
		this.cache = cache;
	}

	/**
	 * True only when both AE titles, the remote host, a positive port and both cache directories
	 * are set.
	 */
	public static boolean configured(final PluginConfiguration cfg)
	{
		return !DataUtil.isEmpty(cfg.getLocalAET()) && !DataUtil.isEmpty(cfg.getRemoteAET()) && !DataUtil.isEmpty(cfg.getRemoteHost()) && cfg.getRemotePort() > 0 && cfg.getPatientUpdateCacheDir() != null && cfg.getCacheDir() != null;
	}

	public Path getPath(final String studyUid, final String seriesUid, final String imageUid, final String sessionId, final long fileUpdateTime)
	{
		cache.removeExpiredFiles(studyUid, sessionId, fileUpdateTime);
		final String fileName = imageUid + ".dcm";
		Path expectedSessionFile = null;
		if (!DataUtil.isEmpty(sessionId))
		{
			expectedSessionFile = resolveInCacheDir(sessionId, studyUid, seriesUid, fileName);
			if (expectedSessionFile.toFile().exists())
			{
				LOG.debug("Found file:{}", expectedSessionFile);
				return expectedSessionFile;
			}
		}
		final Path expectedFile = resolveInCacheDir(studyUid, seriesUid, fileName);
		if (expectedFile.toFile().exists())
		{
			LOG.debug("Found storage:{}, file:{}", cfg.getId(), expectedFile);
			return expectedFile;
		}
		LOG.debug("File not found storage:{}, path:{}|{}", cfg.getId(), expectedSessionFile, expectedFile);
		cache.moveStudyData(studyUid, sessionId);
		final long finish = CMove.getEndTime(cfg.getTimeout());
		// Polls both candidates after each retry delay; the session file is null without a session
		// id, which fileAvailable treats as absent.
		do
		{
			if (fileAvailable(expectedSessionFile))
				return expectedSessionFile;
			if (fileAvailable(expectedFile))
				return expectedFile;
		}
		while (ThreadUtils.sleep(cfg.getRetryDelay()) && finish > System.currentTimeMillis());
		LOG.error("PACS query timed out for storage:{}, file: {}|{}", cfg.getId(), expectedSessionFile, expectedFile);
		throw new Dcm4chee2PluginException("PACS query timed out");
	}

	/**
	 * Each name must become a direct child of the previous path after normalization, so values
	 * like "..", "a/b" or an absolute path throw INVALID_UID; e.g. /cache plus "../x" normalizes
	 * to /x, whose parent is not /cache.
	 */
	private Path resolveInCacheDir(final String... names)
	{
		Path path = cfg.getCacheDir();
		for (final String name : names)
		{
			final Path parent = path.toAbsolutePath().normalize();
			path = path.resolve(name);
			if (!parent.equals(path.toAbsolutePath().normalize().getParent()))
				throw new Dcm4chee2PluginException(Message.INVALID_UID);
		}
		return path;
	}

	private static boolean fileAvailable(final Path filePath)
	{
		return filePath != null && filePath.toFile().exists() && Files.isReadable(filePath);
	}

	/**
	 * A non-positive timeout means effectively unbounded: now plus Integer.MAX_VALUE ms, about
	 * 24.8 days.
	 */
	public static long getEndTime(final long timeout)
	{
		final long finish;
		if (timeout <= 0)
			finish = Integer.MAX_VALUE;
		else
			finish = timeout;
		return System.currentTimeMillis() + finish;
	}
}
