/*
 * Holds one study, or one series of it when a series UID is given, with its instances, a running
 * file count, a set of session ids, a more-instances flag, an AE title and its creation time.
 * Instances and session ids sit in copy-on-write collections, so adding while another thread
 * iterates does not throw, while the counters and flags are plain fields.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * this class stores all study instances
 */
class StudyItem
{
	private final String studyUid;
	private final String seriesUid;
	private final List<InstanceItem> instances = new CopyOnWriteArrayList<>();
	private long fileCount = 0;
	
	private final Set<String> sessionIds = new CopyOnWriteArraySet<>();
	
	private boolean moreInstances;
	private String aeTitle = "";
	
	// Creation time of this item, taken from System.nanoTime():
	private final long dateTime = System.nanoTime();

	public StudyItem( String studyUid )
	{
		this.studyUid = studyUid;
		// seriesUid is the empty string here rather than null, and aeTitle keeps its empty
		// default.
		this.seriesUid = "";
	}
	
	public StudyItem( String studyUid, String seriesUid )
	{
		this.studyUid = studyUid;
		this.seriesUid = seriesUid;
	}
	
	public StudyItem( String studyUid, String seriesUid, String aeTitle, long fileCount )
	{
		this.studyUid = studyUid;
		this.seriesUid = seriesUid;
		this.aeTitle = aeTitle;
		this.fileCount = fileCount;
	}

	public String getStudyUid() {
		return studyUid;
	}

	public String getSeriesUid() {
		return seriesUid;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers that add to it change this item.
	 */
	public List<InstanceItem> getInstances() {
		return instances;
	}
	
	public void addInstance( InstanceItem instance ) {
		this.instances.add( instance );
	}

	public boolean isMoreInstances() {
		return moreInstances;
	}

	public long getFileCount() {
		return fileCount;
	}
	
	public void addFileCount( int counter ) {
		// Adds to the existing total, e.g. a count of 10 followed by addFileCount(5) gives 15.
		this.fileCount += counter;
	}

	public void setMoreInstances(boolean hasMoreInstances) {
		this.moreInstances = hasMoreInstances;
	}
	
	public Set<String> getSessionIds() {
		return sessionIds;
	}
	
	public void addSessionId( String sessionId )
	{
		// Session ids that CommonUtil.isEmpty rejects are dropped, and repeats collapse in the
		// set.
		if ( !CommonUtil.isEmpty( sessionId ) ) {
			sessionIds.add( sessionId );
		}
	}
	
	public String getAETitle() {
		return aeTitle;
	}

	public void setAETitle(String aeTitle) {
		this.aeTitle = aeTitle;
	}
	
	/**
	 * A System.nanoTime() reading, so only differences between such readings mean anything, not
	 * wall-clock time.
	 */
	public long getDateTime() {
		return dateTime;
	}

	@Override
	public String toString()
	{
		return "{" +
				"studyUid='" + studyUid + '\'' +
				", seriesUid=" + seriesUid +
				", instances=" + instances +
				", fileCount=" + fileCount +
				", sessionIds=" + sessionIds +
				", moreInstances=" + moreInstances +
				", aeTitle='" + aeTitle + '\'' +
				", dateTime=" + dateTime +
				'}';
	}
	
}// end class
