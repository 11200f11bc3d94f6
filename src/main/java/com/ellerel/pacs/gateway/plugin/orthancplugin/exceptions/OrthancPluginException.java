/*
 * Unchecked exception the plugin code throws to wrap failures, built from a message, a cause or
 * both.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions;

public final class OrthancPluginException extends RuntimeException {
	public OrthancPluginException(String message) {
		super(message);
	}

	public OrthancPluginException(String message, Throwable cause) {
		super(message, cause);
	}

	public OrthancPluginException(Throwable cause) {
		super(cause);
	}
}
