/*
 * Holds the fixed message texts passed to Dcm4chee2PluginException, such as the text raised when a
 * cache path component escapes its parent.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.exception;

public class Message
{
	public static final String INVALID_UID = "Invalid UID";
	public static final String OBJECTS_NOT_FOUND = "Objects not found";
	public static final String SOP_INSTANCE_NOT_FOUND = "SOP instance not found";
	public static final String SOP_INSTANCE_FILE_NOT_FOUND = "SOP instance file not found";
	public static final String DAO_EXCEPTION = "DAO exception";
	public static final String FAILED_TO_READ_FILE_CONTENT = "Failed to read SOP instance file content";

	/**
	 * Private so the constants holder is never instantiated.
	 */
	private Message()
	{
	}
}
