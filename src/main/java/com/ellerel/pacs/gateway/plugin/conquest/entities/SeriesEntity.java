/*
 * Maps the DICOMSeries table to a JPA entity keyed by seriesUID. The study search joins
 * series.studyUID to study.studyUID, which links each series row to its StudyEntity.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "DICOMSeries")
public class SeriesEntity {

    @Id
    @Column(name = "SeriesInst", nullable = false, unique = true)
    private String seriesUID;

    @Column(name = "StudyInsta")
    private String studyUID;

    @Column(name = "SeriesNumb")
    private String seriesNumber;

    @Column(name = "SeriesDesc")
    private String seriesDescription;

    @Column(name = "Modality")
    private String modality;
}
