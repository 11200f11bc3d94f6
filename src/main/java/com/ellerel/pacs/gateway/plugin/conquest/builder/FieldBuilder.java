/*
 * Assembles the column list and group-by list of a SQL select, one column per add call, and
 * records where each requested tag lands in the result row. Callers set fieldTags, and
 * modalityAggregate if needed, then chain add methods: optional columns appear only when their tag
 * was requested, while the study, series and instance UIDs, series number and instance number are
 * added unconditionally. Each added column takes the next value of the counter i, so positions
 * follow call order, and any series or patient column raises the matching flag inherited from
 * BaseBuilder. clear readies the same object for the next query.
 */
package com.ellerel.pacs.gateway.plugin.conquest.builder;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldBuilder extends BaseBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(FieldBuilder.class);

    /**
     * Consulted only by noticeNotImplemented to decide which requested tags to log as skipped; it
     * does not gate any add method.
     */
    private static final List<Tags> supportedSearchTags = Arrays.asList(
            Tags.STUDY_INSTANCE_UID, Tags.STUDY_ID, Tags.STUDY_DATE, Tags.STUDY_TIME, Tags.MODALITY,
            Tags.MODALITIES_IN_STUDY, Tags.PATIENT_NAME, Tags.PATIENT_ID, Tags.STUDY_DESCRIPTION,
            Tags.ACCESSION_NUMBER, Tags.SOURCE_AE_TITLE, Tags.STUDY_RECEIVED_DATE, Tags.REFERRING_PHYSICIAN_NAME);

    /**
     * When true, addModality selects one aggregated value of distinct series modalities instead of
     * selecting and grouping by series.modality.
     */
    private boolean modalityAggregate;
    private final List<String> selectFields = new LinkedList<>();
    /**
     * Maps a tag to the zero-based position of its column in selectFields, in insertion order;
     * tags that get no column are stored with -10.
     */
    private final Map<Tags, Integer> fieldIndex = new LinkedHashMap<>();
    /**
     * Requested tags; every conditional add method checks this set, and setFieldTags copies into
     * it rather than keeping the caller's set.
     */
    private final Set<Tags> fieldTags = new LinkedHashSet<>();
    /**
     * Holds every selected column except the aggregated modality expression, so each row is one
     * distinct combination of the plain columns.
     */
    private final List<String> groupFields = new ArrayList<>();
    /**
     * Position the next added column will take; it equals selectFields.size() after every add
     * call.
     */
    private int i;

    public FieldBuilder() {
    }

    public void setFieldTags(Set<Tags> fieldTags) {
        this.fieldTags.clear();
        this.fieldTags.addAll(fieldTags);
    }

    public Map<Tags, Integer> getFieldIndex() {
        return this.fieldIndex;
    }

    public List<String> getSelectFields() {
        return this.selectFields;
    }

    public void setModalityAggregate(boolean modalityAggregate) {
        this.modalityAggregate = modalityAggregate;
    }

    public List<String> getGroupFields() {
        return this.groupFields;
    }

    private void addGroup(String value) {
        this.groupFields.add(value);
    }

    /**
     * Empties the column, index and group lists, restarts positions at 0 and drops both flags, but
     * keeps fieldTags and modalityAggregate for the next round.
     */
    public void clear() {
        this.selectFields.clear();
        this.fieldIndex.clear();
        this.groupFields.clear();
        this.i = 0;
        super.clear();
    }

    public FieldBuilder addStudyUID() {
        this.fieldIndex.put(Tags.STUDY_INSTANCE_UID, this.i++);
        this.selectFields.add("study.studyUID");
        this.addGroup("study.studyUID");
        return this;
    }

    public FieldBuilder addStudyDate() {
        this.fieldIndex.put(Tags.STUDY_DATE, this.i++);
        this.selectFields.add("study.studyDate");
        this.addGroup("study.studyDate");
        return this;
    }

    public FieldBuilder addStudyTime() {
        this.fieldIndex.put(Tags.STUDY_TIME, this.i++);
        this.selectFields.add("study.studyTime");
        this.addGroup("study.studyTime");
        return this;
    }

    /**
     * Example: after addStudyUID, addStudyDate and addStudyTime take 0, 1 and 2, a requested
     * STUDY_DESCRIPTION takes 3; if it was not requested, nothing is added and the next added
     * column takes 3 instead.
     */
    public FieldBuilder addStudyDescription() {
        if (this.fieldTags.contains(Tags.STUDY_DESCRIPTION)) {
            this.fieldIndex.put(Tags.STUDY_DESCRIPTION, this.i++);
            this.selectFields.add("study.studyDescription");
            this.addGroup("study.studyDescription");
        }

        return this;
    }

    /**
     * Raises needPatient whenever a patient column is selected; the flag stays set until clear.
     */
    public FieldBuilder addPatientName() {
        if (this.fieldTags.contains(Tags.PATIENT_NAME)) {
            this.fieldIndex.put(Tags.PATIENT_NAME, this.i++);
            this.selectFields.add("patient.patientName");
            this.addGroup("patient.patientName");
            this.setNeedPatient(true);
        }

        return this;
    }

    public FieldBuilder addPatientID() {
        if (this.fieldTags.contains(Tags.PATIENT_ID)) {
            this.fieldIndex.put(Tags.PATIENT_ID, this.i++);
            this.selectFields.add("patient.patientID");
            this.addGroup("patient.patientID");
            this.setNeedPatient(true);
        }

        return this;
    }

    public FieldBuilder addAccessionNumber() {
        if (this.fieldTags.contains(Tags.ACCESSION_NUMBER)) {
            this.fieldIndex.put(Tags.ACCESSION_NUMBER, this.i++);
            this.selectFields.add("study.accessionNumber");
            this.addGroup("study.accessionNumber");
        }

        return this;
    }

    /**
     * Recorded with position -10 and no column, so i does not advance and later columns keep
     * consecutive positions; the same holds for addSourceAE and addTransferSyntaxUID.
     */
    public FieldBuilder addReceived() {
        if (this.fieldTags.contains(Tags.STUDY_RECEIVED_DATE)) {
            this.fieldIndex.put(Tags.STUDY_RECEIVED_DATE, -10);
        }

        return this;
    }

    public FieldBuilder addSourceAE() {
        if (this.fieldTags.contains(Tags.SOURCE_AE_TITLE)) {
            this.fieldIndex.put(Tags.SOURCE_AE_TITLE, -10);
        }

        return this;
    }

    public FieldBuilder addStudyID() {
        if (this.fieldTags.contains(Tags.STUDY_ID)) {
            this.fieldIndex.put(Tags.STUDY_ID, this.i++);
            this.selectFields.add("study.studyID");
            this.addGroup("study.studyID");
        }

        return this;
    }

    public FieldBuilder addReferringPhysician() {
        if (this.fieldTags.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            this.fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, this.i++);
            this.selectFields.add("study.referringPhysician");
            this.addGroup("study.referringPhysician");
        }

        return this;
    }

    /**
     * Added unconditionally and always raises needSeries, unlike addSeriesDescription, which does
     * so only when its tag is requested.
     */
    public FieldBuilder addSeriesUID() {
        this.fieldIndex.put(Tags.SERIES_INSTANCE_UID, this.i++);
        this.selectFields.add("series.seriesUID");
        this.addGroup("series.seriesUID");
        this.setNeedSeries(true);
        return this;
    }

    public FieldBuilder addSeriesDescription() {
        if (this.fieldTags.contains(Tags.SERIES_DESCRIPTION)) {
            this.fieldIndex.put(Tags.SERIES_DESCRIPTION, this.i++);
            this.selectFields.add("series.seriesDescription");
            this.addGroup("series.seriesDescription");
            this.setNeedSeries(true);
        }

        return this;
    }

    public FieldBuilder addSeriesNumber() {
        this.fieldIndex.put(Tags.SERIES_NUMBER, this.i++);
        this.selectFields.add("series.seriesNumber");
        this.addGroup("series.seriesNumber");
        this.setNeedSeries(true);
        return this;
    }

    /**
     * Either MODALITY or MODALITIES_IN_STUDY triggers this column, and both are indexed under
     * MODALITY.
     */
    public FieldBuilder addModality() {
        if (this.fieldTags.contains(Tags.MODALITY) || this.fieldTags.contains(Tags.MODALITIES_IN_STUDY)) {
            this.fieldIndex.put(Tags.MODALITY, this.i++);
            if (this.modalityAggregate) {
                // An aggregate expression, so it is left out of groupFields, unlike the plain
                // column in the else branch.
                this.selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                this.selectFields.add("series.modality");
                this.addGroup("series.modality");
            }

            this.setNeedSeries(true);
        }

        return this;
    }

    public FieldBuilder addTransferSyntaxUID() {
        if (this.fieldTags.contains(Tags.TRANSFER_SYNTAX_UID)) {
            this.fieldIndex.put(Tags.TRANSFER_SYNTAX_UID, -10);
        }

        return this;
    }

    public FieldBuilder addSOPClassUID() {
        if (this.fieldTags.contains(Tags.SOP_CLASS_UID)) {
            this.fieldIndex.put(Tags.SOP_CLASS_UID, this.i++);
            this.selectFields.add("instance.sopClassUID");
            this.addGroup("instance.sopClassUID");
        }

        return this;
    }

    /**
     * Added unconditionally, as are addInstanceNumber and addSeriesNumber; the other instance
     * columns depend on fieldTags.
     */
    public FieldBuilder addInstanceUID() {
        this.fieldIndex.put(Tags.SOP_INSTANCE_UID, this.i++);
        this.selectFields.add("instance.instanceUID");
        this.addGroup("instance.instanceUID");
        return this;
    }

    public FieldBuilder addNumberOfFrames() {
        if (this.fieldTags.contains(Tags.NUMBER_OF_FRAMES)) {
            this.fieldIndex.put(Tags.NUMBER_OF_FRAMES, this.i++);
            this.selectFields.add("instance.numberOfFrames");
            this.addGroup("instance.numberOfFrames");
        }

        return this;
    }

    public FieldBuilder addInstanceNumber() {
        this.fieldIndex.put(Tags.INSTANCE_NUMBER, this.i++);
        this.selectFields.add("instance.instanceNumber");
        this.addGroup("instance.instanceNumber");
        return this;
    }

    public FieldBuilder addBitsStored() {
        if (this.fieldTags.contains(Tags.BITS_STORED)) {
            this.fieldIndex.put(Tags.BITS_STORED, this.i++);
            this.selectFields.add("instance.bitsStored");
            this.addGroup("instance.bitsStored");
        }

        return this;
    }

    /**
     * Only logs, once per requested tag outside supportedSearchTags and only when warn logging is
     * on; it changes no state.
     */
    public void noticeNotImplemented() {
        if (LOG.isWarnEnabled()) {
            for (Tags tag : this.fieldTags) {
                if (!supportedSearchTags.contains(tag)) {
                    LOG.warn("Skip unsupported search field {}", tag);
                }
            }
        }

    }
}
