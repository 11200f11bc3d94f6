/*
 * Holds one cached update time with the moment it was last set; PatientChanges evicts it once
 * createdTime is ten seconds old.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.changes;

public class TempUpdateTime {
	private long createdTime = System.currentTimeMillis();
	private long updateTime;

	public TempUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void update(long updateTime) {
		this.updateTime = updateTime;
		this.createdTime = System.currentTimeMillis();
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
