/*
 * Carries one instance's patient, study, series and instance values in a single flat object, and
 * Jackson binds each field to the JSON key in its annotation. It implements the patient, study,
 * series and instance interfaces, so the same object can be handed to code that expects any one of
 * those levels. The SOP instance UID, instance number, transfer syntax and frame count come from
 * InstanceCommonData rather than being declared here. Every getter returns its field through
 * CommonUtils.getString, and every setter stores its argument unchanged.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

/**
 * Final, so no subclass can add fields or override these getters.
 */
public final class InstanceSimplify extends InstanceCommonData
        implements SeriesStructureIn, StudyStructureIn, PatientStructureIn, InstanceStructureIn {
    /**
     * Patient-level fields; these three satisfy PatientStructureIn.
     */
    @JsonProperty("PatientName")
    private String patientName;
    @JsonProperty("PatientID")
    private String patientID;
    @JsonProperty("PatientBirthDate")
    private String patientBirthDate;
    /**
     * Study-level fields; together with AccessionNumber, ReferringPhysicianName and StudyID below,
     * they satisfy StudyStructureIn.
     */
    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;
    @JsonProperty("StudyDate")
    private String studyDate;
    @JsonProperty("StudyTime")
    private String studyTime;
    @JsonProperty("StudyDescription")
    private String studyDescription;
    /**
     * Series-level fields; Modality below completes SeriesStructureIn.
     */
    @JsonProperty("SeriesInstanceUID")
    private String seriesInstanceUID;
    @JsonProperty("SeriesNumber")
    private String seriesNumber;
    @JsonProperty("SeriesDescription")
    private String seriesDescription;
    /**
     * Bound to the key SOPClassUID, which is spelled differently from the SopClassUid key that
     * InstanceInfoData reads. JSON written for one class therefore does not fill this field in the
     * other.
     */
    @JsonProperty("SOPClassUID")
    private String sopClassUID;
    /**
     * Declared after the SOP class UID but serves SeriesStructureIn; the three fields after it
     * serve StudyStructureIn.
     */
    @JsonProperty("Modality")
    private String modality;
    @JsonProperty("AccessionNumber")
    private String accessionNumber;
    @JsonProperty("ReferringPhysicianName")
    private String referringPhysicianName;
    @JsonProperty("StudyID")
    private String studyID;

    /**
     * Satisfies PatientStructureIn. The same object also answers the study, series and instance
     * getters, so the patient values travel with each instance record.
     */
    @Override
    public String getPatientName() {
        return CommonUtils.getString(patientName);
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @Override
    public String getPatientID() {
        return CommonUtils.getString(patientID);
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    @Override
    public String getPatientBirthDate() {
        return CommonUtils.getString(patientBirthDate);
    }

    public void setPatientBirthDate(String patientBirthDate) {
        this.patientBirthDate = patientBirthDate;
    }

    @Override
    public String getStudyInstanceUID() {
        return CommonUtils.getString(studyInstanceUID);
    }

    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    @Override
    public String getStudyTime() {
        return CommonUtils.getString(studyTime);
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    @Override
    public String getStudyDate() {
        return CommonUtils.getString(studyDate);
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    @Override
    public String getStudyDescription() {
        return CommonUtils.getString(studyDescription);
    }

    /**
     * These series getters, together with getModality, satisfy SeriesStructureIn.
     */
    @Override
    public String getSeriesInstanceUID() {
        return CommonUtils.getString(seriesInstanceUID);
    }

    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    @Override
    public String getSeriesNumber() {
        return CommonUtils.getString(seriesNumber);
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    @Override
    public String getSeriesDescription() {
        return CommonUtils.getString(seriesDescription);
    }

    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }

    /**
     * Overrides the InstanceStructureIn getter with this class's own field, since
     * InstanceCommonData has no SOP class UID to inherit.
     */
    @Override
    public String getSopClassUID() {
        return CommonUtils.getString(sopClassUID);
    }

    public void setSopClassUID(String sopClassUID) {
        this.sopClassUID = sopClassUID;
    }

    @Override
    public String getModality() {
        return CommonUtils.getString(modality);
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    @Override
    public String getAccessionNumber() {
        return CommonUtils.getString(accessionNumber);
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public String getReferringPhysicianName() {
        return CommonUtils.getString(referringPhysicianName);
    }

    public void setReferringPhysicianName(String referringPhysicianName) {
        this.referringPhysicianName = referringPhysicianName;
    }

    @Override
    public String getStudyID() {
        return CommonUtils.getString(studyID);
    }

    public void setStudyID(String studyID) {
        this.studyID = studyID;
    }

    /**
     * Builds the text from raw fields, so unset values print as null. The inherited instance
     * values are inserted through super.toString() between the SOP class UID and the modality.
     */
    @Override
    public String toString() {
        return '{' +
                "patientName='" + patientName + '\'' +
                ", patientID='" + patientID + '\'' +
                ", patientBirthDate='" + patientBirthDate + '\'' +
                ", studyInstanceUID='" + studyInstanceUID + '\'' +
                ", studyDate='" + studyDate + '\'' +
                ", studyTime='" + studyTime + '\'' +
                ", studyDescription='" + studyDescription + '\'' +
                ", seriesInstanceUID='" + seriesInstanceUID + '\'' +
                ", seriesNumber='" + seriesNumber + '\'' +
                ", seriesDescription='" + seriesDescription + '\'' +
                ", sopClassUID='" + sopClassUID + '\'' +
                super.toString() +
                ", modality='" + modality + '\'' +
                ", accessionNumber='" + accessionNumber + '\'' +
                ", referringPhysicianName='" + referringPhysicianName + '\'' +
                ", studyID='" + studyID + '\'' +
                '}';
    }
}
