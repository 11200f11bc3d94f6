package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

/**
 * An exception that occurs during Authentication processing.
 *
 */
public class DicomWebPluginAuthenticationException extends DicomWebPluginException {

    /**
     * Wraps an authentication-time failure with its cause; handlers catching
     * DicomWebPluginException also catch this subtype.
     */
    public DicomWebPluginAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
