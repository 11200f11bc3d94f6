/*
 * JSON search body at study level. Level defaults to Study, Query starts as an empty
 * StudiesSearchQuery for the caller to fill, and Expand stays false unless set. Jackson writes
 * each field under the capitalized name set in its annotation.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StudiesSearchParams {
	@JsonProperty("Level")
	private String level = "Study";
	@JsonProperty("Query")
	private StudiesSearchQuery query = new StudiesSearchQuery();
	@JsonProperty("Expand")
	private boolean expand = false;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public StudiesSearchQuery getQuery() {
		return query;
	}

	public void setQuery(StudiesSearchQuery query) {
		this.query = query;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	@Override
	public String toString() {
		return "{level='" + level + '\'' + ", query=" + query + ", expand=" + expand + '}';
	}
}
