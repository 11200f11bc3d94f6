package com.ellerel.pacs.gateway.plugin.dcm4chee5.changes;

public class TempUpdateTime {
	private long createdTime = System.currentTimeMillis();
	private long updateTIme;

	public TempUpdateTime(long updateTIme) {
		this.updateTIme = updateTIme;
	}

	public void update(long updateTIme) {
		this.updateTIme = updateTIme;
		this.createdTime = System.currentTimeMillis();
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getUpdateTIme() {
		return updateTIme;
	}
}
