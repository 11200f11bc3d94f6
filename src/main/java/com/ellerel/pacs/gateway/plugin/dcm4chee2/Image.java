/*
 * Resolves and opens the file behind a DICOM study, series and instance UID for one plugin
 * configuration. When CMove is configured and PatientChanges reports an update time above zero for
 * the study and session, the path comes from CMove. Otherwise it comes from a five-minute Caffeine
 * cache keyed by study_series_instance, filled for a whole study at once from PacsDao rows, mapped
 * through StorageMapper and URL-decoded. Filling that cache also logs repeated instance UIDs and
 * differing MD5 values.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image extends BaseAPI implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    /**
     * Read and written inside synchronized (instancePaths) blocks in getPath. An entry expires
     * five minutes after it is written, and the next miss reloads its whole study.
     */
    private final Cache<String, String> instancePaths;
    private CMove cMove = null;

    /**
     * Standard constructor
     */
    public Image(PluginConfiguration pluginConfiguration) {
        super(pluginConfiguration);
        this.instancePaths = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Lazily creates and returns instance of CMove class
     *
     * @return instance of CMove class
     */
    private synchronized CMove getCMove() {
        if (cMove == null) {
            cMove = new CMove(pluginConfiguration, cache);
        }
        return cMove;
    }

    @Override
    protected Context createContext() {
        return new Context(pluginConfiguration);
    }

    /**
     * Returns DICOM image InputStream.
     *
     * @param studyUid      the instance study UID
     * @param seriesUid     the instance series UID
     * @param imageUid      the instance image UID
     * @param extraParameters extra parameters
     * @return DICOM image InputStream
     */
    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid,
                                           ExtraParameters extraParameters) {
        Path expectedFile = getPath(studyUid, seriesUid, imageUid, extraParameters);
        // Makes up to 10 open attempts, sleeping the configured retry delay after each failure,
        // including the last. A false return from ThreadUtils.sleep ends the loop early. The path
        // is resolved once, so every retry waits on the same file. Example: with a 200 ms delay
        // and a file that never opens, about 2 seconds pass before the exception.
        for (int i = 0; i < 10; i++) {
            InputStream stream = getInputStream(expectedFile);
            if (stream != null) {
                return stream;
            }
            if (!ThreadUtils.sleep(pluginConfiguration.getRetryDelay())) {
                break;
            }
        }
        LOG.error("Failed to open stream for storage:{}, study:{}, series:{}, instance:{}, extraParams:{}, path:{}",
                pluginConfiguration.getId(), studyUid, seriesUid, imageUid,
                DataUtil.extraParamsToReadableMap(extraParameters), expectedFile);
        throw new Dcm4chee2PluginException("Failed to read SOP instance file content");
    }

    private InputStream getInputStream(Path expectedFile) {
        try {
            return new FileInputStream(expectedFile.toFile());
        } catch (Exception e) {
            LOG.trace("Failed to open stream for file: {}", expectedFile, e);
            return null;
        }
    }

    /**
     * Returns DICOM image path.
     *
     * @param studyUid      the instance study UID
     * @param seriesUid     the instance series UID
     * @param imageUid      the instance image UID
     * @param extraParameters extra parameters
     * @return DICOM image path
     */
    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Path path = getPath(studyUid, seriesUid, imageUid, extraParameters);
        if (!Files.exists(path)) {
            LOG.error("SOP instance file not found. storage:{}, study:{}, series:{}, instance:{}, extraParams:{}, path:{}",
                    getConfig().getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters), path);
            throw new Dcm4chee2PluginException("SOP instance file not found");
        }
        return path;
    }

    public Path getPath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // Reject UIDs flagged as invalid
        if (DataUtil.isBadUid(studyUid) || DataUtil.isBadUid(seriesUid) || DataUtil.isBadUid(imageUid)) {
            LOG.error("Invalid UID for storage:{}, study:{}, series:{}, instance:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
            throw new Dcm4chee2PluginException("Invalid UID");
        }
        String key = makePathKey(studyUid, seriesUid, imageUid);
        if (cMoveConfigured) {
            String sessionId = getSessionId(pluginConfiguration, extraParameters);
            long updateTime = patientChanges.getUpdateTime(studyUid, sessionId);
            // A positive update time sends the request to CMove. Its path is stored under the key,
            // replacing any local path cached for it.
            if (updateTime > 0) {
                Path filePath = getCMove().getPath(studyUid, seriesUid, imageUid, sessionId, updateTime);
                // cache the path in case we need it for another getImage
                synchronized (instancePaths) {
                    instancePaths.put(key, filePath.toString());
                }
                return filePath;
            }
        }
        // not in a 'need to update' situation: we try to serve the request from local storage
        String path;
        // The lookup, the study-wide refill and the second lookup all run under one lock.
        // Concurrent misses therefore wait instead of querying the database at the same time.
        synchronized (instancePaths) {
            path = instancePaths.getIfPresent(key);
            if (DataUtil.isEmpty(path)) {
                // One miss loads every instance of the study, so later instances of that study hit
                // the cache. If the instance is still absent after the refill, the request fails.
                cacheFilesPaths(studyUid);
                path = instancePaths.getIfPresent(key);
                if (DataUtil.isEmpty(path)) {
                    LOG.error("SOP instance not found. storage:{}, study:{}, series:{}, instance:{}, extraParams:{}, path:{}",
                            getConfig().getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters), path);
                    throw new Dcm4chee2PluginException("SOP instance not found");
                }
            }
        }
        Path filePath = Paths.get(path);
        LOG.debug("Founded SOP Instance storage:{}, study:{}, series:{}, instance:{}, path:{}",
                pluginConfiguration.getId(), studyUid, seriesUid, imageUid, filePath);
        return filePath;
    }

    /**
     * Fetch all instances in the study uid, caches their file paths and collects duplicates and MD5 for logging
     *
     * @param studyUid      the instance study UID
     */
    private void cacheFilesPaths(String studyUid) {
        Map<String, InstanceDuplicates> duplicates = new LinkedHashMap<>();
        getPacsDao().findInstances(studyUid)
                .forEach(instance -> {
                    // Row columns as read here: 0 is the series UID, 1 the instance UID, 2 and 3
                    // the parts passed to buildPathString, 4 the file MD5 and 5 the instance
                    // primary key.
                    String seriesUid = instance.get(0, String.class);
                    String imageUid = instance.get(1, String.class);
                    String key = makePathKey(studyUid, seriesUid, imageUid);
                    String md5 = instance.get(4, String.class);
                    Integer instancePk = instance.get(5, Integer.class);
                    InstanceDuplicates iDup = null;
                    // Duplicate tracking is filled only when WARN logging is enabled.
                    // computeIfAbsent records the first row's primary key, addMd5 keeps MD5 values
                    // only from rows with that key, and rows with another key raise the count in
                    // the else branch.
                    if (LOG.isWarnEnabled()) {
                        // this is for logging warnings later
                        iDup = duplicates.computeIfAbsent(key,
                                k -> new InstanceDuplicates(seriesUid, imageUid, md5, instancePk));
                        iDup.addMd5(instancePk, md5);
                    }
                    // Only an absent key gets a path, so a path already stored by the CMove branch
                    // is kept.
                    if (DataUtil.isEmpty(instancePaths.getIfPresent(key))) {
                        // it was not present, so put it into the map
                        String pathString = DataUtil.buildPathString(instance.get(2, String.class),
                                instance.get(3, String.class), getConfig().getDefaultStoragePath());
                        instancePaths.put(key, DataUtil.decodeURL(getContext().getStorageMapper()
                                .toLocal(pathString), "UTF-8"));
                    } else if (iDup != null) {
                        // wasn't a new instance, but we increase the count for logging
                        iDup.increaseInstanceCount(instancePk);
                    }
        });
        // Example: rows with primary keys 7 and 9 for the same UID key give a count of 2 and the
        // first warning. Two rows with key 7 and MD5 values a and b give the second warning.
        duplicates.values().forEach(item -> {
            if (item.getInstanceCount() > 1) {
                LOG.warn("Found instances with same 'sop_iuid'. Count: {}, storageId: {}, studyUid: {}, seriesUid: {}, imageUid: {}",
                        item.getInstanceCount(), getConfig().getId(), studyUid, item.getSeriesUid(), item.getInstanceUid());
            }
            if (item.getFilesMd5().size() > 1) {
                LOG.warn("Duplicate files have different MD5: storage: {}, studyUID: {}, seriesUID: {}, instanceUID: {}",
                        getConfig().getId(), studyUid, item.getSeriesUid(), item.getInstanceUid());
            }
        });
    }

    private static String makePathKey(String studyUid, String seriesUid, String instanceUid) {
        // Example: study 1.2, series 3.4 and instance 5.6 give the key 1.2_3.4_5.6.
        return studyUid + "_" + seriesUid + "_" + instanceUid;
    }
}
