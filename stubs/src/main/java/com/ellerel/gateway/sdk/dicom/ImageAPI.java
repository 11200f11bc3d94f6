/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public interface ImageAPI {

    InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters);

    /** Throws PacsGatewayMethodNotImplementedException when the image has no path: the host then streams it. */
    Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters);

    default BasicFileAttributes getImageAttributes(String studyUid, String seriesUid, String imageUid,
                                                   ExtraParameters extraParameters) throws IOException {
        return Files.readAttributes(getImagePath(studyUid, seriesUid, imageUid, extraParameters), BasicFileAttributes.class);
    }
}
