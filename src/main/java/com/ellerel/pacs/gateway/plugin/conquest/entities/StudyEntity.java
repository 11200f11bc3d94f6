/*
 * Maps the DICOMStudies table to a JPA entity keyed by studyUID. The search query starts FROM it,
 * joins patients on patientID and series on studyUID, and orders results by studyDate then
 * studyTime, so ordering is by their String text.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "DICOMStudies")
public class StudyEntity {

    @Id
    @Column(name = "StudyInsta", nullable = false, unique = true)
    private String studyUID;

    @Column(name = "StudyID")
    private String studyID;

    @Column(name = "PatientID")
    private String patientID;

    @Column(name = "StudyDate")
    private String studyDate;

    @Column(name = "StudyTime")
    private String studyTime;

    @Column(name = "StudyDescr")
    private String studyDescription;

    @Column(name = "AccessionN")
    private String accessionNumber;

    @Column(name = "ReferPhysi")
    private String referringPhysician;
}
