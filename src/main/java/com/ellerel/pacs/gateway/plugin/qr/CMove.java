/*
 * Resolves a DICOM instance to a file in a local cache directory and returns it as a path or an
 * opened stream, fetching it from the remote PACS when it is absent. Every request goes through
 * getPath. getPath validates the UIDs and, if a restriction list is given, checks the patient with
 * an image-level query. It then builds the cache path and, when the file is missing, asks the
 * shared Cache to retrieve it and polls until the file appears, Cache reports a study error, or
 * the timeout passes. getStream wraps this with a bounded retry on opening the file.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs c-move and provides file path or stream of received file
 * [sessionId]/StudyInstanceUID/SeriesInstanceUID/SOPInstanceUID.dcm
 */
public class CMove extends CBasic implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);
    public static final String FAILED_TO_GET_FILE = "Failed to get file";
    /**
     * Tag attributes for the four identifying tags, resolved once against the configuration;
     * checkAllowStudy takes its query tag numbers from here.
     */
    private final Map<Tags, TagAttribute> fields;

    public CMove(PluginConfiguration cfg) {
        super(cfg);
        setLogger();
        fields = AttributeResolver.fieldTagsToAttributes(Arrays.asList(
                Tags.STUDY_INSTANCE_UID,
                Tags.SERIES_INSTANCE_UID,
                Tags.SOP_INSTANCE_UID,
                Tags.PATIENT_ID
        ), cfg);
    }

    /**
     * Get image path for downloading.
     *
     * @param studyUID         from API
     * @param seriesUID        from API
     * @param imageUID         from API
     * @param extraParameters  it contains configuration overrides and restrictions for patients
     * @return Path in file system for downloading
     */
    @Override
    public Path getImagePath(String studyUID, String seriesUID, String imageUID, ExtraParameters extraParameters) {
        // Patient restrictions and the session id both come from extraParameters; a non-empty
        // restriction list triggers the query in checkAllowStudy.
        return getPath(studyUID, seriesUID, imageUID, getRestrictedPatientIds(extraParameters),
                getSessionId(extraParameters));
    }

    public Path getImagePath(String studyUID, String seriesUID, String imageUID) {
        // The empty list skips the patient check, and resolving an empty session id leaves the
        // path unchanged, so a session cache puts the file directly under the cache root.
        return getPath(studyUID, seriesUID, imageUID, new ArrayList<>(), "");
    }

    /**
     * Get image stream for downloading.
     *
     * @param studyUID         from API
     * @param seriesUID        from API
     * @param imageUID         from API
     * @param extraParameters  it contains configuration overrides and restrictions for patients
     * @return InputStream for downloading
     */
    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String imageUID,
                                           ExtraParameters extraParameters) {
        return getStream(studyUID, seriesUID, imageUID, getRestrictedPatientIds(extraParameters),
                getSessionId(extraParameters));
    }

    public InputStream getImageInputStream(String studyUID, String seriesUID, String imageUID) {
        return getStream(studyUID, seriesUID, imageUID, new ArrayList<>(), "");
    }

    /**
     * getPath may block for the whole retrieval timeout before opening starts; the caller owns the
     * returned stream and must close it.
     */
    public InputStream getStream(String studyUID, String seriesUID, String imageUID, List<String> patientIds,
                                 String sessionId) {
        Path path = getPath(studyUID, seriesUID, imageUID, patientIds, sessionId);
        try {
            // Any open failure counts as one attempt; with a retryDelay of 500 ms, ten failures
            // cost ten sleeps, about five seconds, before the exception.
            for (int i = 0; i < 10; i++) {
                InputStream stream = getInputStream(path);
                if (stream != null) {
                    return stream;
                }
                Thread.sleep(cfg.getRetryDelay());
            }
        } catch (InterruptedException ie) {
            // Restore interrupted state...
            Thread.currentThread().interrupt();
            // After an interrupt the flag is restored and the loop is left, so control reaches the
            // same failure exception as ten failed attempts.
            LOG.trace("Interrupted getStream for file: {}", path, ie);
        }
        LOG.error("Failed to open stream for file: {}", path);
        throw new QRPluginException(FAILED_TO_GET_FILE);
    }

    /**
     * Returns null instead of throwing so getStream treats every error alike as a retryable
     * attempt.
     */
    private InputStream getInputStream(Path path) {
        try {
            return new FileInputStream(path.toFile());
        } catch (Exception e) {
            LOG.trace("Failed to open stream for file: {}", path, e);
            return null;
        }
    }

    public static Path getCacheDirectory(String id, String cacheDirectory) {
        Path directory = null;
        if (cacheDirectory.startsWith("file:///")) {
            try {
                directory = Paths.get(new URL(cacheDirectory).toURI());
            } catch (MalformedURLException | URISyntaxException e) {
                LOG.error("Failed to form path for cacheDir={} of plugin instance {}",
                        cacheDirectory, id, e);
            }
        }

        if (directory == null) {
            LOG.info("Consider using file:/// format in cacheDir={} of plugin instance {}",
                    cacheDirectory, id);
            directory = Paths.get(cacheDirectory);
        }

        return directory;
    }

    /**
     * Fails at once on bad UIDs or a denied restriction, rethrows a study error recorded by Cache,
     * and otherwise gives up after cfg.getTimeout() milliseconds.
     */
    public Path getPath(String studyUID, String seriesUID, String instanceUID, List<String> patientIds, String sessionId) {
        checkAvailableStudy(studyUID, seriesUID, instanceUID, patientIds);
        Path path = getCacheDirectory(cfg.getId(), cfg.getCacheDir());
        // A null flag counts as off. With it on, session abc gets cache/abc/1.2/1.2.3/1.2.3.4.dcm;
        // otherwise all sessions share cache/1.2/1.2.3/1.2.3.4.dcm.
        if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            path = path.resolve(sessionId);
        }
        path = path.resolve(studyUID)
                .resolve(seriesUID)
                .resolve(instanceUID + ".dcm")
                .toAbsolutePath();
        // A cached file is returned without contacting the PACS; this check tests only existence,
        // while the loop below also requires readability.
        if (path.toFile().exists()) {
            LOG.debug("Found file: {}", path);
            return path;
        }
        try {
            LOG.debug("File not found path: {}", path);
            // Completion is detected by the polling below, not by this call returning; the session
            // id is passed so the file lands in the same subtree built above.
            Cache.getInstance(cfg).moveSeries(studyUID, seriesUID, instanceUID, sessionId);

            // A non-positive timeout becomes Integer.MAX_VALUE ms, about 24.8 days, so the wait
            // ends in practice only on arrival or a recorded error.
            long finish = CommonUtil.getEndTime(cfg.getTimeout());
            // As a do-while, the file and error checks run at least once even if the deadline has
            // already passed.
            do {
                if (path.toFile().exists() && Files.isReadable(path)) {
                    return path;
                }
                // Checked every round so a failed retrieval for the study ends the wait early
                // instead of running to the deadline.
                Optional<RuntimeException> errorException = Cache.getStudyError(studyUID);
                if (errorException.isPresent()) {
                    throw errorException.get();
                }
                Thread.sleep(cfg.getRetryDelay());
            } while (finish > System.currentTimeMillis());
        } catch (InterruptedException ie) {
            LOG.error("Interrupted to get file: {}, config:{}", path, cfg);
            Thread.currentThread().interrupt();
            throw new QRPluginException("Interrupted to get file", ie);
        }
        LOG.error("PACS query timed out for file: {}, config:{}", path, cfg);
        throw new QRPluginException("PACS query timed out");
    }

    /**
     * The UID check applies to every request; the PACS query runs only when restrictions are
     * supplied, so an empty list means no patient filtering.
     */
    private void checkAvailableStudy(String studyUID, String seriesUID, String imageUID, List<String> patientIds) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Check study, series, instance for storageID: {} by study UID: {}, series UID: {}, " +
                    "instance UID: {}, RESTRICTIONS_PATIENTS:{}", cfg.getId(), studyUID, seriesUID, imageUID,
                    patientIds);
        }
        if (isBadUid(studyUID) || isBadUid(seriesUID) || isBadUid(imageUID)) {
            LOG.error("Invalid UID to check study, series, instance for storageID: {} by study UID: {}, " +
                            "series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}", cfg.getId(), studyUID,
                            seriesUID, imageUID, patientIds);
            throw new QRPluginException("Invalid UID");
        }
        if (!patientIds.isEmpty()) {
            checkAllowStudy(studyUID, seriesUID, imageUID, patientIds);
        }
    }

    /**
     * Queries at image level with all three UIDs as matching keys. Access is granted only when the
     * first returned item echoes the same three UIDs and allowStudy accepts its patient id.
     */
    private void checkAllowStudy(String studyUID, String seriesUID, String imageUID, List<String> patientIds) {
        int studyInstanceUidTag = AttributeResolver.getValueTag(fields, Tags.STUDY_INSTANCE_UID);
        int seriesInstanceUidTag = AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID);
        int sopInstanceUidTag = AttributeResolver.getValueTag(fields, Tags.SOP_INSTANCE_UID);
        int patientIdTag = AttributeResolver.getValueTag(fields, Tags.PATIENT_ID);

        Map<Integer, Object> matchingKeys = new HashMap<>(3);
        matchingKeys.put(studyInstanceUidTag, studyUID);
        matchingKeys.put(seriesInstanceUidTag, seriesUID);
        matchingKeys.put(sopInstanceUidTag, imageUID);
        Set<Integer> returnKeys = new HashSet<>(4);
        returnKeys.add(patientIdTag);
        returnKeys.add(studyInstanceUidTag);
        returnKeys.add(seriesInstanceUidTag);
        returnKeys.add(sopInstanceUidTag);

        List<DicomObject> items = makeDcm4CheQR(DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);
        // An unknown instance fails with the same FAILED_TO_GET_FILE message as a denied patient.
        if (items.isEmpty()) {
            LOG.error("Failed to find storageID:{}, study UID:{}, series UID:{}, instance UID:{}, " +
                    "RESTRICTIONS_PATIENTS:{}", cfg.getId(), studyUID, seriesUID, imageUID, patientIds);
            throw new QRPluginException(FAILED_TO_GET_FILE);
        }
        DicomObject item = items.get(0);
        // Missing attributes read as empty strings, so an item lacking them fails the comparisons
        // unless the requested value is empty too.
        String patientId = item.getString(patientIdTag, "");
        boolean allow = studyUID.equals(item.getString(studyInstanceUidTag, "")) &&
                seriesUID.equals(item.getString(seriesInstanceUidTag, "")) &&
                imageUID.equals(item.getString(sopInstanceUidTag, "")) &&
                allowStudy(patientIds, patientId);
        if (!allow) {
            LOG.error("Do not have permission to access SOP instance for storageID:{}, patient ID:{}, study UID:{}, " +
                    "series UID:{}, instance UID:{}, RESTRICTIONS_PATIENTS:{}", cfg.getId(), patientId, studyUID,
                    seriesUID, imageUID, patientIds);
            throw new QRPluginException(FAILED_TO_GET_FILE);
        }
    }

}
