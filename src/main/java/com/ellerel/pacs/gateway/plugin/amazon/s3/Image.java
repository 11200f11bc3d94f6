/*
 * Serves DICOM instance files for one plugin configuration. The constructor wires a DicomService
 * from a DicomClient, a DicomCache over the configured cache directory, and a
 * StudyStructureService on the configured URL. Both interface methods go through getPath. getPath
 * rejects bad UIDs, then asks the service for a local file path. getImageInputStream also opens
 * that file for reading.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomCache;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.dicom.DicomService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.structure.StudyStructureClient;
import com.ellerel.pacs.gateway.plugin.amazon.s3.structure.StudyStructureService;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Image.class);

    private final PluginConfiguration pluginConfiguration;
    /**
     * Built once per Image; ImageApi keeps one Image per configuration id, so these collaborators
     * live as long as that cache entry.
     */
    private final DicomService dicomService;

    public Image(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
        dicomService = new DicomService(
                new DicomClient(pluginConfiguration),
                new DicomCache(pluginConfiguration.getDicomCacheDirectory()),
                new StudyStructureService(new StudyStructureClient(pluginConfiguration.getStudyStructureServiceUrl()))
        );
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        try {
            // The caller owns the returned stream and must close it. Exceptions thrown by getPath
            // pass through unwrapped.
            return Files.newInputStream(getPath(studyUid, seriesUid, imageUid));
        } catch (IOException e) {
            // Only an IOException from opening the file is logged with the storage id and request
            // context, then wrapped in the unchecked AmazonS3PluginException.
            LOG.error("Failed to read file content. storageId: {}, studyUID: {}, seriesUID: {}, instanceUID: {}, extraParams: {}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters));
            throw new AmazonS3PluginException("Failed to read SOP instance file content", e);
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return getPath(studyUid, seriesUid, imageUid);
    }

    public Path getPath(String studyUid, String seriesUid, String imageUid) {
        long start = System.currentTimeMillis();
        // Validation happens before the DICOM service is touched, so a bad UID never triggers a
        // fetch or cache write.
        if (DataUtil.isBadUid(studyUid) || DataUtil.isBadUid(seriesUid) || DataUtil.isBadUid(imageUid)) {
            LOG.error("Invalid UID for storageID: {}, studyUid: {}, seriesUid: {}, imageUid: {}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
            throw new AmazonS3PluginException("Invalid UID");
        }
        Path path = dicomService.getDicomPath(studyUid, seriesUid, imageUid);
        // The duration covers validation plus the service call. getFileSize is evaluated even when
        // debug logging is off, because log arguments are computed before the call.
        LOG.debug("Get DICOM. Size: {} bytes. Duration: {} ms", DataUtil.getFileSize(path), System.currentTimeMillis() - start);
        return path;
    }

}
