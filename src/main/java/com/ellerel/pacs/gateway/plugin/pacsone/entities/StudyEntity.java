/*
 * Holds the study-table columns shared by two entity subclasses, which differ only in the Java
 * type used for studydate.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import org.hibernate.type.NumericBooleanConverter;

@MappedSuperclass
public class StudyEntity {

    @Id
    @Column(name = "uuid", unique = true, nullable = false)
    private String studyUID;

    @Column(name = "id")
    private String studyID;

    @Column(name = "studytime")
    private String studyTime;

    @Column(name = "description")
    private String studyDescription;

    @Column(name = "accessionnum")
    private String accessionNumber;

    /**
     * AwsS3Data selects this AE title by study UID, and the title then picks the application
     * entity whose long-term directory locates the study's files.
     */
    @Column(name = "sourceae")
    private String sourceAE;

    @Column(name = "received")
    private String studyReceivedDate;

    /**
     * The converter stores the flag as a number: true is written as 1 and false as 0.
     */
    @Column(name = "private")
    @Convert(converter = NumericBooleanConverter.class)
    private boolean isPrivate;

    @Column(name = "referringphysician")
    private String referringPhysician;

    @Column(name = "readingphysician")
    private String readingPhysician;

    @Column(name = "patientid")
    private String patientId;

    /**
     * This column is read-only through JPA, because inserts and updates leave it out.
     */
    @Column(name = "modality_list", insertable = false, updatable = false)
    private String modalityList;

}
