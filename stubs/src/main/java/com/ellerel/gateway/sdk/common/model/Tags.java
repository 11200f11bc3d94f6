/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An attribute the gateway knows, by its DICOM tag number. Group 0x444D holds the gateway's own attributes,
 * which have no DICOM value of their own.
 */
public final class Tags {

    private static final Map<Integer, Tags> DEFINED = new ConcurrentHashMap<>();

    public static final Tags STUDY_INSTANCE_UID = define(0x0020000D, "studyInstanceUid");
    public static final Tags STUDY_ID = define(0x00200010, "studyId");
    public static final Tags STUDY_DATE = define(0x00080020, "studyDate");
    public static final Tags STUDY_TIME = define(0x00080030, "studyTime");
    public static final Tags STUDY_DESCRIPTION = define(0x00081030, "studyDescription");
    public static final Tags ACCESSION_NUMBER = define(0x00080050, "accessionNumber");
    public static final Tags MODALITY = define(0x00080060, "modality");
    public static final Tags MODALITIES_IN_STUDY = define(0x00080061, "modalitiesInStudy");
    public static final Tags REFERRING_PHYSICIAN_NAME = define(0x00080090, "referringPhysicianName");
    public static final Tags PATIENT_NAME = define(0x00100010, "patientName");
    public static final Tags PATIENT_ID = define(0x00100020, "patientId");
    public static final Tags PATIENT_BIRTH_DATE = define(0x00100030, "patientBirthDate");
    public static final Tags PATIENT_SEX = define(0x00100040, "patientSex");
    public static final Tags ADDITIONAL_PATIENT_HISTORY = define(0x001021B0, "additionalPatientHistory");
    public static final Tags SERIES_INSTANCE_UID = define(0x0020000E, "seriesInstanceUid");
    public static final Tags SERIES_NUMBER = define(0x00200011, "seriesNumber");
    public static final Tags SERIES_DESCRIPTION = define(0x0008103E, "seriesDescription");
    public static final Tags SERIES_TIME = define(0x00080031, "seriesTime");
    public static final Tags SOP_INSTANCE_UID = define(0x00080018, "sopInstanceUid");
    public static final Tags SOP_CLASS_UID = define(0x00080016, "sopClassUid");
    public static final Tags TRANSFER_SYNTAX_UID = define(0x00020010, "transferSyntaxUid");
    public static final Tags INSTANCE_NUMBER = define(0x00200013, "instanceNumber");
    public static final Tags NUMBER_OF_FRAMES = define(0x00280008, "numberOfFrames");
    public static final Tags BITS_STORED = define(0x00280101, "bitsStored");

    public static final Tags SOURCE_AE_TITLE = define(0x444D0001, "sourceAeTitle");
    public static final Tags STUDY_RECEIVED_DATE = define(0x444D0002, "studyReceivedDate");
    public static final Tags STRICT_PATIENT_ID = define(0x444D0003, "strictPatientId");
    public static final Tags STRICT_ACCESSION_NUMBER = define(0x444D0004, "strictAccessionNumber");
    public static final Tags STRICT_PATIENT_NAME = define(0x444D0005, "strictPatientName");
    public static final Tags NON_DICOM_FOLDER_STUDY_UID = define(0x444D0006, "nonDicomFolderStudyUid");
    public static final Tags PATH_TO_STUDY = define(0x444D0007, "pathToStudy");
    public static final Tags REPORT = define(0x444D0008, "report");
    public static final Tags SENSITIVE = define(0x444D0009, "sensitive");
    public static final Tags RESTRICTED = define(0x444D000A, "restricted");
    public static final Tags CONTENT_TYPE = define(0x444D000B, "contentType");

    private final int tag;
    private final List<String> apiNames;

    public Tags(int tag, String... apiNames) {
        this.tag = tag;
        this.apiNames = Arrays.asList(apiNames);
    }

    private static Tags define(int tag, String apiName) {
        Tags tags = new Tags(tag, apiName);
        DEFINED.put(tag, tags);
        return tags;
    }

    /** The predefined constant for this tag number, or null. */
    public static Tags getTagsByTag(int tag) {
        return DEFINED.get(tag);
    }

    public static String getTagHexString(int tag) {
        return String.format("%08X", tag);
    }

    public int getTag() {
        return tag;
    }

    public String getTagHexString() {
        return getTagHexString(tag);
    }

    public List<String> getApiNames() {
        return apiNames;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tags && ((Tags) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(tag);
    }

    @Override
    public String toString() {
        return getTagHexString() + apiNames;
    }
}
