/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.non.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.InputStream;

public interface DocumentAPI {

    String getContentType(String id, ExtraParameters extraParameters);

    InputStream getDocumentInputStream(String id, ExtraParameters extraParameters);

    Thumbnail getDocumentThumbnail(String id, ExtraParameters extraParameters);

    class Thumbnail {
        private final InputStream content;
        private final String contentType;

        public Thumbnail(InputStream content, String contentType) {
            this.content = content;
            this.contentType = contentType;
        }

        public InputStream getContent() {
            return content;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
