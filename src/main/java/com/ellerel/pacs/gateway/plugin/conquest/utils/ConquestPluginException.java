/*
 * Unchecked plugin error, thrown for an invalid date or an unsupported database URL.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

public class ConquestPluginException extends RuntimeException {

	public ConquestPluginException(String message) {
		super(message);
	}

	public ConquestPluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
