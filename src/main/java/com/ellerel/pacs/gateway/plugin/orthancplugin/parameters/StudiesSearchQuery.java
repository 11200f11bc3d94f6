/*
 * Holds study-level search criteria that Jackson serializes into the Query object of an Orthanc
 * find request. Each field is sent under its DICOM keyword. The class offers setters and toString
 * but no getters.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "Query" of a study-level POST /tools/find; members left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StudiesSearchQuery {
	@JsonProperty("StudyInstanceUID")
	private String studyInstanceUID;
	/**
	 * The date is passed through as text with no format check, so any range syntax is whatever the
	 * caller sets.
	 */
	@JsonProperty("StudyDate")
	private String studyDate;
	/**
	 * Patient id and name are sent as given; any wildcard matching is left to the server.
	 */
	@JsonProperty("PatientID")
	private String patientID;
	@JsonProperty("PatientName")
	private String patientName;
	@JsonProperty("AccessionNumber")
	private String accessionNumber;
	@JsonProperty("StudyDescription")
	private String studyDescription;
	/**
	 * The modality field goes out under the key ModalitiesInStudy, so setModality("CT") gives
	 * {"ModalitiesInStudy":"CT"}.
	 */
	@JsonProperty("ModalitiesInStudy")
	private String modality;

	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	public void setStudyDate(String studyDate) {
		this.studyDate = studyDate;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public void setStudyDescription(String studyDescription) {
		this.studyDescription = studyDescription;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	@Override
	public String toString() {
		// toString uses the same keys as the JSON, but prints null for unset fields that the JSON
		// leaves out.
		return "{" + "StudyInstanceUID=" + studyInstanceUID + ", " + "StudyDate=" + studyDate + ", " + "PatientID=" + patientID + ", " + "PatientName=" + patientName + ", " + "AccessionNumber=" + accessionNumber + ", " + "StudyDescription=" + studyDescription + ", " + "ModalitiesInStudy=" + modality + '}';
	}
}
