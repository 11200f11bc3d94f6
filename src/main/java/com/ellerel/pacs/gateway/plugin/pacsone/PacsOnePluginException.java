/*
 * Unchecked exception the plugin throws, for example when PluginConfiguration finds a required
 * parameter missing.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

public class PacsOnePluginException extends RuntimeException {

    public PacsOnePluginException(String message) {
        super(message);
    }

    public PacsOnePluginException(String message, Throwable cause) {
        super(message, cause);
    }

}
