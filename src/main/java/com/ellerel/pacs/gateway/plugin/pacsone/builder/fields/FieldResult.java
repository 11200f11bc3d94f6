/*
 * Copies one query row into a Study, using the positions that its FieldBuilder recorded. withStudy
 * must come first, because every with method writes into that study. Each with method does nothing
 * when the builder gave its tag no position, so only selected fields are filled. Text fields can
 * be trimmed and converted between the configured encodings. Dates are read through a different
 * path when the builder is set for PostgreSQL. Patient names are built from seven adjacent
 * columns.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import static com.ellerel.gateway.sdk.common.model.Tags.ACCESSION_NUMBER;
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
import static com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder.PRIVATE_RECORD;
import static com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldBuilder.READING_PHYSICIAN_NAME;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.combineItems;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.combineNameItems;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.dateToString;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getCleanPersonNameComponent;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getData;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getEncoded;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.getString;
import static com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil.isEmpty;
import static java.lang.Boolean.parseBoolean;

public class FieldResult {
    /**
     * Null until withStudy is called.
     */
    protected Study study;
    /**
     * One row, read by the builder's positions.
     */
    protected final Object[] queryResults;
    private final FieldBuilder builder;

    public FieldResult(Object[] queryResults, FieldBuilder builder) {
        this.queryResults = queryResults;
        this.builder = builder;
    }

    public FieldResult withStudy(Study study) {
        this.study = study;
        return this;
    }

    public FieldResult withStudyUID() {
        // Trimmed before the encoding conversion.
        fillField(STUDY_INSTANCE_UID, value -> getUnicode(value.trim()));
        return this;
    }

    public String getStudyUID() {
        // Returns the trimmed value without encoding, and an empty string when the UID was not
        // selected.
        return getField(STUDY_INSTANCE_UID).trim();
    }

    public FieldResult withStudyDate() {
        addAttributeDate(STUDY_DATE);
        return this;
    }

    public FieldResult withStudyTime() {
        fillField(STUDY_TIME, String::trim);
        return this;
    }

    public FieldResult withStudyDescription() {
        fillField(STUDY_DESCRIPTION, value -> getUnicode(value.trim()));
        return this;
    }

    public FieldResult withPatientName() {
        // The seven name columns are first joined into one name, then converted to the target
        // encoding.
        BiFunction<Object[], Integer, String> processResult = this::getPatientName;
        fillField(PATIENT_NAME, processResult.andThen(this::getUnicode));
        return this;
    }

    public FieldResult withPatientId() {
        fillField(PATIENT_ID, this::getUnicode);
        return this;
    }

    public FieldResult withPatientBirthDate() {
        addAttributeDate(PATIENT_BIRTH_DATE);
        return this;
    }

    public FieldResult withAccessionNumber() {
        fillField(ACCESSION_NUMBER, this::getUnicode);
        return this;
    }

    public FieldResult withReceived() {
        fillField(STUDY_RECEIVED_DATE, String::trim);
        return this;
    }

    public FieldResult withSourceAE() {
        // Stored as read, with no trimming or encoding.
        fillField(SOURCE_AE_TITLE);
        return this;
    }

    public FieldResult withStudyId() {
        fillField(STUDY_ID, this::getUnicode);
        return this;
    }

    public FieldResult withReferringPhysician() {
        // The name is stored as read when DICOM person names are configured, and otherwise cleaned
        // by getCleanPersonNameComponent.
        fillField(REFERRING_PHYSICIAN_NAME, this::getCleanNameIfNeed);
        return this;
    }

    public String getReferringPhysician() {
        return getField(REFERRING_PHYSICIAN_NAME);
    }

    public String getReadingPhysician() {
        return getField(READING_PHYSICIAN_NAME);
    }

    public Boolean getPrivateRecord() {
        Integer index = builder.getFieldIndex(PRIVATE_RECORD);
        // When the flag was not selected, the study counts as private. Boolean.parseBoolean
        // returns true only for the text "true", ignoring case, so a value such as "1" gives
        // false.
        if (index != null) {
            return parseBoolean(queryResults[index].toString());
        }
        return true;
    }

    public FieldResult withModality() {
        fillField(MODALITY, this::recombineModality);
        return this;
    }

    public FieldResult appendStudyModality() {
        // Merges this row's modality into the value already on the study, so that modalities
        // arriving on several rows for one study add up. withStudy must have been called first.
        Integer index = builder.getFieldIndex(MODALITY);
        if (index != null) {
            String modality = getData(queryResults, index).trim();
            study.setAttribute(MODALITY, combineItems(getString((Object) study.getAttribute(MODALITY)).trim(), modality));
        }
        return this;
    }

    /**
     * Reads the raw text with getData, then applies process to it.
     */
    public void fillField(Tags tag, UnaryOperator<String> process) {
        BiFunction<Object[], Integer, String> processResult = CommonUtil::getData;
        fillField(tag, processResult.andThen(process));
    }

    public void fillField(Tags tag) {
        fillField(tag, CommonUtil::getData);
    }

    /**
     * With no position for the tag, the study is left unchanged, and it is never cleared.
     */
    public void fillField(Tags tag, BiFunction<Object[], Integer, String> processResult) {
        Integer index = builder.getFieldIndex(tag);
        if (index != null) {
            study.setAttribute(tag, processResult.apply(queryResults, index));
        }
    }

    public void addAttributeDate(Tags tag) {
        Integer index = builder.getFieldIndex(tag);
        if (index != null) {
            // For PostgreSQL, the raw column object goes to dateToString. For other databases, the
            // value is read as text.
            if (builder.isPostgreSql()) {
                study.setAttribute(tag, dateToString(queryResults[index]).trim());
            } else {
                study.setAttribute(tag, getData(queryResults, index).trim());
            }
        }
    }

    /**
     * Returns an empty string, not null, when the tag has no position.
     */
    public String getField(Tags tag) {
        Integer index = builder.getFieldIndex(tag);
        if (index != null) {
            return getData(queryResults, index);
        }
        return "";
    }

    /**
     * Converts from the configured source encoding to the configured target encoding.
     */
    public String getUnicode(String data) {
        return getEncoded(data, builder.getConfig().getEncoding(), builder.getConfig().getEncodingTo());
    }

    /**
     * Reads the seven columns in the builder's order: last, first, middle, prefix and suffix form
     * the alphabetic part, followed by the ideographic and phonetic parts. For example, parts "A",
     * "B", "", "", "" give "A^B^^^". combineNameItems then merges that with the other two parts,
     * according to the DICOM person-name setting.
     */
    public String getPatientName(Object[] queryResults, int index) {
        String lastName = getData(queryResults, index);
        String firstName = getData(queryResults, index + 1);
        String middleName = getData(queryResults, index + 2);
        String prefix = getData(queryResults, index + 3);
        String suffix = getData(queryResults, index + 4);
        String ideographic = getData(queryResults, index + 5);
        String phonetic = getData(queryResults, index + 6);
        String alphabetic = lastName + "^" + firstName + "^" + middleName + "^" + prefix + "^" + suffix;
        return combineNameItems(alphabetic, ideographic, phonetic, builder.getConfig().isDicomPersonName());
    }

    private String getCleanNameIfNeed(String value) {
        if (builder.getConfig().isDicomPersonName()) {
            return value;
        }
        return getCleanPersonNameComponent(value);
    }

    public String recombineModality(String value) {
        // The split breaks on each single whitespace or comma, so ", " leaves an empty piece that
        // the loop drops, and the HashSet removes duplicates. For example, "CT, MR,CT" splits into
        // "CT", "", "MR", "CT" and yields CT and MR, joined with ", " in no fixed order.
        String[] items = value.trim().split("[\\s,]");
        Set<String> result = new HashSet<>();
        if (items.length > 0) {
            for (String item : items) {
                if (!isEmpty(item)) {
                    result.add(item.trim());
                }
            }
        }
        return String.join(", ", result);
    }
}
