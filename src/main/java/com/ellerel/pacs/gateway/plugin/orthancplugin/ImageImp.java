/*
 * Serves the bytes of a DICOM instance picked by its study, series and instance UIDs. Each call
 * either reads the whole file from the server into memory or keeps one downloaded copy in a
 * per-storage file cache and reads it from disk. Both paths first turn the UID triple into a
 * server instance id with a POST to /tools/find, then GET /instances/{id}/file. Cache writes are
 * guarded by a per-path lock in writeLocksMap, so a file is downloaded once while other callers
 * for it wait. Each download goes to a locked temp file in the target folder and is then moved
 * onto the final name.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.InstanceSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageImp extends BaseImp implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(ImageImp.class);
    /**
     * Buffer for copying a download into its temp file: 256 * 1024 = 262,144 bytes.
     */
    public static final int COPY_BUFFER_SIZE = 256 * 1024;
    private static final String FAILED_TO_GET_STREAM = "Failed to get stream";
    private static final String FILE_LOCKED = "Output file is already locked";
    /**
     * Keyed by the absolute cache file path; each entry pairs a lock with the number of threads
     * holding it or waiting for it. All access happens while synchronized on this map.
     */
    private final Map<String, TrackLockUsage> writeLocksMap = new HashMap<>();
    private PluginConfiguration pluginConfiguration;
    /**
     * Starts true and is set to false for the rest of this instance's life the first time the file
     * system rejects an atomic move.
     */
    private boolean supportsAtomicMove = true;


    public ImageImp(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    private ExecutorService getPool() {
        return getPool(pluginConfiguration.getId(), pluginConfiguration.getImagePoolSize(), 10);
    }

    private int getRepeat() {
        // Retry count for every request made here: imageRequestRepeat, with 5 passed as the
        // fallback to CommonUtils.getSize.
        return CommonUtils.getSize(pluginConfiguration.getImageRequestRepeat(), 5);
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {

        // UIDs are checked before any timing or network work, so bad input fails without a
        // request.
        validateUids(studyUid, seriesUid, imageUid);
        Instant start = Instant.now();
        InputStream is;
        // The cache is used only when a directory is set and cacheDicomFiles is true; otherwise
        // every call downloads again.
        if (pluginConfiguration.getDicomCacheDirectory() != null && pluginConfiguration.isCacheDicomFiles()) {
            is = getStreamFromFileCache(studyUid, seriesUid, imageUid);
        } else {
            is = getRemoteStream(studyUid, seriesUid, imageUid);
        }
        LOG.debug("getImageInputStream: total time {} ms", Duration.between(start, Instant.now()).toMillis());
        return is;
    }

    /**
     * Returns the first id in the search response, so with several matches the list order decides.
     * A null or empty response leaves "" and ends in the not-found exception.
     */
    private String getInstanceId(String studyUid, String seriesUid, String imageUid) {
        String instanceId = "";
        Instant start = Instant.now();
        try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(),
                "/tools/find", pluginConfiguration.getUsername(), pluginConfiguration.getPassword(), getRepeat())) {
            InstanceSearchParams params = new InstanceSearchParams(studyUid, seriesUid, imageUid);
            builder.makePost(getPool(), params);
            // The anonymous subclass keeps the generic List<String> type so the response can be
            // deserialized into it.
            TypeReference<List<String>> typeRef = new TypeReference<List<String>>() {
            };
            List<String> ids = builder.getRequest().getResponse(typeRef);
            Integer results = null;
            if (ids != null) {
                results = ids.size();
            }
            LOG.debug("getInstanceId: {} result(s) in {} ms", results, Duration.between(start, Instant.now()).toMillis());
            if (ids != null) {
                instanceId = ids.stream().findFirst().orElse("");
            }
        }
        if (instanceId.isEmpty()) {
            LOG.error("SOP instance not found for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
            throw new OrthancPluginException("SOP instance not found");
        }
        LOG.debug("Found SOP instance storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, image id:{}",
                pluginConfiguration.getId(), studyUid, seriesUid, imageUid, instanceId);
        return instanceId;

    }

    private InputStream getRemoteStream(String studyUid, String seriesUid, String imageUid) {
        // The lookup runs outside the try below, so its not-found exception reaches the caller
        // unwrapped.
        String instanceId = getInstanceId(studyUid, seriesUid, imageUid);
        Instant start = Instant.now();
        try {
            try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(),
                    "/instances/" + instanceId + "/file", pluginConfiguration.getUsername(),
                    pluginConfiguration.getPassword(), getRepeat())) {
                builder.makeGet(getPool());
                try (InputStream is = builder.getRequest().getInputStream()) {
                    LOG.debug("getRemoteStream: {} in {} ms", is != null, Duration.between(start, Instant.now()).toMillis());
                    if (is == null) {
                        LOG.error("Failed to open stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, image id:{}",
                                pluginConfiguration.getId(), studyUid, seriesUid, imageUid, instanceId);
                        throw new OrthancPluginException(FAILED_TO_GET_STREAM);
                    }
                    // The whole body is buffered, so the returned stream stays readable after the
                    // builder and connection close here; memory use equals the file size.
                    try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        IOUtils.copy(is, out);
                        return new ByteArrayInputStream(out.toByteArray());
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to open stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, image id:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid, instanceId);
            // Also wraps the exception thrown for a null stream above, so that one arrives as the
            // cause of a second one.
            throw new OrthancPluginException(FAILED_TO_GET_STREAM, e);
        }
    }

    private InputStream getStreamFromFileCache(String studyUid, String seriesUid, String imageUid) {
        File file = downloadImageDICOM(studyUid, seriesUid, imageUid);
        try {
            // The caller owns this open stream and must close it.
            return new FileInputStream(file);
        } catch (IOException e) {
            LOG.error("Failed to open stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, path:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid, file);
            throw new OrthancPluginException(FAILED_TO_GET_STREAM, e);
        }
    }

    private File downloadImageDICOM(String studyUid, String seriesUid, String imageUid) {
        // Cache layout is <cache dir>/<study UID>/<series UID>/<instance UID>.dcm, under a root
        // that getCacheDirectory derives from the configured directory and the storage id.
        Path cachePath = getCacheDirectory(pluginConfiguration.getDicomCacheDirectory(), pluginConfiguration.getId())
                .resolve(studyUid).resolve(seriesUid);
        File dicomFile = cachePath.resolve(imageUid + ".dcm").toFile();
        String lockKey = dicomFile.getAbsolutePath();
        // The lock covers both the existence check and the download. A second caller for the same
        // path waits, then finds the file and skips the download.
        Lock lock = lock(lockKey);
        try {
            if (dicomFile.exists()) {
                // A cache hit refreshes the file's last-modified time; a failure there is only
                // logged at trace level.
                updateFileTimeStamp(dicomFile);
                return dicomFile;
            }
            downloadImage(studyUid, seriesUid, imageUid, cachePath, dicomFile);
            return dicomFile;
        } finally {
            // Runs on hit, on download and on failure, so a failed download never leaves the key
            // locked.
            removeLock(lockKey, lock);
        }
    }

    private static void updateFileTimeStamp(File file) {
        try {
            if (!file.setLastModified(System.currentTimeMillis())) {
                LOG.trace("Failed update last modified time for:{}", file);
            }
        } catch (Exception e) {
            LOG.trace("Failed update last modified time for:{}", file, e);
        }
    }

    private void downloadImage(String studyUid, String seriesUid, String imageUid, Path cachePath, File dicomFile) {
        String instanceId = getInstanceId(studyUid, seriesUid, imageUid);
        Instant start = Instant.now();
        try (RequestBuilder builder = new RequestBuilder(pluginConfiguration.getBaseUrl(),
                "/instances/" + instanceId + "/file", pluginConfiguration.getUsername(),
                pluginConfiguration.getPassword(), getRepeat())) {
            builder.makeGet(getPool());
            try (InputStream is = builder.getRequest().getInputStream()) {

                LOG.debug("/instances/{}/file: {} in {} ms", instanceId, is != null,
                        Duration.between(start, Instant.now()).toMillis());
                if (is == null) {
                    LOG.error("Failed to get SOP instance stream for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, instanceId:{}, file:{}",
                            pluginConfiguration.getId(), studyUid, seriesUid, imageUid, instanceId, dicomFile);
                    throw new OrthancPluginException(FAILED_TO_GET_STREAM);
                }
                // Folders are created only after the server returned a stream, so a failed request
                // creates none. A false result is reported as a stream failure.
                if (!CommonUtils.createDirectories(cachePath)) {
                    throw new OrthancPluginException(FAILED_TO_GET_STREAM);
                }
                persistToFile(is, dicomFile);
            }
        } catch (OrthancPluginException e) {
            // Rethrown as is so the generic catch below does not wrap it again.
            throw e;
        } catch (OverlappingFileLockException e) {
            // the temp file is already locked, fail without retrying
            LOG.debug("SOP instance file already locked for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, file:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid, dicomFile);
            // FileChannel.lock throws this when this JVM already holds an overlapping lock on the
            // temp file; the call then fails with FILE_LOCKED.
            throw new OrthancPluginException(FILE_LOCKED, e);
        } catch (Exception e) {
            LOG.error("Failed to get SOP instance stream for storageId:{}, image id:{}, dicomCacheDirectory={}",
                    pluginConfiguration.getId(), instanceId, pluginConfiguration.getDicomCacheDirectory());
            throw new OrthancPluginException(FAILED_TO_GET_STREAM, e);
        }
    }

    /**
     * Writes the stream to a temp file beside the target and moves it over the target. The
     * exclusive channel lock lasts only for the copy and is released before the rename.
     */
    void persistToFile(InputStream is, File dicomFile) throws IOException {
        Path parentFolder = dicomFile.getParentFile().toPath();
        String finalFileName = dicomFile.getName();
        // The final name is the prefix and the JDK adds a random part, e.g. "1.2.3.dcm" becomes
        // "1.2.3.dcm<random>.tmp" in the same folder, so the move never leaves that directory.
        Path outputTmpPath = Files.createTempFile(parentFolder, finalFileName, ".tmp");
        File outputTmpFile = outputTmpPath.toFile();
        // if already locked, will throw exception when lock it
        try (FileOutputStream out = new FileOutputStream(outputTmpFile); FileLock lock = out.getChannel().lock()) {
            IOUtils.copy(is, out, COPY_BUFFER_SIZE);
        }
        // Runs only after the output stream and lock are closed, so the .dcm name appears only
        // once the copy has finished.
        renameTempFileAndStoreInCache(outputTmpFile, dicomFile);
    }

    /**
     * Both moves replace an existing target. Only AtomicMoveNotSupportedException triggers the
     * fallback; any other IOException goes to the caller.
     */
    protected void renameTempFileAndStoreInCache(File sourceFile, File destinationFile) throws IOException {
        //atomic move if supported
        if (supportsAtomicMove) {
            try {
                Files.move(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                //skip atomic move future usage
                supportsAtomicMove = false;
            }
        }
        // Taken both when the flag was already false and in the same call right after it was
        // switched off.
        if (!supportsAtomicMove) {
            //portable move
            Files.move(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // Configuration is checked before the UIDs, so without a cache every call throws the
        // not-implemented exception.
        if (pluginConfiguration.getDicomCacheDirectory() != null && pluginConfiguration.isCacheDicomFiles()) {
            validateUids(studyUid, seriesUid, imageUid);
            return downloadImageDICOM(studyUid, seriesUid, imageUid).toPath();
        }
        LOG.error("Parameters dicomCacheDirectory and cacheDicomFiles is not configured for storageId:{}", pluginConfiguration.getId());
        throw new PacsGatewayMethodNotImplementedException("getImagePath not supported when plugin cache not configured. Please finish config for storage=" + pluginConfiguration.getId());
    }


    private void validateUids(String studyUid, String seriesUid, String imageUid) {
        // One bad UID in the triple fails the whole request.
        if (CommonUtils.isBadUid(studyUid) || CommonUtils.isBadUid(seriesUid) || CommonUtils.isBadUid(imageUid)) {
            LOG.error("Invalid UID in storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
            throw new OrthancPluginException("Invalid UID");
        }
    }

    /**
     * The entry's counter goes up inside the map monitor before the thread blocks on the lock
     * outside it. A waiting thread therefore never holds the monitor, and the entry stays in the
     * map while anyone waits. Example: A holds the lock (count 1), B arrives (count 2) and waits,
     * A releases (count 1, entry kept), B gets the same lock.
     */
    public Lock lock(String key) {
        Lock lock;
        synchronized (writeLocksMap) {
            if (!writeLocksMap.containsKey(key)) {
                writeLocksMap.put(key, new TrackLockUsage());
            }
            TrackLockUsage trackedLock = writeLocksMap.get(key);
            trackedLock.getCounter().incrementAndGet();
            lock = trackedLock.getLock();
        }
        lock.lock();
        return lock;
    }

    /**
     * Must be called by the thread that locked, or ReentrantLock.unlock throws
     * IllegalMonitorStateException. The counter drops only if the map still holds this exact lock,
     * and the entry goes away once no user is left. Unlocking happens in every case.
     */
    public void removeLock(String key, Lock lock) {
        synchronized (writeLocksMap) {
            TrackLockUsage trackedLock = writeLocksMap.get(key);
            if (trackedLock != null && trackedLock.getLock() == lock) {
                int remainingUsersCount = trackedLock.getCounter().decrementAndGet();
                if (remainingUsersCount <= 0) {
                    writeLocksMap.remove(key);
                }
            }
            lock.unlock();
        }
    }

    /**
     * Pairs a ReentrantLock with its user count; created per key by lock and dropped by removeLock
     * at zero.
     */
    private static class TrackLockUsage {
        private final Lock lock = new ReentrantLock();
        private final AtomicInteger counter = new AtomicInteger(0);

        public Lock getLock() {
            return lock;
        }

        public AtomicInteger getCounter() {
            return counter;
        }
    }

}
