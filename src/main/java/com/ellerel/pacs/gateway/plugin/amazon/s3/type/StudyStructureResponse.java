/*
 * Holds the study-structure reply as a mutable bean whose getters and setters are made by Lombok.
 * Jakarta Bean Validation annotations mark the fields a validator needs to find filled. The
 * instance entries nest in the sops list, and the @Valid type-use annotation makes validation go
 * into each entry.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.type;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The study-structure service's reply: the study's attributes and one entry per instance, with the URL of its file.
 */
@Getter
@Setter
public class StudyStructureResponse {

    @NotBlank
    private String studyInstanceUid;
    private String studyDate;
    private String studyTime;
    private String studyDescription;
    private String accessionNumber;
    private String studyReceivedDate;
    private String modalitiesInStudy;
    private String studyId;
    private String patientId;
    private String patientName;
    private String patientBirthDate;
    private String sourceAETitle;

    @NotEmpty
    private List<@Valid Sops> sops;

    @Getter
    @Setter
    public static class Sops {
        /**
         * Each instance must name its series and its SOP instance and have a non-blank file URL.
         * The other instance attributes may be left null.
         */
        @NotBlank
        private String seriesInstanceUid;
        private Integer seriesNumber;
        private Integer instanceNumber;
        private String modality;
        private String seriesDescription;
        @NotBlank
        private String sopInstanceUid;
        private String sopClassUid;
        private String transferSyntaxUid;
        private Integer numberOfFrames;
        @NotBlank
        private String dicomUrl;
    }
}
