/*
 * Unchecked exception the plugin throws for cache, path-validation and C-MOVE failures, optionally
 * wrapping the underlying cause.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.exception;

public class Dcm4chee2PluginException extends RuntimeException
{
	public Dcm4chee2PluginException(final String message)
	{
		super(message);
	}

	public Dcm4chee2PluginException(final String message, final Throwable e)
	{
		super(message, e);
	}

	public Dcm4chee2PluginException(final Throwable e)
	{
		super(e);
	}
}
