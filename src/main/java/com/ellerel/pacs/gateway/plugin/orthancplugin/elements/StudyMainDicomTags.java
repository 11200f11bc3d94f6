/*
 * Holds a study's instance UID, accession number, study ID, referring physician, date, time and
 * description. Jackson binds each to its JSON key, and StudyStructureIn serves them read-only.
 * Getters return the field through CommonUtils.getString, and setters store their argument
 * unchanged. StructureStudyData keeps one as its main tags, starting from an empty instance.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class StudyMainDicomTags implements StudyStructureIn {
    /**
     * The seven string fields match the seven StudyStructureIn getters one to one.
     */
    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;
    @JsonProperty("AccessionNumber")
    private String accessionNumber;
    @JsonProperty("StudyID")
    private String studyID;
    /**
     * The referring physician name is a single string; it is not split into name parts here.
     */
    @JsonProperty("ReferringPhysicianName")
    private String referringPhysicianName;
    /**
     * Date and time are separate strings; no parsing, joining or format check happens in this
     * class.
     */
    @JsonProperty("StudyDate")
    private String studyDate;
    @JsonProperty("StudyTime")
    private String studyTime;
    @JsonProperty("StudyDescription")
    private String studyDescription;

    @Override
    public String getStudyInstanceUID() {
        return CommonUtils.getString(studyInstanceUID);
    }

    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    @Override
    public String getAccessionNumber() {
        return CommonUtils.getString(accessionNumber);
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public String getStudyID() {
        return CommonUtils.getString(studyID);
    }

    public void setStudyID(String studyID) {
        this.studyID = studyID;
    }

    @Override
    public String getReferringPhysicianName() {
        return CommonUtils.getString(referringPhysicianName);
    }

    public void setReferringPhysicianName(String referringPhysicianName) {
        this.referringPhysicianName = referringPhysicianName;
    }

    /**
     * The result comes from CommonUtils.getString, not a date type, so any date parsing is left to
     * callers.
     */
    @Override
    public String getStudyDate() {
        return CommonUtils.getString(studyDate);
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    @Override
    public String getStudyTime() {
        return CommonUtils.getString(studyTime);
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    @Override
    public String getStudyDescription() {
        return CommonUtils.getString(studyDescription);
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    /**
     * Prints raw fields in declaration order, so an unset value appears as null.
     */
    @Override
    public String toString() {
        return '{' + "studyInstanceUID='" + studyInstanceUID + '\'' +
                ", accessionNumber='" + accessionNumber + '\'' +
                ", studyID='" + studyID + '\'' +
                ", referringPhysicianName='" + referringPhysicianName + '\'' +
                ", studyDate='" + studyDate + '\'' +
                ", studyTime='" + studyTime + '\'' +
                ", studyDescription='" + studyDescription + '\'' +
                '}';
    }
}
