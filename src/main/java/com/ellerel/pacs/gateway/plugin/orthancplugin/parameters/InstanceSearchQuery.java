/*
 * Carries instance-level search criteria for Orthanc's /tools/find, which Jackson serializes under
 * DICOM keyword names. The class has setters but no getters.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "Query" of an instance-level POST /tools/find; members left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InstanceSearchQuery {
	/**
	 * JSON keys use the DICOM keywords in exact case, such as "SOPInstanceUID", which differ from
	 * the setter names.
	 */
	@JsonProperty("StudyInstanceUID")
	private String studyInstanceUID;
	@JsonProperty("SeriesInstanceUID")
	private String seriesInstanceUID;
	@JsonProperty("SOPInstanceUID")
	private String sopInstanceUID;

	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	public void setSeriesInstanceUID(String seriesInstanceUID) {
		this.seriesInstanceUID = seriesInstanceUID;
	}

	public void setSopInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	@Override
	public String toString() {
		// toString prints null for unset fields, while the JSON leaves them out.
		return "{" + "StudyInstanceUID=" + studyInstanceUID + ", " + "SeriesInstanceUID=" + seriesInstanceUID + ", " + "SOPInstanceUID=" + sopInstanceUID + '}';
	}
}
