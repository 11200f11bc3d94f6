/*
 * Resolves a DICOM image, identified by its study, series and instance UIDs, to a file on disk and
 * returns an open stream, the path, or the file's basic attributes. Each public method runs the
 * same steps: reject bad UIDs, combine the three UIDs into a ComposedImageUid key, and look that
 * key up in the shared FilePathByUidCache singleton. Nothing here adds entries to that cache, so a
 * lookup succeeds only for keys already present. A miss, like an I/O failure, is logged and thrown
 * as PluginException.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.filesystem.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports retrieval of already parsed DICOM files.
 */
public class FileSystemImageAPI implements ImageAPI {
    private static final Logger log = LoggerFactory.getLogger(FileSystemImageAPI.class);

    /**
     * The stream is opened anew on each call and belongs to the caller, who must close it to
     * release the file handle.
     */
    @Override
    public InputStream getImageInputStream(String studyId, String seriesId, String imageId,
                                           ExtraParameters extraParameters) {
        validateUids(studyId, seriesId, imageId);

        ComposedImageUid composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        // getIfPresent yields null on a miss, and requireNotNull turns that into a PluginException
        // before any file access is tried.
        Path image = requireNotNull(FilePathByUidCache.getInstance().getIfPresent(composedImageUid), composedImageUid);

        try {
            return Files.newInputStream(image);

        } catch (IOException e) {
            log.error("Failed to read DICOM file content for {}", composedImageUid);
            throw new PluginException("Failed to read DICOM file content", e);
        }
    }

    @Override
    public Path getImagePath(String studyId, String seriesId, String imageId, ExtraParameters extraParameters) {
        validateUids(studyId, seriesId, imageId);

        ComposedImageUid composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);

        return requireNotNull(FilePathByUidCache.getInstance().getIfPresent(composedImageUid), composedImageUid);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String studyId, String seriesId, String imageId,
                                                  ExtraParameters extraParameters) {
        validateUids(studyId, seriesId, imageId);

        ComposedImageUid composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        Path imagePath = requireNotNull(FilePathByUidCache.getInstance().getIfPresent(composedImageUid), composedImageUid);

        try {
            // Attributes are read from the file at call time, so a file removed after it was
            // cached fails here with an IOException.
            return Files.readAttributes(imagePath, BasicFileAttributes.class);

        } catch (IOException e) {
            log.error("Failed to read DICOM file attributes for {}", composedImageUid);
            throw new PluginException("Failed to read DICOM file attributes", e);
        }
    }

    private static void validateUids(String studyUid, String seriesUid, String imageUid) {
        if (CommonUtil.isBadUid(studyUid) || CommonUtil.isBadUid(seriesUid) || CommonUtil.isBadUid(imageUid)) {
            log.error("Invalid UID in studyUID:{}, seriesUID:{}, instanceUID:{}", studyUid, seriesUid, imageUid);
            throw new PluginException("Invalid UID");
        }
    }

    private Path requireNotNull(Path path, ComposedImageUid uidsForLog) {
        if (path == null) {
            log.error("The DICOM file has not been parsed yet: {}", uidsForLog);
            throw new PluginException("The DICOM file has not been parsed yet");
        }

        return path;
    }
}
