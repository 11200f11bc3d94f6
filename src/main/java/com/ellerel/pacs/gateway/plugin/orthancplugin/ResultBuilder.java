/*
 * Converts Orthanc data structures into the SDK's Study, Series and Image models, copying only the
 * tags listed in the caller's fields collection. Each public method either creates one model
 * element or adds to an existing one. String tags go through addTagStringValue and person names
 * through addTagPersonNameValue; both end in addAttribute, which skips null values and trims only
 * on request. Dates and times are reformatted through CommonUtils before they are stored. The only
 * shared state is a cached flag saying whether the running SDK's Tags type has a
 * PATIENT_BIRTH_DATE field, and every birth-date write checks it first.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.PatientMainDicomTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.PatientStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.SeriesStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureSeriesData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureStudyData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StudyMainDicomTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StudyStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResultBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(ResultBuilder.class);
    /**
     * Matches the DICOM person-name separators: caret between name components and equals between
     * component groups. parseNameFrom splits on either one.
     */
    private static final Pattern PERSON_NAME_REPLACER = Pattern.compile("[\\^=]");
    /**
     * Stays null until the first check, then holds the reflection result for the life of the
     * class. It is read and written only inside the synchronized accessor.
     */
    private static Boolean supportPatientBirthdate = null;

    private ResultBuilder() {
    }

    /**
     * Looks up the field by name on Tags only once; synchronization keeps concurrent first callers
     * from racing on the null check. Putting this guard around the direct uses of
     * Tags.PATIENT_BIRTH_DATE means those lines run only when the field exists at runtime.
     */
    private synchronized static boolean sdkSupportPatientBirthDate() {
        if (supportPatientBirthdate == null) {
            try {
                Tags.class.getField("PATIENT_BIRTH_DATE");
                supportPatientBirthdate = true;
            } catch (NoSuchFieldException e) {
                LOG.trace("Do not support PATIENT_BIRTH_DATE", e);
                supportPatientBirthdate = false;
            }
        }
        return supportPatientBirthdate;
    }

    /**
     * A null value leaves the attribute unset instead of storing null. Trimming happens only when
     * requested, so IDs and UIDs pass through unchanged.
     */
    private static void addAttribute(Tags tag, Element item, String value, boolean trimValue) {
        if (value != null) {
            if (trimValue) {
                value = value.trim();
            }
            item.setAttribute(tag, value);
        }
    }

    public static Study buildStudySearchResult(StructureStudyData studyData,
                                               List<StructureSeriesData> seriesDataList,
                                               Collection<Tags> fields) {
        StudyMainDicomTags studyTags = studyData.getMainDicomTags();
        PatientMainDicomTags patientTags = studyData.getPatientMainDicomTags();

        Study study = new Study(studyTags.getStudyInstanceUID());

        addTagStringValue(Tags.STUDY_DATE, CommonUtils.reFormatDate(studyTags.getStudyDate()), study, fields, true);
        addTagStringValue(Tags.STUDY_TIME, CommonUtils.reFormatTime(studyTags.getStudyTime()), study, fields, true);
        addTagStringValue(Tags.PATIENT_ID, patientTags.getPatientID(), study, fields, false);
        addTagPersonNameValue(Tags.PATIENT_NAME, patientTags.getPatientName(), study, fields);
        if (sdkSupportPatientBirthDate()) {
            addTagStringValue(Tags.PATIENT_BIRTH_DATE, CommonUtils.reFormatDate(patientTags.getPatientBirthDate()),
                    study, fields, true);
        }
        addTagStringValue(Tags.ACCESSION_NUMBER, studyTags.getAccessionNumber(), study, fields, false);
        addTagStringValue(Tags.STUDY_ID, studyTags.getStudyID(), study, fields, false);
        // Source AE title and received date are set to an empty string when requested, so the
        // field is present but blank.
        addTagStringValue(Tags.SOURCE_AE_TITLE, "", study, fields, false);
        addTagStringValue(Tags.STUDY_RECEIVED_DATE, "", study, fields, false);
        addTagStringValue(Tags.STUDY_DESCRIPTION, studyTags.getStudyDescription(), study, fields, true);
        addTagPersonNameValue(Tags.REFERRING_PHYSICIAN_NAME, studyTags.getReferringPhysicianName(), study, fields);
        // Either requested field triggers the lookup, but the joined list is always stored under
        // MODALITY. For example, a request for only MODALITIES_IN_STUDY still produces a MODALITY
        // attribute.
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            addAttribute(Tags.MODALITY, study, collectModality(seriesDataList), true);
        }
        return study;
    }

    /**
     * Builds a comma-separated list of distinct trimmed modalities across the series, in
     * first-seen order and without blanks. For example, series with "CT", " MR", "CT" and "" give
     * "CT, MR". A null list gives an empty string.
     */
    private static String collectModality(List<StructureSeriesData> seriesDataList) {
        if (seriesDataList == null) {
            return "";
        }
        List<String> modalities = new ArrayList<>();
        seriesDataList.forEach(series -> {
            String modality = series.getMainDicomTags().getModality().trim();
            if (!modality.isEmpty() && !modalities.contains(modality)) {
                modalities.add(modality);
            }
        });
        return String.join(", ", modalities);
    }

    /**
     * Turns a DICOM person name into space-separated words by splitting on ^ and = and dropping
     * empty pieces. For example, "LAST^FIRST^^=X" splits into LAST, FIRST, "", "", X and returns
     * "LAST FIRST X". Input that CommonUtils.isEmpty rejects returns an empty string without
     * splitting.
     */
    private static String parseNameFrom(String name) {
        if (CommonUtils.isEmpty(name)) {
            return "";
        }
        List<String> result = new ArrayList<>();
        String[] items = PERSON_NAME_REPLACER.split(name);
        for (String value : items) {
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return String.join(" ", result);
    }

    public static Image formatImage(InstanceStructureIn instanceData, Collection<Tags> fields) {
        Image result = new Image(CommonUtils.getString(instanceData.getSopInstanceUID()));
        addTagStringValue(Tags.TRANSFER_SYNTAX_UID, instanceData.getTransferSyntax(), result, fields, false);
        addTagStringValue(Tags.SOP_CLASS_UID, instanceData.getSopClassUID(), result, fields, false);
        // The frame count is stored as an integer from CommonUtils.getInt rather than as a string.
        // It bypasses addAttribute, so no null check or trim applies.
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            result.setAttribute(Tags.NUMBER_OF_FRAMES, CommonUtils.getInt(instanceData.getNumberOfFrames()));
        }
        return result;
    }

    public static Series formatSeries(SeriesStructureIn seriesData, Collection<Tags> fields) {
        Series result = new Series(CommonUtils.getString(seriesData.getSeriesInstanceUID()));
        addTagStringValue(Tags.MODALITY, seriesData.getModality(), result, fields, true);
        addTagStringValue(Tags.SERIES_DESCRIPTION, seriesData.getSeriesDescription(), result, fields, true);
        return result;
    }

    public static Study formatStudy(StudyStructureIn studyData, Collection<Tags> fields) {
        Study result = new Study(CommonUtils.getString(studyData.getStudyInstanceUID()));
        addTagStringValue(Tags.STUDY_DATE, CommonUtils.reFormatDate(studyData.getStudyDate()), result, fields, true);
        addTagStringValue(Tags.STUDY_TIME, CommonUtils.reFormatTime(studyData.getStudyTime()), result, fields, true);
        addTagStringValue(Tags.ACCESSION_NUMBER, studyData.getAccessionNumber(), result, fields, false);
        addTagStringValue(Tags.STUDY_ID, studyData.getStudyID(), result, fields, false);
        addTagStringValue(Tags.SOURCE_AE_TITLE, "", result, fields, false);
        addTagStringValue(Tags.STUDY_RECEIVED_DATE, "", result, fields, false);
        addTagStringValue(Tags.STUDY_DESCRIPTION, studyData.getStudyDescription(), result, fields, true);
        addTagPersonNameValue(Tags.REFERRING_PHYSICIAN_NAME, studyData.getReferringPhysicianName(), result, fields);
        return result;
    }

    /**
     * Adds patient-level tags to an existing study. formatStudy sets no patient tags, so these
     * come from the separate patient structure.
     */
    public static void updatePatientStudy(Study result, PatientStructureIn patientData, Collection<Tags> fields) {
        addTagStringValue(Tags.PATIENT_ID, patientData.getPatientID(), result, fields, false);
        addTagPersonNameValue(Tags.PATIENT_NAME, patientData.getPatientName(), result, fields);
        if (sdkSupportPatientBirthDate()) {
            addTagStringValue(Tags.PATIENT_BIRTH_DATE, CommonUtils.reFormatDate(patientData.getPatientBirthDate()),
                    result, fields, true);
        }
    }

    /**
     * Common gate for string tags: nothing is written unless the tag appears in fields.
     */
    private static void addTagStringValue(Tags tag, String value, Element container, Collection<Tags> fields, boolean trimValue) {
        if (fields.contains(tag)) {
            addAttribute(tag, container, CommonUtils.getString(value), trimValue);
        }
    }

    /**
     * Person names are normalized by parseNameFrom and are not trimmed again afterwards.
     */
    private static void addTagPersonNameValue(Tags tag, String value, Element container, Collection<Tags> fields) {
        if (fields.contains(tag)) {
            addAttribute(tag, container, parseNameFrom(CommonUtils.getString(value)), false);
        }
    }

}
