package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialized builder for managing field selection in DICOM queries.
 * Extends BaseBuilder to provide functionality for selecting specific fields in SQL queries.
 *
 */
public class FieldBuilder extends BaseBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(FieldBuilder.class);

    /**
     * Fields for person name components in newer PACS versions.
     */
    public static final List<String> PERSON_NAME_FIELDS;

    static {
        // The list order fixes the column order of the consolidated person name columns used when
        // pacsVersion23 is true.
        PERSON_NAME_FIELDS = Collections.unmodifiableList(Arrays.asList("alphabeticName", "ideographicName", "phoneticName"));
    }

    /**
     * Fields for person name components in older PACS versions.
     */
    public static final List<List<String>> PERSON_NAME_OLD_FIELDS;

    static {
        // Three groups of five components give 15 columns per person name. The group suffixes keep
        // every component name unique, so one index map can hold all 15 without overwriting.
        PERSON_NAME_OLD_FIELDS = Collections.unmodifiableList(Arrays.asList(
                Arrays.asList("familyName", "givenName", "middleName", "namePrefix", "nameSuffix"),
                Arrays.asList("familyNameI", "givenNameI", "middleNameI", "namePrefixI", "nameSuffixI"),
                Arrays.asList("familyNameP", "givenNameP", "middleNameP", "namePrefixP", "nameSuffixP")
        ));
    }

    /**
     * Custom tags for special database fields.
     */
    public static final Tags STUDY_PK = new Tags(-2, "studyPk");
    /**
     * These tags key internal columns in fieldIndex only. They are never looked up in the
     * requested fields, so they do not need to be in that set.
     */
    public static final Tags SERIES_PK = new Tags(-3, "seriesPk");
    public static final Tags PATIENT_PK = new Tags(-4, "patientPk");
    public static final Tags DICOM_ATTR = new Tags(-5, "dicomAtt");

    /**
     * Column order in the SELECT list. Every entry added here also advances index once, so a tag's
     * Index equals its position in this list.
     */
    private final List<String> selectFields = new ArrayList<>();
    /**
     * Maps each tag to its result column position. Insertion order follows the order of the add
     * calls.
     */
    private final Map<Tags, Index> fieldIndex = new LinkedHashMap<>();

    /**
     * Next free column position. It stays equal to selectFields.size() as long as columns are
     * added only through these methods.
     */
    private int index;
    private Set<Tags> fields = new LinkedHashSet<>();

    public FieldBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    /**
     * Sets the fields to include in query results.
     *
     * @param fields Set of field tags to include
     * @return This builder instance for method chaining
     */
    public FieldBuilder setFields(Set<Tags> fields) {
        // A null set is treated as empty. The conditional adders then add nothing, while the
        // unconditional UID, pk and attribute adders still add their columns.
        if (fields == null) {
            fields = new LinkedHashSet<>();
        }
        // The set is kept as given, not copied, so later changes to the caller's set affect
        // subsequent add calls.
        this.fields = fields;
        return this;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public Map<Tags, Index> getFieldIndex() {
        return fieldIndex;
    }

    /**
     * Adds the Transfer Syntax UID field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addTransferSyntax() {
        if (fields.contains(Tags.TRANSFER_SYNTAX_UID)) {
            // Post-increment gives this column the current position. For example, if two columns
            // are already added, this one gets 2 and index becomes 3.
            fieldIndex.put(Tags.TRANSFER_SYNTAX_UID, new Index(index++));
            selectFields.add("location.transferSyntaxUID");
            // A location column is only reachable through the instance, so both join flags are
            // set.
            setNeedInstance(true);
            setNeedLocation(true);
        }
        return this;
    }

    /**
     * Adds the SOP Class UID field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSOPClassUID() {
        if (fields.contains(Tags.SOP_CLASS_UID)) {
            fieldIndex.put(Tags.SOP_CLASS_UID, new Index(index++));
            selectFields.add("instance.sopClassUID");
            setNeedInstance(true);
        }
        return this;
    }

    /**
     * Adds the SOP Instance UID field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSOPInstanceUID() {
        // Added whatever the requested fields are, so every query returns the instance UID.
        fieldIndex.put(Tags.SOP_INSTANCE_UID, new Index(index++));
        selectFields.add("instance.sopInstanceUID");
        setNeedInstance(true);
        return this;
    }

    /**
     * Adds the Study Date field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addStudyDate() {
        if (fields.contains(Tags.STUDY_DATE)) {
            fieldIndex.put(Tags.STUDY_DATE, new Index(index++));
            selectFields.add("study.studyDate");
        }
        return this;
    }

    /**
     * Adds the Study Time field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addStudyTime() {
        if (fields.contains(Tags.STUDY_TIME)) {
            fieldIndex.put(Tags.STUDY_TIME, new Index(index++));
            selectFields.add("study.studyTime");
        }
        return this;
    }

    /**
     * Adds the Accession Number field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addAccessionNumber() {
        if (fields.contains(Tags.ACCESSION_NUMBER)) {
            fieldIndex.put(Tags.ACCESSION_NUMBER, new Index(index++));
            selectFields.add("study.accessionNumber");
        }
        return this;
    }

    /**
     * Adds the Modality field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addModality() {
        // Also selected when only MODALITIES_IN_STUDY is requested, because that tag has no column
        // of its own and Tags.MODALITY supplies the values.
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            fieldIndex.put(Tags.MODALITY, new Index(index++));
            selectFields.add("series.modality");
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Adds the Modalities in Study field to the query if requested.
     * This is a special case that doesn't add to the SQL query but affects subsequent processing.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addModalityInStudy() {
        if (fields.contains(Tags.MODALITIES_IN_STUDY)) {
            // -1 marks a tag that has no column. It consumes no position and does not advance
            // index.
            fieldIndex.put(Tags.MODALITIES_IN_STUDY, new Index(-1));
        }
        return this;
    }

    /**
     * Adds the Modality field with GROUP_CONCAT_DISTINCT function if needed.
     * Used for studies with multiple series that may have different modalities.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addModalityCombined() {
        // Use either this or addModality for one query. Both key Tags.MODALITY, and the later
        // call's position replaces the earlier one in fieldIndex.
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            // Boolean.TRUE.equals treats a null setting as false, which selects the raw column.
            if (Boolean.TRUE.equals(cfg.getAggregateDataByDatabase())) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.modality)");
            } else {
                selectFields.add("series.modality");
            }
            fieldIndex.put(Tags.MODALITY, new Index(index++));
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Adds the Study Description field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addStudyDescription() {
        if (fields.contains(Tags.STUDY_DESCRIPTION)) {
            fieldIndex.put(Tags.STUDY_DESCRIPTION, new Index(index++));
            selectFields.add("study.studyDescription");
        }
        return this;
    }

    /**
     * Adds the Series Description field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSeriesDescription() {
        if (fields.contains(Tags.SERIES_DESCRIPTION)) {
            fieldIndex.put(Tags.SERIES_DESCRIPTION, new Index(index++));
            selectFields.add("series.seriesDescription");
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Adds all Patient Name fields to the query if requested.
     * The approach differs based on PACS version:
     * - For PACS 5.23+, consolidated name fields are used
     * - For older PACS versions, separate fields for different character sets are used
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addPatientName() {
        if (fields.contains(Tags.PATIENT_NAME)) {
            // A person name spans several columns, so its Index holds a map from component name to
            // column position instead of a single position.
            Map<String, Integer> patientNameIndex = new HashMap<>();
            // The helper advances its own copy of the int parameter, so the returned value must be
            // stored back. Otherwise the next column would reuse positions already taken.
            index = addPersonNameFields(selectFields, "patientName", patientNameIndex, index);
            fieldIndex.put(Tags.PATIENT_NAME, new Index(patientNameIndex));
            setNeedPatientName(true);
        }
        return this;
    }

    /**
     * Adds the Patient ID field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addPatientID() {
        if (fields.contains(Tags.PATIENT_ID)) {
            fieldIndex.put(Tags.PATIENT_ID, new Index(index++));
            selectFields.add("patientIds.patientId");
            setNeedPatientID(true);
        }
        return this;
    }

    /**
     * Adds the Patient Birth Date field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addPatientBirthDate() {
        if (fields.contains(Tags.PATIENT_BIRTH_DATE)) {
            fieldIndex.put(Tags.PATIENT_BIRTH_DATE, new Index(index++));
            selectFields.add("patients.patientBirthDate");
            setNeedPatient(true);
        }
        return this;
    }

    /**
     * Adds the Patient Sex field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addPatientSex() {
        if (fields.contains(Tags.PATIENT_SEX)) {
            fieldIndex.put(Tags.PATIENT_SEX, new Index(index++));
            selectFields.add("patients.patientSex");
            setNeedPatient(true);
        }
        return this;
    }

    /**
     * Adds the Study Instance UID field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addStudyInstanceUID() {
        fieldIndex.put(Tags.STUDY_INSTANCE_UID, new Index(index++));
        selectFields.add("study.studyUID");
        return this;
    }

    /**
     * Adds the Series Instance UID field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSeriesInstanceUID() {
        fieldIndex.put(Tags.SERIES_INSTANCE_UID, new Index(index++));
        selectFields.add("series.seriesInstanceUID");
        setNeedSeries(true);
        return this;
    }

    /**
     * Adds the Study ID field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addStudyID() {
        if (fields.contains(Tags.STUDY_ID)) {
            selectFields.add("study.studyID");
            fieldIndex.put(Tags.STUDY_ID, new Index(index++));
        }
        return this;
    }

    /**
     * Adds the Number of Frames field to the query if requested.
     * This field is only available in PACS version 5.7 and higher.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addNumberOfFrames() {
        if (fields.contains(Tags.NUMBER_OF_FRAMES)) {
            // Below the version checked here, no column is added. The tag is mapped to -1 instead
            // and index is not advanced.
            if (CommonUtil.v2HigherEqualThenV1("5.7", cfg.getPacsVersion())) {
                selectFields.add("instance.numberOfFrames");
                fieldIndex.put(Tags.NUMBER_OF_FRAMES, new Index(index++));
                setNeedInstance(true);
            } else {
                LOG.info("NUMBER_OF_FRAMES is not supported as a result parameter - default 0");
                fieldIndex.put(Tags.NUMBER_OF_FRAMES, new Index(-1));
            }
        }
        return this;
    }

    /**
     * Adds the Study Received Date field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addReceivedDate() {
        if (fields.contains(Tags.STUDY_RECEIVED_DATE)) {
            fieldIndex.put(Tags.STUDY_RECEIVED_DATE, new Index(index++));
            selectFields.add("study.createdTime");
        }
        return this;
    }

    /**
     * Adds the Source AE Title field to the query if requested.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSourceAET() {
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            fieldIndex.put(Tags.SOURCE_AE_TITLE, new Index(index++));
            selectFields.add("series.sourceAE");
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Adds the Source AE Title field with GROUP_CONCAT_DISTINCT function if needed.
     * Used for studies with multiple series that may have different source AE titles.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSourceAETCombine() {
        if (fields.contains(Tags.SOURCE_AE_TITLE)) {
            if (Boolean.TRUE.equals(cfg.getAggregateDataByDatabase())) {
                selectFields.add("GROUP_CONCAT_DISTINCT(series.sourceAE)");
            } else {
                selectFields.add("series.sourceAE");
            }
            fieldIndex.put(Tags.SOURCE_AE_TITLE, new Index(index++));
            setNeedSeries(true);
        }
        return this;
    }

    /**
     * Adds all Referring Physician Name fields to the query if requested.
     * Similar to addPatientName(), the approach differs based on PACS version.
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addReferringPhysician() {
        if (fields.contains(Tags.REFERRING_PHYSICIAN_NAME)) {
            Map<String, Integer> refPhysicianIndex = new HashMap<>();
            // This uses the same component names as the patient name, so it needs its own map to
            // keep the positions from colliding.
            index = addPersonNameFields(selectFields, "refPhysician", refPhysicianIndex, index);
            fieldIndex.put(Tags.REFERRING_PHYSICIAN_NAME, new Index(refPhysicianIndex));
            setNeedReferringPhysician(true);
        }
        return this;
    }

    /**
     * Adds the Study primary key field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addStudyPk() {
        selectFields.add("study.pk");
        fieldIndex.put(STUDY_PK, new Index(index++));
        return this;
    }

    /**
     * Adds the Series primary key field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addSeriesPk() {
        selectFields.add("series.pk");
        fieldIndex.put(SERIES_PK, new Index(index++));
        setNeedSeries(true);
        return this;
    }

    /**
     * Adds the Patient primary key field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addPatientPk() {
        selectFields.add("patients.pk");
        fieldIndex.put(PATIENT_PK, new Index(index++));
        setNeedPatient(true);
        return this;
    }

    /**
     * Adds the Dicom Attribute field to the query (always included).
     *
     * @return This builder instance for method chaining
     */
    public FieldBuilder addDicomAttribute() {
        selectFields.add("attribute.attrs");
        fieldIndex.put(DICOM_ATTR, new Index(index++));
        setNeedDicomAttribute(true);
        return this;
    }

    /**
     * Helper method to add person name fields to the query.
     * This handles the different field structures between PACS versions.
     *
     * @param selectFields List to append the selected fields to
     * @param tableName Database table name prefix for the fields
     * @param personIndex Map to store field indices
     * @param index Starting index for field numbering
     * @return The next available index after adding these fields
     */
    private int addPersonNameFields(List<String> selectFields, String tableName,
                                    Map<String, Integer> personIndex, int index) {
        // Worked example: starting at index 4 with pacsVersion23, the components take positions 4,
        // 5 and 6 and the method returns 7. On older versions the name takes 15 positions and the
        // method returns 19.
        if (pacsVersion23) {
            for (String val : PERSON_NAME_FIELDS) {
                selectFields.add(tableName + "." + val);
                personIndex.put(val, index++);
            }
        } else {
            for (List<String> valList : PERSON_NAME_OLD_FIELDS) {
                for (String val : valList) {
                    selectFields.add(tableName + "." + val);
                    personIndex.put(val, index++);
                }
            }
        }
        return index;
    }

    /**
     * Clears all field selections and configuration flags.
     */
    @Override
    public void clear() {
        // Numbering restarts at 0 for the next build. The requested fields set is kept, so the
        // same selection applies unless setFields is called again.
        this.index = 0;
        this.fieldIndex.clear();
        selectFields.clear();
        super.clear();
    }
}
