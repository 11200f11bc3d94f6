/*
 * Static helpers for normalising raw values: checking UIDs, collecting set extra parameters,
 * converting database values to strings, reformatting eight-character dates and reading file
 * sizes.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class DataUtil
{
	private DataUtil()
	{
		
	}
	
	public static boolean isBadUid(String uid)
	{
		return uid == null || uid.trim().isEmpty() || "-1".equals(uid);
	}
	
	public static Map<String, Object> extraParamsToReadableMap(ExtraParameters extraParameters)
	{
		Map<String, Object> result = new HashMap<>();
		
		if(extraParameters != null && !extraParameters.isEmpty())
		{
			// Every enum constant is checked, so the map holds only parameters with non-null
			// values, keyed by constant name; null or empty input gives an empty map.
			for (ExtraParameters.Parameter item : ExtraParameters.Parameter.values())
			{
				Object value = extraParameters.getParameter(item);
				
				if(value != null)
				{
					result.put(item.name(), value);
				}
			}
		}
		
		return result;
	}
	
	public static String convertDate(Object date)
	{
		String tmpDate = convertDbValueNoLeadingTrailingSpaces(date);
		
		// Only an eight-character value is reformatted, e.g. "12345678" becomes "1234-56-78"; any
		// other length, including empty, gives "".
		return (tmpDate.length() == 8) ? tmpDate.substring(0,4) + "-" + tmpDate.substring(4,6) + "-" + tmpDate.substring(6,8) : "";
	}
	
	public static String convertDbValueNoLeadingTrailingSpaces(Object value)
	{
		return convertDbValue(value).trim();
	}
	
	public static String convertDbValue(Object value)
	{
		// Null or "*" (ignoring surrounding spaces) maps to ""; any other value keeps its spaces.
		return value == null || value.toString().trim().equals("*") ? "" : value.toString();
	}
	
    public static long getFileSize(Path filePath)
	{
		try
		{
			return Files.size(filePath);
		}
		catch(IOException e)
		{
			// Unreadable or missing files report -1 instead of throwing.
			return -1;
		}
	}
}
