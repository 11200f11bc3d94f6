/*
 * Builds the select list and a matching group list for a study query that joins series data. Every
 * non-aggregated column is added to both lists, so that rows can be grouped per study. Study UID,
 * date and time are always added, and the other fields only when requested, except the reading
 * physician, private flag and forced referring physician, which are added whenever called.
 * Modality comes from the series table and sets the series need flag. Depending on configuration,
 * it is either aggregated per study or grouped, giving one row per modality.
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
import static java.lang.Boolean.TRUE;

public class FieldBuilderRegular extends FieldBuilder {

    public FieldBuilderRegular(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    /**
     * Group entries repeat the select text exactly, so every plain selected column is also
     * grouped.
     */
    private void addGroup(String value) {
        getGroupFields().add(value);
    }

    @Override
    public FieldBuilderRegular addStudyUID() {
        // Not gated by hasField, so the study UID always has a position and is always grouped.
        getFieldIndex().put(STUDY_INSTANCE_UID, getAndIncrement());
        getSelectFields().add("study.studyUID");
        addGroup("study.studyUID");
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyDate() {
        getFieldIndex().put(STUDY_DATE, getAndIncrement());
        getSelectFields().add("study.studyDate");
        addGroup("study.studyDate");
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyTime() {
        getFieldIndex().put(STUDY_TIME, getAndIncrement());
        getSelectFields().add("study.studyTime");
        addGroup("study.studyTime");
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyDescription() {
        // Skipped when not requested, so no position, column or group entry is added.
        if (hasField(STUDY_DESCRIPTION)) {
            getFieldIndex().put(STUDY_DESCRIPTION, getAndIncrement());
            getSelectFields().add("study.studyDescription");
            addGroup("study.studyDescription");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addPatientName() {
        if (hasField(PATIENT_NAME)) {
            // The name takes seven positions: if the counter is 3, the parts occupy 3 to 9 and the
            // next field starts at 10. The same seven columns are grouped in the same order.
            getFieldIndex().put(PATIENT_NAME, getAndIncrement());
            // the name spans seven columns, the first index is taken above
            setIncrement(6);
            getSelectFields().add("patient.lastName, patient.firstName, patient.middleName, patient.prefix, "
                    + "patient.suffix, patient.ideographic, patient.phonetic");
            addGroup("patient.lastName, patient.firstName, patient.middleName, patient.prefix, "
                    + "patient.suffix, patient.ideographic, patient.phonetic");
            // Marks that the query must reach patient columns.
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addPatientId() {
        if (hasField(PATIENT_ID)) {
            getFieldIndex().put(PATIENT_ID, getAndIncrement());
            getSelectFields().add("patient.patientId");
            addGroup("patient.patientId");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addPatientBirthDate() {
        if (hasField(PATIENT_BIRTH_DATE)) {
            getFieldIndex().put(PATIENT_BIRTH_DATE, getAndIncrement());
            getSelectFields().add("patient.birthDate");
            addGroup("patient.birthDate");
            setNeedPatient(true);
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addAccessionNumber() {
        if (hasField(ACCESSION_NUMBER)) {
            getFieldIndex().put(ACCESSION_NUMBER, getAndIncrement());
            getSelectFields().add("study.accessionNumber");
            addGroup("study.accessionNumber");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addReceived() {
        if (hasField(STUDY_RECEIVED_DATE)) {
            getFieldIndex().put(STUDY_RECEIVED_DATE, getAndIncrement());
            getSelectFields().add("study.studyReceivedDate");
            addGroup("study.studyReceivedDate");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addSourceAE() {
        if (hasField(SOURCE_AE_TITLE)) {
            getFieldIndex().put(SOURCE_AE_TITLE, getAndIncrement());
            getSelectFields().add("study.sourceAE");
            addGroup("study.sourceAE");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addStudyId() {
        if (hasField(STUDY_ID)) {
            getFieldIndex().put(STUDY_ID, getAndIncrement());
            getSelectFields().add("study.studyID");
            addGroup("study.studyID");
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addReferringPhysician() {
        // Adds the column only when requested, while addMustReferringPhysician adds and groups it
        // whenever called.
        if (hasField(REFERRING_PHYSICIAN_NAME)) {
            addMustReferringPhysician();
        }
        return this;
    }

    @Override
    public FieldBuilderRegular addMustReferringPhysician() {
        getFieldIndex().put(REFERRING_PHYSICIAN_NAME, getAndIncrement());
        getSelectFields().add("study.referringPhysician");
        addGroup("study.referringPhysician");
        return this;
    }

    @Override
    public FieldBuilderRegular addReadingPhysician() {
        // Always added and grouped when called, keyed by the reading-physician key.
        getFieldIndex().put(READING_PHYSICIAN_NAME, getAndIncrement());
        getSelectFields().add("study.readingPhysician");
        addGroup("study.readingPhysician");
        return this;
    }

    @Override
    public FieldBuilderRegular addPrivate() {
        // Always added and grouped when called, and read back as a boolean by
        // FieldResult.getPrivateRecord.
        getFieldIndex().put(PRIVATE_RECORD, getAndIncrement());
        getSelectFields().add("study.isPrivate");
        addGroup("study.isPrivate");
        return this;
    }

    @Override
    public FieldBuilderRegular addModality() {
        // Either modality tag selects one modality column, stored under MODALITY.
        if (hasField(MODALITY) || hasField(MODALITIES_IN_STUDY)) {
            getFieldIndex().put(MODALITY, getAndIncrement());
            // TRUE.equals treats a null setting as false, so aggregation happens only when it is
            // explicitly enabled.
            if (TRUE.equals(getConfig().getUseModalityAggregation())) {
                // The aggregate collapses a study's distinct modalities into one value, so it is
                // not added to the group list.
                getSelectFields().add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                // Grouping on the plain column gives one row per distinct modality, so a study can
                // span several rows. FieldResult.appendStudyModality can merge those rows into one
                // value.
                getSelectFields().add("series.modality");
                addGroup("series.modality");
            }
            // Both branches read the series table, so the flag is set either way.
            setNeedSeries(true);
        }
        return this;
    }
}
