/*
 * Maps the DICOMPatients table to a JPA entity keyed by patientID, which the study search joins on
 * study.patientID to reach patient fields.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "DICOMPatients")
public class PatientEntity {

    @Id
    @Column(name = "PatientID", nullable = false, unique = true)
    private String patientID;

    @Column(name = "PatientNam")
    private String patientName;
}
