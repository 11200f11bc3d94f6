/*
 * Base for builders that turn a set of requested tags into the column list of a study query. The
 * caller first sets the requested tags. Each subclass add method then appends a column expression
 * to the select list and records, in the field index, the zero-based position that the value will
 * have in a result row. The shared counter hands out those positions, so the order of the add
 * calls fixes the row layout. The FieldResult from setResult later reads rows by those positions,
 * and clear rewinds the positions so the builder can be reused.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.BaseBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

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

@Slf4j
public abstract class FieldBuilder extends BaseBuilder {
    /**
     * These two keys index the reading-physician and private-flag columns in the field index. They
     * are not in SUPPORTED_TAGS, so a caller who requests them gets a warning from
     * noticeNotImplemented.
     */
    public static final Tags READING_PHYSICIAN_NAME = new Tags(-1, new String[]{""});
    public static final Tags PRIVATE_RECORD = new Tags(-2, new String[]{""});
    /**
     * noticeNotImplemented checks requested tags against this list, and the list cannot be
     * modified.
     */
    public static final List<Tags> SUPPORTED_TAGS = Collections.unmodifiableList(Arrays.asList(STUDY_INSTANCE_UID, STUDY_ID, STUDY_DATE,
            STUDY_TIME, MODALITY, MODALITIES_IN_STUDY, PATIENT_NAME, PATIENT_ID, STUDY_DESCRIPTION, ACCESSION_NUMBER,
            SOURCE_AE_TITLE, STUDY_RECEIVED_DATE, REFERRING_PHYSICIAN_NAME, PATIENT_BIRTH_DATE));
    /**
     * One entry per add call, and an entry may hold several comma-separated columns (the patient
     * name holds seven), so its size is not the row width.
     */
    private final List<String> selectFields = new LinkedList<>();
    /**
     * Maps a tag to the row position of its first column, kept in insertion order. Adding the same
     * tag twice overwrites the position, but the counter still moves on.
     */
    private final Map<Tags, Integer> fieldIndex = new LinkedHashMap<>();

    @Getter
    private final Collection<Tags> fieldTags = new ArrayList<>();
    /**
     * Only the regular builder fills this list, with the same text it puts in the select list.
     */
    private final List<String> groupFields = new ArrayList<>();
    /**
     * The next free row position, starting at zero.
     */
    private int counter = 0;

    protected FieldBuilder(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    public boolean hasField(Tags item) {
        return fieldTags.contains(item);
    }

    /**
     * This replaces the requested set instead of merging into it. The conditional add methods test
     * hasField against this set, so call this before them.
     */
    public FieldBuilder setFieldTags(Collection<Tags> fieldTags) {
        this.fieldTags.clear();
        this.fieldTags.addAll(fieldTags);
        return this;
    }

    public Map<Tags, Integer> getFieldIndex() {
        return fieldIndex;
    }

    public Integer getFieldIndex(Tags item) {
        return fieldIndex.get(item);
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public List<String> getGroupFields() {
        return groupFields;
    }

    /**
     * Returns the current position, then advances by one. For example, after the study UID takes 0
     * and the date takes 1, the next call returns 2.
     */
    public int getAndIncrement() {
        return counter++;
    }

    /**
     * Advances by i without returning a position, which reserves the extra columns of a
     * multi-column field.
     */
    public void setIncrement(int i) {
        counter += i;
    }

    /**
     * Subclasses override this so that each builder wraps its rows in its own result type.
     */
    public FieldResult setResult(Object[] queryResults) {
        return new FieldResult(queryResults, this);
    }

    public abstract FieldBuilder addStudyUID();

    public abstract FieldBuilder addStudyDate();

    public abstract FieldBuilder addStudyTime();

    public abstract FieldBuilder addStudyDescription();

    public abstract FieldBuilder addPatientName();

    public abstract FieldBuilder addPatientId();

    public abstract FieldBuilder addPatientBirthDate();

    public abstract FieldBuilder addAccessionNumber();

    public abstract FieldBuilder addReceived();

    public abstract FieldBuilder addSourceAE();

    public abstract FieldBuilder addStudyId();

    public abstract FieldBuilder addReferringPhysician();

    public abstract FieldBuilder addMustReferringPhysician();

    public abstract FieldBuilder addReadingPhysician();

    public abstract FieldBuilder addPrivate();

    public abstract FieldBuilder addModality();

    /**
     * Warning, if field is not implemented,
     * add this attribute to SUPPORTED_TAGS, then this will not give a message.
     */
    public void noticeNotImplemented() {
        fieldTags.forEach(tag -> {
            if (log.isWarnEnabled() && !SUPPORTED_TAGS.contains(tag)) {
                log.warn("Skip unsupported field {}", tag);
            }
        });
    }

    @Override
    public void clear() {
        // Rewinds positions to zero and empties the column and index lists, but keeps the
        // requested tags so the same request can be rebuilt.
        counter = 0;
        selectFields.clear();
        fieldIndex.clear();
        groupFields.clear();
    }
}
