/*
 * Holds one study's transfer state: its UID, the session ids waiting for its files, and a one-shot
 * flag that lets exactly one caller start the transfer.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.qr;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class StudyItem
{
	private final String studyUid;
	private boolean newItem = true;
	/**
	 * Copy-on-write so sessions can be added and removed while the finished transfer iterates
	 * them.
	 */
	private final Set<String> sessionIds = new CopyOnWriteArraySet<>();

	public StudyItem(final String studyUid)
	{
		this.studyUid = studyUid;
	}

	public String getStudyUid()
	{
		return studyUid;
	}

	public synchronized boolean setNewUsedItem()
	{
		final boolean isNew = newItem;
		newItem = false;
		return isNew;
	}

	public Set<String> getSessionIds()
	{
		return sessionIds;
	}

	public void addSessionId(final String sessionId)
	{
		if (!DataUtil.isEmpty(sessionId))
			sessionIds.add(sessionId);
	}
}
