/*
 * Holds one cached update time and the moment it was last set; PatientChanges evicts entries by
 * that moment, and update refreshes it.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.changes;

public class TempUpdateTime
{
	private long createdTime;
	private long updateTime;

	public TempUpdateTime(final long updateTime)
	{
		this.createdTime = System.currentTimeMillis();
		this.updateTime = updateTime;
	}


	public long getCreatedTime()
	{
		return createdTime;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}


	public void update(final long updateTime)
	{
		this.updateTime = updateTime;
		this.createdTime = System.currentTimeMillis();
	}
}
