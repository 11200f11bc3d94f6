/*
 * Keeps a process-wide, size-bounded cache from a study, series and instance UID triple to a
 * string value, keyed by joining the three with underscores. The public accessors are synchronized
 * on the class, so they serialise access to the shared LinkedHashMap, and once an insert pushes
 * the count over the limit the oldest inserted entry is dropped.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MappingUtil
{
	private MappingUtil()
	{
		
	}

	private static final DicomUrlMap DICOM_URL_MAPPING = new DicomUrlMap();
	
	/**
	 * Unsynchronized itself; its only caller is the synchronized public add.
	 */
	private static void add(String key, String value)
	{
		DICOM_URL_MAPPING.put(key, value);
	}
	
	public synchronized static void add(String studyUid, String seriesUid, String instanceUid, String value)
	{
		String key = getKey(studyUid, seriesUid, instanceUid);
		
		add(key, value);
	}
	
	private static String get(String key)
	{
		return DICOM_URL_MAPPING.get(key);
	}

	public synchronized static String get(String studyUid, String seriesUid, String instanceUid)
	{
		String key = getKey(studyUid, seriesUid, instanceUid);
		
		return get(key);
	}
	
	public static String getKey(String studyUid, String seriesUid, String instanceUid)
	{
		// For example "1.2", "3.4" and "5.6" give the key "1.2_3.4_5.6".
		return studyUid + "_" + seriesUid + "_" + instanceUid;
	}
	
	public synchronized static int size()
	{
		return DICOM_URL_MAPPING.size();
	}
	
	public synchronized static void clear()
	{
		DICOM_URL_MAPPING.clear();
	}
	
	public synchronized static void setMaxSize(int maxSize)
	{
		// Lowering the limit does not shrink the map at once; each later insertion evicts at most
		// one eldest entry.
		DICOM_URL_MAPPING.setMaxSize(maxSize);
	}
	
	public synchronized static int getMaxSize()
	{
		return DICOM_URL_MAPPING.getMaxSize();
	}
	
	// Insertion-ordered map that drops its oldest entries once maxSize is exceeded
	private static class DicomUrlMap extends LinkedHashMap<String, String>
	{
		/**
		 * Default limit of 250000 entries until setMaxSize changes it.
		 */
		private int maxSize = 250000;
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
		{
			// LinkedHashMap calls this after inserting a new key; returning true removes the
			// single oldest entry, and re-putting an existing key keeps its original position.
			return super.size() > maxSize;
		}
		
		public void setMaxSize(int maxSize)
		{
			this.maxSize = maxSize;
		}
		
		public int getMaxSize()
		{
			return maxSize;
		}

		@Override
		public boolean equals(Object o)
		{
			return super.equals(o);
		}

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
	}
}
