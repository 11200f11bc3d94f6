/*
 * Builds the select list for a query that reads study and patient columns only. Study UID, date
 * and time are always added, and the other fields only when requested, except the reading
 * physician, private flag and forced referring physician, which are added whenever called. No
 * group entries are produced, and modality is taken from one study column, so each study should
 * yield one row. Patient columns set the patient need flag, and the rows are read through
 * FieldResultOptimised.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;

import static com.ellerel.gateway.sdk.common.model.Tags.ACCESSION_NUMBER;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITIES_IN_STUDY;
import static com.ellerel.gateway.sdk.common.model.Tags.MODALITY;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_BIRTH_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.PATIENT_NAME;
import static com.ellerel.gateway.sdk.common.model.Tags.REFERRING_PHYSICIAN_NAME;
import static com.ellerel.gateway.sdk.common.model.Tags.SOURCE_AE_TITLE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_DESCRIPTION;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_ID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_INSTANCE_UID;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_RECEIVED_DATE;
import static com.ellerel.gateway.sdk.common.model.Tags.STUDY_TIME;

public class FieldBuilderOptimised extends FieldBuilder {

    public FieldBuilderOptimised(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    @Override
    public FieldResult setResult(Object[] queryResults) {
        return new FieldResultOptimised(queryResults, this);
    }

    @Override
    public FieldBuilderOptimised addStudyUID() {
        // Not gated by hasField, so the study UID always has a position. It gets 0 if it is the
        // first add after clear.
        getFieldIndex().put(STUDY_INSTANCE_UID, getAndIncrement());
        getSelectFields().add("study.studyUID");
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyDate() {
        getFieldIndex().put(STUDY_DATE, getAndIncrement());
        getSelectFields().add("study.studyDate");
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyTime() {
        getFieldIndex().put(STUDY_TIME, getAndIncrement());
        getSelectFields().add("study.studyTime");
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyDescription() {
        // Skipped when not requested, so no position or column is used.
        if (hasField(STUDY_DESCRIPTION)) {
            getFieldIndex().put(STUDY_DESCRIPTION, getAndIncrement());
            getSelectFields().add("study.studyDescription");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addPatientName() {
        if (hasField(PATIENT_NAME)) {
            // Worked example: if the counter is 3, the name maps to 3, getAndIncrement leaves 4,
            // and setIncrement(6) leaves 10. Columns 3 to 9 are then the seven name parts, which
            // FieldResult.getPatientName reads at index to index+6 in this same order.
            getFieldIndex().put(PATIENT_NAME, getAndIncrement());
            // the name spans seven columns, the first index is taken above
            setIncrement(6);
            getSelectFields().add("patient.lastName, patient.firstName, patient.middleName, patient.prefix, "
                    + "patient.suffix, patient.ideographic, patient.phonetic");
            // Marks that the query must reach patient columns.
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addPatientId() {
        if (hasField(PATIENT_ID)) {
            getFieldIndex().put(PATIENT_ID, getAndIncrement());
            getSelectFields().add("patient.patientId");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addPatientBirthDate() {
        if (hasField(PATIENT_BIRTH_DATE)) {
            getFieldIndex().put(PATIENT_BIRTH_DATE, getAndIncrement());
            getSelectFields().add("patient.birthDate");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addAccessionNumber() {
        if (hasField(ACCESSION_NUMBER)) {
            getFieldIndex().put(ACCESSION_NUMBER, getAndIncrement());
            getSelectFields().add("study.accessionNumber");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addReceived() {
        if (hasField(STUDY_RECEIVED_DATE)) {
            getFieldIndex().put(STUDY_RECEIVED_DATE, getAndIncrement());
            getSelectFields().add("study.studyReceivedDate");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addSourceAE() {
        if (hasField(SOURCE_AE_TITLE)) {
            getFieldIndex().put(SOURCE_AE_TITLE, getAndIncrement());
            getSelectFields().add("study.sourceAE");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addStudyId() {
        if (hasField(STUDY_ID)) {
            getFieldIndex().put(STUDY_ID, getAndIncrement());
            getSelectFields().add("study.studyID");
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addReferringPhysician() {
        // Adds the column only when requested, while addMustReferringPhysician adds it whenever
        // called.
        if (hasField(REFERRING_PHYSICIAN_NAME)) {
            addMustReferringPhysician();
        }
        return this;
    }

    @Override
    public FieldBuilderOptimised addMustReferringPhysician() {
        getFieldIndex().put(REFERRING_PHYSICIAN_NAME, getAndIncrement());
        getSelectFields().add("study.referringPhysician");
        return this;
    }

    @Override
    public FieldBuilderOptimised addReadingPhysician() {
        // Always added when called, keyed by the reading-physician key.
        getFieldIndex().put(READING_PHYSICIAN_NAME, getAndIncrement());
        getSelectFields().add("study.readingPhysician");
        return this;
    }

    @Override
    public FieldBuilderOptimised addPrivate() {
        // FieldResult.getPrivateRecord parses this column as a boolean.
        getFieldIndex().put(PRIVATE_RECORD, getAndIncrement());
        getSelectFields().add("study.isPrivate");
        return this;
    }

    @Override
    public FieldBuilderOptimised addModality() {
        // Either modality tag selects the one stored list, always under MODALITY, which is the
        // only key the result side reads. This needs no series data, so the series flag is not
        // set.
        if (hasField(MODALITY) || hasField(MODALITIES_IN_STUDY)) {
            getFieldIndex().put(MODALITY, getAndIncrement());
            getSelectFields().add("study.modalityList");
        }
        return this;
    }
}
