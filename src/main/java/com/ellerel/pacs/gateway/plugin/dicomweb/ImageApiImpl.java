/*
 * Serves DICOM instances fetched from a remote web service, either as a file in a local cache or
 * as a live stream. getImagePath and getImageInputStream check the UIDs and pick a cache
 * directory, which can be per session. They then reuse an existing cached file, or download into a
 * temp file that is moved into place. Each download gets a new RequestBuilder whose URL and Google
 * Cloud config file come from the configuration patched with the caller's ExtraParameters. Without
 * a cache directory, getImageInputStream streams the response directly and getImagePath fails.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ServiceAddressBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageApiImpl implements ImageAPI {

    private final static Logger LOG = LoggerFactory.getLogger(ImageApiImpl.class);

    private final FileSystemWrapper filesystem = new FileSystemWrapper();

    private final PluginConfiguration pluginConfiguration;

    public ImageApiImpl(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    /**
     * Builds a new connection, authentication and request builder on every call, so downloads
     * share no connection state. Only the download URL and googleCloudConfigFile are read from the
     * patched configuration; every other setting comes straight from pluginConfiguration. A bad
     * URL setup makes getImageDownloadUrl throw DicomWebPluginException, which passes through this
     * method.
     */
    RequestBuilder getRequestBuilder(ExtraParameters hisParams) {
        ConnectionWrapper connectionWrapper = new ConnectionWrapper(Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()),
                                                                    pluginConfiguration.getTimeout());
        PatchedConfiguration config = pluginConfiguration.patchWith(hisParams);
        Authentication authentication = new AuthenticationBuilder(pluginConfiguration.getId(), connectionWrapper)
                .withCredentials(pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
                .withForm(pluginConfiguration.getLoginUrl(), pluginConfiguration.getLoginCookie(),
                          Boolean.TRUE.equals(pluginConfiguration.getLoginWithGET()))
                .withOAuth(pluginConfiguration.getClientId(), pluginConfiguration.getClientSecret())
                .withAzure(pluginConfiguration.getAzureAuthUrl())
                .withGoogleCloud(config.getValue("googleCloudConfigFile"))
                .withType(pluginConfiguration.getAuthType())
                .build();
        return new RequestBuilder(getImageDownloadUrl(config), authentication, connectionWrapper)
                .withAcceptedContentType(AcceptHeaderSource.forFile(authentication, pluginConfiguration.getFileAcceptHeader()))
                .withCustomHeader(pluginConfiguration.getFileCustomHeader())
                .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
                .withTrackUnexpectedEofByteWise(pluginConfiguration.getTrackUnexpectedEofByteWise())
                .withBadUtf8Filter(false); // Here we get binary data. Assuming that patching bytes is harmful.
    }

    /**
     * Creates the directory and any missing parents only when it does not exist yet. A failure is
     * logged with its cause and rethrown as DicomWebPluginException, without the cause attached.
     */
    void createDirectory(Path dir) {
        if (!filesystem.fileExists(dir.toFile())) {
            try {
                filesystem.createDirectories(dir);
            }
            catch (Exception e) {
                LOG.error("Failed to create directory {}", CommonUtils.getDump(dir.toString()), e);
                throw new DicomWebPluginException("Failed to create directory");
            }
        }
    }

    /**
     * Best-effort cleanup: a failed delete is only logged and never thrown, because callers run it
     * right before throwing their own exception.
     */
    void removeFile(Path filePath) {
        if (filesystem.fileExists(filePath.toFile())) {
            try {
                filesystem.delete(filePath);
            } catch (Exception e) {
                LOG.error("Failed to remove file {}", CommonUtils.getDump(filePath.toString()), e);
            }
        }
    }

    Path getFilePath(Instant startTime, Path cacheDir, String studyUid, String seriesUid, String imageUid, ExtraParameters hisParams) {
        Path dicomPath = cacheDir.resolve(studyUid).resolve(seriesUid).resolve(imageUid + ".dcm");
        if (LOG.isDebugEnabled()) {
            LOG.debug("getFilePath for storageId={}, studyUid={}, seriesUid={}, imageUid={}: {}",
                      CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, imageUid, dicomPath);
        }
        // An existing file is returned as is, with no freshness check; its age is only logged.
        if (logAgeIfExists(dicomPath, startTime)) {
            return dicomPath;
        }
        LOG.debug("Not cached: {}", dicomPath);
        // Download to temporary file in cacheDir instead of getFilePath in case of partial download
        Path tmpPath;
        try {
            tmpPath = filesystem.createTempFile(cacheDir);
        }
        catch (IOException e) {
            LOG.error("Failed to create a temporary file for storageId={}, studyUid={}, seriesUid={}, imageUid={}",
                      CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, imageUid, e);
            throw new DicomWebPluginException("Failed to create a temporary file");
        }
        // The request and its response stream are closed by try-with-resources before the move
        // below, so the temp file is complete and no longer being written when it is renamed.
        try (Request request = getRequestBuilder(hisParams).buildRequest(studyUid, seriesUid, imageUid, "")) {
            try (LoggingInputStream lis = request.getSuccessResponseInputStream(true /* with logging */)) {
                lis.setReferenceDetails(startTime, CommonUtils.getDump(pluginConfiguration.getId()), imageUid, "into file " + tmpPath);
                try (OutputStream out = Files.newOutputStream(tmpPath)) {
                    IOUtils.copy(lis, out);
                }
            }
            catch (Exception e) {
                // A failure while opening the response or copying deletes the partial temp file,
                // so no truncated image is ever moved under its final name.
                LOG.error("Failed to cache file {} for storageId={}, studyUid={}, seriesUid={}, imageUid={} in {} ms",
                          tmpPath, CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, imageUid,
                          Duration.between(startTime, Instant.now()).toMillis(), e);
                removeFile(tmpPath);
                throw new DicomWebPluginException("Failed to cache a DICOM file");
            }
        }
        // The study and series directories are created only after a successful download, so a
        // failed download leaves no empty directories behind.
        createDirectory(dicomPath.getParent());
        try {
            // ATOMIC_MOVE makes the file appear under its final name in one step. REPLACE_EXISTING
            // lets the move succeed when the target already exists, for example when a concurrent
            // call cached the same image first.
            filesystem.move(tmpPath, dicomPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Renamed {} to {} for storageId={}", tmpPath, dicomPath, CommonUtils.getDump(pluginConfiguration.getId()));
            }
            return dicomPath;
        }
        catch (IOException e) {
            LOG.error("Failed to rename file {} for storageId={}, studyUid={}, seriesUid={}, imageUid={}",
                      tmpPath, CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, imageUid, e);
        }
        // Reached only when the move failed: the temp file is removed and the failure is reported
        // as an exception.
        removeFile(tmpPath);
        throw new DicomWebPluginException("Failed to rename a temporary file");
    }

    // Returns existing base cache directory, creating it or its subdirectory if necessary
    Path getCacheDirectory(String sessionSubdir) {
        // A null result means caching is off: either dicomCacheDirectory is empty or the directory
        // cannot be created. Callers branch on that null. With a session subdirectory, the result
        // is that subdirectory under the cache root.
        if (!CommonUtils.isEmpty(pluginConfiguration.getDicomCacheDirectory())) {
            Path cacheDirBase = CommonUtils.getCacheRoot(pluginConfiguration.getDicomCacheDirectory(),
                                                         pluginConfiguration.getId(),
                                                         Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache()));
            Path cacheDir = sessionSubdir == null ? cacheDirBase : cacheDirBase.resolve(sessionSubdir);
            if (sessionSubdir != null && LOG.isDebugEnabled()) {
                LOG.debug("Using session-scope cache: {}", CommonUtils.getDump(cacheDir.toString()));
            }
            if (filesystem.fileExists(cacheDir.toFile())) {
                return cacheDir;
            }
            // If mkdirs returns false, the code falls through to the warning and returns null
            // instead of throwing.
            boolean created = filesystem.mkdirs(cacheDir.toFile());
            if (created) {
                return cacheDir;
            }
            if (LOG.isWarnEnabled()) {
                LOG.warn("Cache disabled: can not create a missing directory dicomCacheDirectory={} for storageId={}",
                         CommonUtils.getDump(pluginConfiguration.getDicomCacheDirectory()),
                         CommonUtils.getDump(pluginConfiguration.getId()));
            }
        }
        return null;
    }

    // Returns whether file exists
    boolean logAgeIfExists(Path file, Instant startTime) {
        // Age is the number of seconds from the last modification to startTime. It is -1 when
        // attributes cannot be read, and negative if the file changed after startTime. The result
        // depends only on existence, so unreadable attributes still count as cached.
        if (!filesystem.fileExists(file.toFile())) {
            return false;
        }
        long fileAge;
        try {
            BasicFileAttributes attr = filesystem.getBasicAttributes(file);
            Instant modificationTime = attr.lastModifiedTime().toInstant();
            fileAge = Duration.between(modificationTime, startTime).getSeconds();
        }
        catch (IOException e) {
            LOG.warn("File exists but attributes unreadable: {}", file, e);
            fileAge = -1;
        }
        LOG.debug("Already cached: {}, age {} second(s)", file, fileAge);
        return true;
    }

    /**
     * Opens the remote response directly for the uncached path. On success the Request stays open
     * because the returned stream reads from it. It is closed here only when building or opening
     * fails, and that failure becomes DicomWebPluginException.
     */
    private InputStream getImageInputStreamFromWadoResponse(String studyUid, String seriesUid, String imageUid, ExtraParameters hisParams) {
        Instant startTime = Instant.now();
        if(LOG.isDebugEnabled()) {
            LOG.debug("Downloading DICOM file: storageId={}, studyUid={}, seriesUid={}, imageUid={}",
                      CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, imageUid);
        }
        Request request = null;
        try {
            request = getRequestBuilder(hisParams).buildRequest(studyUid, seriesUid, imageUid, "");
            LoggingInputStream lis = request.getSuccessResponseInputStream(true /* with logging */);
            lis.setReferenceDetails(startTime, CommonUtils.getDump(pluginConfiguration.getId()), imageUid, "during parsing");
            return lis;
        } catch (Exception e) {
            if (request != null) {
                request.close();
            }
            LOG.error("Failed to download DICOM file for storageId={}, studyUID={}, seriesUID={}, instanceUID={}, in {} ms",
                      CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, imageUid,
                      Duration.between(startTime, Instant.now()).toMillis(), e);
            throw new DicomWebPluginException("Failed to download a DICOM file");
        }
    }

    /**
     * Uses the session ID as the cache subdirectory only when useSessionCache is TRUE and
     * hisParams carries SESSION_ID. Otherwise it returns null, which selects the shared cache
     * root.
     */
    String getSessionSubdir(ExtraParameters hisParams) {
        return Boolean.TRUE.equals(pluginConfiguration.getUseSessionCache()) && hisParams != null && hisParams.hasParameter(ExtraParameters.Parameter.SESSION_ID)
               ? hisParams.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class)
               : null;
    }

    /**
     * Exactly one of wadoUriUrl and dicomFileUrl must be set; having both or neither throws.
     * Presence is checked on the raw settings, but the URL itself is read from the patched
     * configuration. There the custom placeholders are already substituted, while {study},
     * {series} and {image} stay in place because patching skips them.
     */
    UrlWithAction getImageDownloadUrl(PatchedConfiguration config) {
        boolean specificSetting = !CommonUtils.isEmpty(pluginConfiguration.getWadoUriUrl());
        boolean universalSetting = !CommonUtils.isEmpty(pluginConfiguration.getDicomFileUrl());
        if (specificSetting == universalSetting) {
            throw new DicomWebPluginException("Storage " + CommonUtils.getDump(pluginConfiguration.getId())
                                              + ": please configure only one of: wadoUriUrl = " + CommonUtils.getDump(pluginConfiguration.getWadoUriUrl())
                                              + ", dicomFileUrl = " + CommonUtils.getDump(pluginConfiguration.getDicomFileUrl()));
        }
        if (universalSetting) {
            return new UrlWithAction(config.getValue("dicomFileUrl"), "");
        }
        // Use the old WADO URI option because it is provided and dicomFileUrl is not
        return new UrlWithAction(new ServiceAddressBuilder()
                .withBaseUrlAndImplicitQuery(config.getValue("wadoUriUrl"))
                .withExplicitQuery("requestType=WADO&studyUID={study}&seriesUID={series}&objectUID={image}&contentType=application%2Fdicom")
                .build(),
                "");
    }

    /**
     * Overload without ExtraParameters, so no session subdirectory is used.
     */
    public Path getImagePath(String studyUid, String seriesUid, String instanceUID) {
        return getImagePath(studyUid, seriesUid, instanceUID, null);
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String instanceUid, ExtraParameters hisParams) {
        // UIDs are checked first because they become path segments and request parameters.
        checkUids(studyUid, seriesUid, instanceUid);
        Path cacheDir = getCacheDirectory(getSessionSubdir(hisParams));
        // A file path cannot be produced without a cache, so a missing cache directory is an error
        // here, unlike in getImageInputStream.
        if (cacheDir == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("getImagePath for plugin instance {} requires an existing directory in dicomCacheDirectory={}",
                          CommonUtils.getDump(pluginConfiguration.getId()),
                          CommonUtils.getDump(pluginConfiguration.getDicomCacheDirectory()));
            }
            throw new DicomWebPluginException("Setting dicomCacheDirectory does not point to an existing directory");
        }
        return getFilePath(Instant.now(), cacheDir, studyUid, seriesUid, instanceUid, hisParams);
    }

    public InputStream getImageInputStream(String studyUid, String seriesUid, String instanceUid) {
        return getImageInputStream(studyUid, seriesUid, instanceUid, null);
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String instanceUid, ExtraParameters hisParams) {
        checkUids(studyUid, seriesUid, instanceUid);
        Path cacheDir = getCacheDirectory(getSessionSubdir(hisParams));
        if (cacheDir == null) {
            // Without a cache, the remote stream is returned directly and nothing is written to
            // disk.
            return getImageInputStreamFromWadoResponse(studyUid, seriesUid, instanceUid, hisParams);
        }
        else {
            final Instant then = Instant.now();
            // With a cache, the image is downloaded or reused first and the caller reads the local
            // file. The caller owns the returned stream and must close it.
            Path filePath = getFilePath(then, cacheDir, studyUid, seriesUid, instanceUid, hisParams);
            try {
                InputStream result = filesystem.newInputStream(filePath);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("getImageInputStream for storageId={} imageUid={} finished in {} ms",
                              CommonUtils.getDump(pluginConfiguration.getId()),
                              instanceUid, Duration.between(then, Instant.now()).toMillis());
                }
                return result;
            }
            catch (IOException e) {
                LOG.error("Failed to open stream from {} for storageId={}, studyUid={}, seriesUid={}, instanceUid={}",
                          filePath, CommonUtils.getDump(pluginConfiguration.getId()), studyUid, seriesUid, instanceUid, e);
                throw new DicomWebPluginException("Failed to open stream");
            }
        }
    }

    private void checkUids(String studyUid, String seriesUid, String instanceUid) {
        // One bad UID rejects the whole call before any path or request is built.
        if (CommonUtils.isBadUid(studyUid) || CommonUtils.isBadUid(seriesUid) || CommonUtils.isBadUid(instanceUid)) {
            LOG.error("Invalid UID for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}", pluginConfiguration.getId(), studyUid, seriesUid, instanceUid);
            throw new DicomWebPluginException("Invalid UID");
        }
    }
}
