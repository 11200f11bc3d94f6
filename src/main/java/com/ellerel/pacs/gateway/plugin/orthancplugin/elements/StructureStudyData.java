/*
 * Describes one study record: its ID, last-update text, study tags and the tags of the patient it
 * belongs to, each read from the JSON key in its annotation. Both tag objects start as empty
 * instances, so their getters return non-null until null is set.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class StructureStudyData {
    @JsonProperty("ID")
    private String id;
    /**
     * Kept as a raw string; no date parsing or comparison happens in this class.
     */
    @JsonProperty("LastUpdate")
    private String lastUpdate;
    @JsonProperty("MainDicomTags")
    private StudyMainDicomTags mainDicomTags = new StudyMainDicomTags();
    @JsonProperty("PatientMainDicomTags")
    private PatientMainDicomTags patientMainDicomTags = new PatientMainDicomTags();

    public String getId() {
        return CommonUtils.getString(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastUpdate() {
        return CommonUtils.getString(lastUpdate);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public StudyMainDicomTags getMainDicomTags() {
        return mainDicomTags;
    }

    public void setMainDicomTags(StudyMainDicomTags mainDicomTags) {
        this.mainDicomTags = mainDicomTags;
    }

    public PatientMainDicomTags getPatientMainDicomTags() {
        return patientMainDicomTags;
    }

    public void setPatientMainDicomTags(PatientMainDicomTags patientMainDicomTags) {
        this.patientMainDicomTags = patientMainDicomTags;
    }

    /**
     * Nested tag objects print through their own toString, and unset strings print as null.
     */
    @Override
    public String toString() {
        return '{' +
                "id='" + id + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", mainDicomTags=" + mainDicomTags +
                ", patientMainDicomTags=" + patientMainDicomTags +
                '}';
    }
}
