package com.ellerel.pacs.gateway.plugin.dcm4chee2.changes;

public class TempUpdateTime
{
	private long createdTime;
	private long updateTIme;

	public TempUpdateTime(final long updateTIme)
	{
		this.createdTime = System.currentTimeMillis();
		this.updateTIme = updateTIme;
	}


	public long getCreatedTime()
	{
		return createdTime;
	}

	public long getUpdateTIme()
	{
		return updateTIme;
	}


	public void update(final long updateTIme)
	{
		this.updateTIme = updateTIme;
		this.createdTime = System.currentTimeMillis();
	}
}
