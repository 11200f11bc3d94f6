/*
 * Decides from a Content-Type value whether a body is multipart/related and, if so, wraps the
 * stream in MultipartInputStream with the full header. Any other type passes through unchanged.
 * parseHeader resets state first, so a later call replaces the earlier decision.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart.MultipartInputStream;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

public class MultipartDecoder {
    private String header;
    boolean isMultipart;

    public MultipartDecoder(String rawContentType) {
        parseHeader(rawContentType);
    }

    public void parseHeader(String raw) {
        header = "";
        isMultipart = false;
        if (raw == null) {
            return;
        }

        // A case-sensitive substring match on the raw value.
        if (raw.contains("multipart/related")) {
            isMultipart = true;
            header = raw;
        }
    }

    public LoggingInputStream decapsulate(LoggingInputStream in) {
        if (isMultipart) {
            return new MultipartInputStream(in, header);
        }
        return in;
    }
}
