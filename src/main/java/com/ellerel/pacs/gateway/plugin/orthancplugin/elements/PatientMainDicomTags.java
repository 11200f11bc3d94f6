/*
 * Holds a patient's name, ID and birth date, which Jackson binds to their JSON keys, and exposes
 * them through PatientStructureIn. Each getter passes its field through CommonUtils.getString.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class PatientMainDicomTags implements PatientStructureIn {
    @JsonProperty("PatientBirthDate")
    private String patientBirthDate;
    /**
     * Read by getPatientID but written by setPatientId, whose name uses different casing; both
     * refer to this one field.
     */
    @JsonProperty("PatientID")
    private String patientID;
    @JsonProperty("PatientName")
    private String patientName;

    @Override
    public String getPatientBirthDate() {
        return CommonUtils.getString(patientBirthDate);
    }

    public void setPatientBirthDate(String patientBirthDate) {
        this.patientBirthDate = patientBirthDate;
    }

    @Override
    public String getPatientID() {
        return CommonUtils.getString(patientID);
    }

    public void setPatientId(String patientId) {
        this.patientID = patientId;
    }

    @Override
    public String getPatientName() {
        return CommonUtils.getString(patientName);
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Prints raw fields, so an unset value shows as null.
     */
    @Override
    public String toString() {
        return '{' +
                "patientBirthDate='" + patientBirthDate + '\'' +
                ", patientID='" + patientID + '\'' +
                ", patientName='" + patientName + '\'' +
                '}';
    }
}
