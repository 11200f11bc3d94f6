/*
 * Serves DICOM objects stored in AWS S3, either straight from the bucket or through a local file
 * cache. getDicom chooses the route. With no cache directory it downloads the whole object into
 * memory. Otherwise it reuses or fills a file under the cache directory, keyed by study, series
 * and instance UID. AwsS3Data turns the study UID and stored path into request data, and
 * AwsS3Helper builds the client and the GetObject request from it.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.s3;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.core.ResponseInputStream;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;

/** Support for reading DICOM files from AWS S3. */
public class AwsS3Service {
    private static final Logger LOG = LoggerFactory.getLogger(AwsS3Service.class);

    private final PluginConfiguration cfg;
    private final AwsS3Helper awsS3Helper;
    private final AwsS3Data awsS3Data;

    /** Constructor. */
    public AwsS3Service(AwsS3Helper awsS3Helper, AwsS3Data awsS3Data, PluginConfiguration cfg) {
        this.awsS3Helper = awsS3Helper;
        this.awsS3Data = awsS3Data;
        this.cfg = cfg;
    }

    /**
     * Indicates whether the provided path refers to an object in AWS S3.
     * @param path path to an image in storage.
     */
    public boolean isAmazonS3Path(String path) {
        // True only when the path starts with the configured marker immediately followed by the
        // configured separator; the path must not be null.
        return path.startsWith(cfg.getAwsS3Marker() + cfg.getAwsS3Separator());
    }

    /** Get a DICOM image identified by the specified UIDs. */
    public InputStream getDicom(String pathString, String studyUID, String seriesUID, String instanceUID) throws IOException {
        // A null or blank cache directory setting disables caching, so every call downloads from
        // S3.
        if (CommonUtil.isEmpty(cfg.getDicomCacheDirectory())) {
            return getDicomFromS3(pathString, studyUID);
        } else {
            return getDicomFromS3WithCache(pathString, studyUID, seriesUID, instanceUID);
        }
    }

    /** Get a DICOM InputStream, copying it locally in a cache if needed. */
    private InputStream getDicomFromS3WithCache(String pathString, String studyUID, String seriesUID,
            String instanceUID) throws IOException {
        Path cacheDirectory = CommonUtil.getCacheRoot(cfg.getDicomCacheDirectory(), cfg.getId(), false);
        if (!Files.exists(cacheDirectory)) {
            try {
                Files.createDirectories(cacheDirectory);
            } catch (IOException e) {
                throw new PacsOnePluginException("Failed to create cache storage directory", e);
            }
        }
        // Cache layout is root/studyUID/seriesUID/instanceUID.dcm.
        Path cacheFile = cacheDirectory.resolve(studyUID).resolve(seriesUID).resolve(instanceUID + ".dcm");
        Path cacheRoot = cacheDirectory.toAbsolutePath().normalize();
        Path normalizedCacheFile = cacheFile.toAbsolutePath().normalize();
        // The UIDs become path segments, so the normalized file must stay strictly inside the
        // root; for example, study and series UIDs of ".." climb above the root and are rejected,
        // as is a result equal to the root.
        if (!normalizedCacheFile.startsWith(cacheRoot) || normalizedCacheFile.equals(cacheRoot)) {
            throw new PacsOnePluginException("Invalid DICOM UIDs for the cache storage path");
        }
        // if a cached DICOM file exists, return an InputStream reading it.
        if (Files.exists(cacheFile)) {
            return Files.newInputStream(cacheFile);
        }

        // The download goes to a random name in the root and is moved into place only when
        // complete, so a reader never opens a partial file under the final name; the UUID also
        // keeps concurrent downloads apart.
        Path tmpDicomFile = cacheDirectory.resolve(UUID.randomUUID().toString());
        try (InputStream is = getDicomFromS3(pathString, studyUID)) {
            Files.copy(is, tmpDicomFile);
        }

        Files.createDirectories(cacheFile.getParent());
        // REPLACE_EXISTING lets a thread that finishes later overwrite a file another thread
        // already cached for the same UIDs.
        Files.move(tmpDicomFile, cacheFile, StandardCopyOption.REPLACE_EXISTING);

        return Files.newInputStream(cacheFile);
    }

    /** Get a DICOM ByteArrayInputStream directly from AWS S3. */
    private InputStream getDicomFromS3(String pathString, String studyUID) {
        long start = System.currentTimeMillis();
        // Only the study UID and stored path address the object; series and instance UIDs matter
        // only for the cache path.
        AwsS3Data.S3RequestData s3RequestData = awsS3Data.createS3RequestData(studyUID, pathString);
        try (S3Client s3Client = awsS3Helper.getS3Client(s3RequestData);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ) {
            GetObjectRequest objectRequest = awsS3Helper.createGetObjectRequest(s3RequestData);
            ResponseInputStream< GetObjectResponse > is = s3Client.getObject(objectRequest, ResponseTransformer.toInputStream());
            IOUtils.copy(is, os);
            LOG.debug("Reading object from AWS S3 duration: {} ms", (System.currentTimeMillis() - start));
            // The object is fully buffered in memory, so the returned stream stays readable after
            // try-with-resources closes the client.
            return new ByteArrayInputStream(os.toByteArray());
        } catch (Exception e) {
            // Any failure, including client creation, is wrapped in the unchecked plugin
            // exception.
            throw new PacsOnePluginException("Failed to get object from AWS S3", e);
        }
    }
}
