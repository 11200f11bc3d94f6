/*
 * Maps each row of the DICOMImages table to a JPA entity keyed by instanceUID, so the instance
 * query can select image fields by property name. Every column is held as a String, and seriesUID
 * ties an image to its series.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "DICOMImages")
public class ImageEntity {

    @Id
    @Column(name = "SOPInstanc", nullable = false, unique = true)
    private String instanceUID;

    @Column(name = "SeriesInst")
    private String seriesUID;

    @Column(name = "SOPClassUI")
    private String sopClassUID;

    @Column(name = "ImageNumbe")
    private String instanceNumber;

    @Column(name = "NumberOfFr")
    private String numberOfFrames;

    @Column(name = "BitsStored")
    private String bitsStored;

    @Column(name = "ObjectFile")
    private String filename;

    @Column(name = "DeviceName")
    private String deviceName;
}
