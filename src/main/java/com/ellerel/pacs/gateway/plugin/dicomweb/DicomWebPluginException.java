/*
 * Unchecked, so methods may throw it without declaring it; the constructors take a message, a
 * cause, or both.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

/**
 * Exceptions that are related to Dicomweb plugin operations.
 */
public class DicomWebPluginException extends RuntimeException {
    public DicomWebPluginException(String message) {
        super(message);
    }

    public DicomWebPluginException(Throwable cause) {
        super(cause);
    }

    public DicomWebPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
