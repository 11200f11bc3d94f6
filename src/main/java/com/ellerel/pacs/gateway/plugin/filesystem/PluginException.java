/*
 * Unchecked exception for filesystem plugin failures, with an optional cause.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

public class PluginException extends RuntimeException {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
