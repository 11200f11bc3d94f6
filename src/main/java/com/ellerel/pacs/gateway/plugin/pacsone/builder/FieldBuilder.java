/*
 * Builds the select list, the group-by list and a tag-to-position map for a study query, with one
 * chained add call per column. Each add call appends its column text to selectFields, and to
 * groupFields unless it is an aggregated modality, and records in fieldIndex the zero-based
 * result-row position of that value using the running counter i. Most add calls act only when
 * fieldTags, set beforehand, contains their tag; the UID, date, time, must-referring-physician,
 * reading-physician and private calls always act. Columns appear in call order, and clear must run
 * before reuse so positions restart at zero.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldBuilder extends BaseBuilder {
    private static final Logger log = LoggerFactory.getLogger(FieldBuilder.class);
    /**
     * fieldIndex keys for the reading-physician and private-flag columns, which are added without
     * a Tags constant.
     */
    public static final int READING_PHYSICIAN_NAME = -1;
    public static final int PRIVATE_RECORD = -2;
    /**
     * Tags the add methods handle; noticeNotImplemented warns about any requested tag outside this
     * list.
     */
    private static List<Integer> supportedTags = Arrays.asList(Tags.STUDY_INSTANCE_UID, Tags.STUDY_ID,
            Tags.STUDY_DATE, Tags.STUDY_TIME,
            Tags.MODALITY, Tags.MODALITIES_IN_STUDY,
            Tags.PATIENT_NAME, Tags.PATIENT_ID, Tags.STUDY_DESCRIPTION,
            Tags.ACCESSION_NUMBER, Tags.SOURCE_AE_TITLE, Tags.STUDY_RECEIVED_DATE,
            Tags.REFERRING_PHYSICIAN_NAME, Tags.PATIENT_BIRTH_DATE);
    private List<String> selectFields = new LinkedList<>();
    /**
     * Maps a tag, or a negative pseudo-key, to the zero-based result-row position of its first
     * column; LinkedHashMap keeps call order.
     */
    private Map<Integer, Integer> fieldIndex = new LinkedHashMap<>();
    /**
     * Requested tags that the conditional add methods check; setFieldTags replaces the reference
     * and clear leaves it untouched.
     */
    private Collection<Integer> fieldTags = new ArrayList<>();
    private List<String> groupFields = new ArrayList<>();
    /**
     * Next free result-row position; each added column advances it, by seven in total for the
     * patient name.
     */
    private int i;
    /**
     * When true, addModality selects GROUP_CONCAT_DISTINCT over series.modality and leaves
     * modality out of groupFields, so modality does not split groups.
     */
    private boolean modalityAggregate;

    public void setFieldTags(Collection<Integer> fieldTags) {
        this.fieldTags = fieldTags;
    }

    public Map<Integer, Integer> getFieldIndex() {
        return fieldIndex;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setModalityAggregate(boolean modalityAggregate) {
        this.modalityAggregate = modalityAggregate;
    }

    public List<String> getGroupFields() {
        return groupFields;
    }

    private void addGroup(String value) {
        this.groupFields.add(value);
    }

    @Override
    public void clear() {
        this.selectFields.clear();
        this.fieldIndex.clear();
        this.groupFields.clear();
        this.i = 0;
        setNeedPatient(false);
        setNeedSeries(false);
    }

    public FieldBuilder addStudyUID() {
        // Post-increment stores the current position and then advances it; as the first call this
        // maps the UID to 0 and leaves i at 1.
        this.fieldIndex.put(Tags.STUDY_INSTANCE_UID, i++);
        this.selectFields.add("study.studyUID");
        this.groupFields.add("study.studyUID");
        return this;
    }

    public FieldBuilder addStudyDate() {
        this.fieldIndex.put(Tags.STUDY_DATE, i++);
        this.selectFields.add("study.studyDate");
        addGroup("study.studyDate");
        return this;
    }

    public FieldBuilder addStudyTime() {
        this.fieldIndex.put(Tags.STUDY_TIME, i++);
        this.selectFields.add("study.studyTime");
        addGroup("study.studyTime");
        return this;
    }

    public FieldBuilder addStudyDescription() {
        if (this.fieldTags.contains(Tags.STUDY_DESCRIPTION)) {
            this.fieldIndex.put(Tags.STUDY_DESCRIPTION, i++);
            this.selectFields.add("study.studyDescription");
            addGroup("study.studyDescription");
        }
        return this;
    }

    public FieldBuilder addPatientName() {
        if (this.fieldTags.contains(Tags.PATIENT_NAME)) {
            // Worked example: after addStudyUID (i=1) this stores 1 and i++ makes 2, then i += 6
            // makes 8, so a following patient ID lands at 8.
            this.fieldIndex.put(Tags.PATIENT_NAME, i++);
            this.selectFields.add("patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic");
            addGroup("patient.lastName, patient.firstName, patient.middleName, patient.prefix, patient.suffix, patient.ideographic, patient.phonetic");
            // the name spans seven columns; the index points at the first one
            i += 6;
            // Raises the inherited need-patient flag because these columns come from patient; the
            // other patient add methods do the same.
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientId() {
        if (this.fieldTags.contains(Tags.PATIENT_ID)) {
            this.fieldIndex.put(Tags.PATIENT_ID, i++);
            this.selectFields.add("patient.patientId");
            addGroup("patient.patientId");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addPatientBirthDate() {
        if (this.fieldTags.contains(Tags.PATIENT_BIRTH_DATE)) {
            this.fieldIndex.put(Tags.PATIENT_BIRTH_DATE, i++);
            this.selectFields.add("patient.birthDate");
            addGroup("patient.birthDate");
            setNeedPatient(true);
        }
        return this;
    }

    public FieldBuilder addAccessionNumber() {
        if (this.fieldTags.contains(Tags.ACCESSION_NUMBER)) {
            this.fieldIndex.put(Tags.ACCESSION_NUMBER, i++);
            this.selectFields.add("study.accessionNumber");
            addGroup("study.accessionNumber");
        }
        return this;
    }

    public FieldBuilder addReceived() {
        if (this.fieldTags.contains(Tags.STUDY_RECEIVED_DATE)) {
            this.fieldIndex.put(Tags.STUDY_RECEIVED_DATE, i++);
            this.selectFields.add("study.studyReceivedDate");
            addGroup("study.studyReceivedDate");
        }
        return this;
    }

    public FieldBuilder addSourceAE() {
        if (this.fieldTags.contains(Tags.SOURCE_AE_TITLE)) {
            this.fieldIndex.put(Tags.SOURCE_AE_TITLE, i++);
            this.selectFields.add("study.sourceAE");
            addGroup("study.sourceAE");
        }
        return this;
    }

    public FieldBuilder addStudyId() {
        if (this.fieldTags.contains(Tags.STUDY_ID)) {
            this.fieldIndex.put(Tags.STUDY_ID, i++);
            this.selectFields.add("study.studyID");
            addGroup("study.studyID");
        }
        return this;
    }

    public FieldBuilder addReferringPhysician() {
        if (this.fieldTags.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            // Delegates so the conditional and unconditional variants record the referring
            // physician in exactly the same way.
            addMustReferringPhysician();
        }
        return this;
    }

    public FieldBuilder addMustReferringPhysician() {
        // Unlike addReferringPhysician, this adds the column whatever fieldTags holds.
        this.fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, i++);
        this.selectFields.add("study.referringPhysician");
        addGroup("study.referringPhysician");
        return this;
    }

    public FieldBuilder addReadingPhysician() {
        // Keyed by the negative pseudo-key because the column has no Tags constant; addPrivate
        // does the same with PRIVATE_RECORD.
        this.fieldIndex.put(READING_PHYSICIAN_NAME, i++);
        this.selectFields.add("study.readingPhysician");
        addGroup("study.readingPhysician");
        return this;
    }

    public FieldBuilder addPrivate() {
        this.fieldIndex.put(PRIVATE_RECORD, i++);
        this.selectFields.add("study.isPrivate");
        addGroup("study.isPrivate");
        return this;
    }

    public FieldBuilder addModality() {
        if (this.fieldTags.contains(Tags.MODALITY) || this.fieldTags.contains(Tags.MODALITIES_IN_STUDY)) {
            // Indexed under MODALITY even when only MODALITIES_IN_STUDY was requested, so readers
            // look the value up by that one key.
            this.fieldIndex.put(Tags.MODALITY, i++);
            if (this.modalityAggregate) {
                this.selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                this.selectFields.add("series.modality");
                addGroup("series.modality");
            }
            // Raised in both branches because series.modality is read either way.
            setNeedSeries(true);
        }
        return this;
    }

    public void noticeNotImplemented() {
        // Only logs, once per requested tag outside supportedTags; it changes no builder state.
        for (Integer tag : this.fieldTags) {
            if (log.isWarnEnabled() && !supportedTags.contains(tag)) {
                // %08X prints the tag as eight upper-case hex digits, e.g. 0x00081030 becomes
                // 00081030.
                log.warn("Skip unsupported field {}", String.format("%08X", tag));
            }
        }
    }
}
