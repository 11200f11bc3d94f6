/*
 * Resolves the local cache file for one DICOM instance, looking first in a session folder and then
 * in the shared study folder. If neither holds the file, it asks Cache to C-MOVE the whole study
 * and polls until one file becomes readable or the configured timeout passes, then throws. Every
 * path is built by cachePath, which refuses names that would leave the configured cache directory.
 * The constructor aligns the DICOM library's log level with this class's SLF4J level, and
 * configured reports whether the settings a retrieval needs are present.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.qr;

import com.archimed.log.DefaultJdtLogger;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.ThreadUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMove {
    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);

    private final PluginConfiguration cfg;
    private final Cache cache;

    public CMove(PluginConfiguration cfg, Cache cache) {
        this.cfg = cfg;
        // map the SLF4J level onto the DICOM library's logger level (lower is more verbose)
        if (LOG.isErrorEnabled()) {
            // The checks run from least to most verbose, so the last passing one wins: with DEBUG
            // enabled, levels 5, 4, 3 and then 2 are set, and 2 remains.
            DefaultJdtLogger.setLevel(5);
        }
        if (LOG.isWarnEnabled()) {
            DefaultJdtLogger.setLevel(4);
        }
        if (LOG.isInfoEnabled()) {
            DefaultJdtLogger.setLevel(3);
        }
        if (LOG.isDebugEnabled()) {
            DefaultJdtLogger.setLevel(2);
        }
        if (LOG.isTraceEnabled()) {
            DefaultJdtLogger.setLevel(1);
        }
        this.cache = cache;
    }

    /**
     * Returns true only when both AE titles and the host are non-empty, the port is positive and
     * both cache directories are set.
     */
    public static boolean configured(PluginConfiguration cfg) {
        return !CommonUtil.isEmpty(cfg.getLocalAET()) && !CommonUtil.isEmpty(cfg.getRemoteAET()) &&
                !CommonUtil.isEmpty(cfg.getRemoteHost()) && cfg.getRemotePort() > 0 &&
                cfg.getPatientUpdateCacheDir() != null && cfg.getCacheDir() != null;
    }

    public Path getPath(String studyUid, String seriesUid, String imageUid, String sessionId, long fileUpdateTime) {
        // Runs first so a cached copy created before fileUpdateTime is deleted and fetched again
        // rather than returned stale.
        cache.removeExpiredFiles(studyUid, sessionId, fileUpdateTime);
        String fileName = imageUid + ".dcm";
        Path expectedSessionFile = null;
        // Without a session id, expectedSessionFile stays null, and fileAvailable treats null as
        // not available, so the polling loop then checks only the shared file.
        if (!CommonUtil.isEmpty(sessionId)) {
            expectedSessionFile = cachePath(sessionId, studyUid, seriesUid, fileName);
            if (expectedSessionFile.toFile().exists()) {
                LOG.debug("Found file:{}", expectedSessionFile);
                return expectedSessionFile;
            }
        }
        Path expectedFile = cachePath(studyUid, seriesUid, fileName);
        if (expectedFile.toFile().exists()) {
            LOG.debug("Found storage:{}, file:{}", cfg.getId(), expectedFile);
            return expectedFile;
        }
        LOG.debug("File not found storage:{}, path:{}|{}", cfg.getId(), expectedSessionFile, expectedFile);
        // Starts a background C-MOVE only if no move of this study is already in progress for this
        // configuration; otherwise it just registers the session id on the running move.
        cache.moveStudyData(studyUid, sessionId);
        long finish = getEndTime(cfg.getTimeout());
        do {
            if (fileAvailable(expectedSessionFile)) {
                return expectedSessionFile;
            } else if (fileAvailable(expectedFile)) {
                return expectedFile;
            }
        } while (ThreadUtils.sleep(cfg.getRetryDelay()) && finish > System.currentTimeMillis());
        LOG.error("PACS query timed out for storage:{}, file: {}|{}", cfg.getId(), expectedSessionFile, expectedFile);
        throw new Dcm4chee5PluginException("PACS query timed out");
    }

    /**
     * Names are resolved one by one under the cache directory, then the normalized result must lie
     * strictly inside it: with cache dir /cache, names ".." and "etc" give /etc and throw, and "."
     * gives /cache itself and also throws. The path is returned unnormalized.
     */
    private Path cachePath(String... names) {
        Path path = cfg.getCacheDir();
        for (String name : names) {
            path = path.resolve(name);
        }
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = path.toAbsolutePath().normalize();
        if (target.equals(base) || !target.startsWith(base)) {
            throw new Dcm4chee5PluginException("Invalid cache path");
        }
        return path;
    }

    /**
     * Both existence and read permission must hold, so a file that is present but not yet readable
     * keeps the caller polling.
     */
    private static boolean fileAvailable(Path filePath) {
        return filePath != null && filePath.toFile().exists() && Files.isReadable(filePath);
    }

    public static long getEndTime(long timeout) {
        // A zero or negative timeout becomes Integer.MAX_VALUE milliseconds, about 24.8 days, so
        // the wait is effectively unbounded.
        if (timeout <= 0) {
            timeout = Integer.MAX_VALUE;
        }
        return System.currentTimeMillis() + timeout;
    }
}
