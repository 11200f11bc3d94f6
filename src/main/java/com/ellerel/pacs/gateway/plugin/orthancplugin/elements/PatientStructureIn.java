/*
 * Read-only view of a patient's birth date, ID and name.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

public interface PatientStructureIn {
    String getPatientBirthDate();

    String getPatientID();

    String getPatientName();
}
