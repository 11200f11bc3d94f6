/*
 * JSON search body for a single instance. Level defaults to Instance, and Query holds the study,
 * series and SOP instance UIDs given to the constructor. Jackson writes both fields under the
 * capitalized names set in the annotations.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InstanceSearchParams {
	@JsonProperty("Level")
	private String level = "Instance";
	@JsonProperty("Query")
	private InstanceSearchQuery query = new InstanceSearchQuery();

	public InstanceSearchParams(String studyUid, String seriesUid, String instanceUid) {
		query.setStudyInstanceUID(studyUid);
		query.setSeriesInstanceUID(seriesUid);
		query.setSopInstanceUID(instanceUid);
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public InstanceSearchQuery getQuery() {
		return query;
	}

	public void setQuery(InstanceSearchQuery query) {
		this.query = query;
	}

	@Override
	public String toString() {
		return "{level='" + level + '\'' + ", query=" + query + '}';
	}
}
