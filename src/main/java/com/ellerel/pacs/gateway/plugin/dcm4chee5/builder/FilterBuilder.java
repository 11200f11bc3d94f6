/*
 * Builds the condition part of a query string from a map of DICOM tag filters, together with the
 * named parameter values it refers to. Each add method reads its tags from the map given to
 * setFilters and appends a parenthesized condition to filterFields. It stores bound values in
 * parameters under fixed names, sets the base builder's need flags where a condition uses another
 * alias, and returns this so calls chain. build joins the collected conditions with AND. clear
 * empties conditions and parameters but keeps the filters map; calling one add method twice adds
 * its condition twice while its parameter value is overwritten.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FilterBuilder extends BaseBuilder {
    /**
     * Splits on any run of commas, whitespace, carets or equals signs, so "Doe^John" and "Doe,
     * John" both give the tokens Doe and John.
     */
    private static final Pattern PATIENT_NAME_SPLITER = Pattern.compile("[,\\s\\^=]+");

    private static final String AND = " AND ";
    private static final String OR = " OR ";

    private final List<String> filterFields = new LinkedList<>();
    /**
     * Replaced as a whole by setFilters, which stores the caller's map reference; the add methods
     * only read it, and several of them test whether a key is present rather than what its value
     * is.
     */
    private Map<Tags, Object> filters = new HashMap<>();
    /**
     * Insertion order is kept; each key matches a ":name" placeholder in some condition, and
     * values are strings except the modality list and the integer object type.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public FilterBuilder(PluginConfiguration cfg) {
        super(cfg);
    }

    public void setFilters(Map<Tags, Object> filters) {
        this.filters = filters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    private String getTagValue(Tags tag) {
        return CommonUtil.getStringVal(filters.get(tag));
    }

    @Override
    public void clear() {
        // The filters map is left as is, so a cleared builder can rebuild conditions from the same
        // filters.
        super.clear();
        filterFields.clear();
        parameters.clear();
    }

    public FilterBuilder addSOPClassUID() {
        String value = getTagValue(Tags.SOP_CLASS_UID);
        if (!value.isEmpty()) {
            filterFields.add("(instance.sopClassUID = :sopClassUID)");
            parameters.put("sopClassUID", value);
            // Sets the base builder's instance flag, since the condition refers to the instance
            // alias.
            setNeedInstance(true);
        }
        return this;
    }

    public FilterBuilder addSOPInstanceUID() {
        String value = getTagValue(Tags.SOP_INSTANCE_UID);
        if (!value.isEmpty()) {
            filterFields.add("(instance.sopInstanceUID = :sopInstanceUID)");
            parameters.put("sopInstanceUID", value);
            setNeedInstance(true);
        }
        return this;
    }

    public FilterBuilder addTransferSyntaxUID() {
        String value = getTagValue(Tags.TRANSFER_SYNTAX_UID);
        if (!value.isEmpty()) {
            filterFields.add("(location.transferSyntaxUID = :transferSyntaxUID)");
            parameters.put("transferSyntaxUID", value);
            // The location alias is flagged together with the instance alias.
            setNeedInstance(true);
            setNeedLocation(true);
        }
        return this;
    }

    public FilterBuilder addStudyUID() {
        String value = getTagValue(Tags.STUDY_INSTANCE_UID);
        if (!value.isEmpty()) {
            filterFields.add("(study.studyUID = :studyUID)");
            parameters.put("studyUID", value);
        }
        return this;
    }

    public FilterBuilder addSeriesUID() {
        String value = getTagValue(Tags.SERIES_INSTANCE_UID);
        if (!value.isEmpty()) {
            filterFields.add("(series.seriesInstanceUID = :seriesInstanceUID)");
            parameters.put("seriesInstanceUID", value);
            setNeedSeries(true);
        }
        return this;
    }

    public FilterBuilder addPatientID() {
        String value = getTagValue(Tags.PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        }
        // Only the presence of the STRICT_PATIENT_ID key counts, whatever its value, and it
        // selects exact equality; otherwise the ID is lower-cased and wrapped in wildcards, so
        // "AB1" becomes "%ab1%" matched against lower(patientId). Unlike the accession number, it
        // is not passed through getEncoded.
        if (filters.containsKey(Tags.STRICT_PATIENT_ID)) {
            filterFields.add("(patientIds.patientId = :patientId)");
            parameters.put("patientId", value);
        } else {
            filterFields.add("(lower(patientIds.patientId) LIKE :patientId)");
            parameters.put("patientId", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        setNeedPatientID(true);
        return this;
    }

    public FilterBuilder addAccessionNumber() {
        String value = getTagValue(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        }
        // Same strict or substring choice as addPatientID, but the substring value is lower-cased
        // and then re-encoded through getEncoded before the wildcards are added.
        if (filters.containsKey(Tags.STRICT_ACCESSION_NUMBER)) {
            filterFields.add("(study.accessionNumber = :accessionNumber)");
            parameters.put("accessionNumber", value);
        } else {
            filterFields.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            parameters.put("accessionNumber", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }
        return this;
    }

    public FilterBuilder addStudyID() {
        String value = getTagValue(Tags.STUDY_ID);
        if (!value.isEmpty()) {
            filterFields.add("(lower(study.studyID) LIKE :studyID)");
            parameters.put("studyID", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }
        return this;
    }

    public FilterBuilder addStudyReceivedDate() {
        String value = getTagValue(Tags.STUDY_RECEIVED_DATE);
        if (!value.isEmpty()) {
            // The value is read as "from-to", with either side possibly missing; bounds are
            // converted from yyyyMMdd to yyyy.MM.dd and given day-start or day-end times before
            // being compared with createdTime.
            String[] values = getDateTimeRange(value, "yyyyMMdd", "yyyy.MM.dd");
            addRangeItems(values, "study.createdTime", "createdTimeFrom", "createdTimeTo");
        }
        return this;
    }

    public FilterBuilder addStudyDate() {
        String value = getTagValue(Tags.STUDY_DATE);
        if (!value.isEmpty()) {
            String[] values = getDateRange(value, "yyyyMMdd");
            addRangeItems(values, "study.studyDate", "studyDateFrom", "studyDateTo");
        }
        return this;
    }

    public FilterBuilder addStudyTime() {
        String value = getTagValue(Tags.STUDY_TIME);
        if (!value.isEmpty()) {
            String[] values = getTimeRange(value, "HHmmss");
            addRangeItems(values, "study.studyTime", "studyTimeFrom", "studyTimeTo");
        }
        return this;
    }

    public FilterBuilder addSourceAE() {
        String value = getTagValue(Tags.SOURCE_AE_TITLE);
        if (!value.isEmpty()) {
            filterFields.add("(lower(series.sourceAE) LIKE :sourceAE)");
            parameters.put("sourceAE", "%" + value.toLowerCase(Locale.getDefault()) + "%");
            setNeedSeries(true);
        }
        return this;
    }

    public FilterBuilder addModality() {
        String value = getTagValue(Tags.MODALITY);
        String valueIn = getTagValue(Tags.MODALITIES_IN_STUDY);

        boolean noModality = value.isEmpty();
        boolean noModalitiesInStudy = valueIn.isEmpty();

        // Modality and ModalitiesInStudy are merged into one backslash-separated list, so "CT" and
        // "MR\US" give "CT\MR\US", which splits into three items and yields the IN condition.
        if (noModality && noModalitiesInStudy) return this;

        if (!noModalitiesInStudy) {
            if (!noModality) value = value + "\\";
            value = value + valueIn;
        }

        List<String> items = new ArrayList<>();
        if (value.contains("\\")) {
            // The regex matches a single literal backslash; empty items from doubled or trailing
            // separators are dropped.
            items = Arrays.stream(value.split("\\\\")).filter(item -> !CommonUtil.isEmpty(item)).collect(Collectors.toList());
        } else {
            items.add(value);
        }
        if (!items.isEmpty()) {
            if (items.size() > 1) {
                filterFields.add("(series.modality IN (:modalities))");
                parameters.put("modalities", items);
            } else {
                filterFields.add("(series.modality = :modalities)");
                parameters.put("modalities", items.get(0));
            }
        }
        // Reached whenever either tag was non-empty, even if splitting left no items and no
        // condition was added.
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder addPatientName() {
        String value = getTagValue(Tags.PATIENT_NAME);
        String tableName = "patientName";
        // With the STRICT_PATIENT_NAME key present, an empty name means a patient without a name,
        // and a non-empty one is matched exactly per component when the DicomPersonName setting is
        // TRUE, or as substrings without lower-casing otherwise. Without the key, only a non-empty
        // name adds a case-insensitive substring match.
        if (filters.containsKey(Tags.STRICT_PATIENT_NAME)) {
            if (value.isEmpty()) {
                addPatientNamesEmpty();
            } else {
                if (Boolean.TRUE.equals(cfg.getDicomPersonName())) {
                    addNamesStrict(value, tableName);
                } else {
                    addNames(value, tableName, false);
                }
            }
            setNeedPatientName(true);
        } else if (!value.isEmpty()) {
            addNames(value, tableName, true);
            setNeedPatientName(true);
        }
        return this;
    }

    private void addPatientNamesEmpty() {
        List<String> fields = new ArrayList<>();
        // pacsVersion23 comes from the base builder and selects the flat PERSON_NAME_FIELDS column
        // list over the per-component PERSON_NAME_OLD_FIELDS lists.
        if (pacsVersion23) {
            FieldBuilder.PERSON_NAME_FIELDS.forEach(name ->
                    fields.add("(patientName." + name + " = '' OR patientName." + name + " is null)"));
        } else {
            FieldBuilder.PERSON_NAME_OLD_FIELDS.forEach(components -> components.forEach(name ->
                    fields.add("(patientName." + name + " = '' OR patientName." + name + " is null)"))
            );
        }
        // A patient matches when it has no name row at all or every name column is empty or null;
        // no parameters are bound.
        filterFields.add("(patients.nameFk is null OR (" + String.join(" AND ", fields) + "))");
    }

    public FilterBuilder addPatientBirthDate() {
        // Key presence matters here: a present key with an empty value matches patients whose
        // stored birth date is '*' or empty.
        if (filters.containsKey(Tags.PATIENT_BIRTH_DATE)) {
            String value = getTagValue(Tags.PATIENT_BIRTH_DATE);
            if (value.isEmpty()) {
                filterFields.add("(patients.patientBirthDate = '*' OR patients.patientBirthDate = '')");
            } else {
                filterFields.add("(patients.patientBirthDate = :patientBod)");
                // Dashes are stripped so a YYYY-MM-DD value compares against the compact YYYYMMDD
                // form.
                parameters.put("patientBod", value.replace("-", ""));
            }
            setNeedPatient(true);
        }
        return this;
    }

    public FilterBuilder addPatientSex() {
        if (filters.containsKey(Tags.PATIENT_SEX)) {
            String value = getTagValue(Tags.PATIENT_SEX);
            if (value.isEmpty()) {
                filterFields.add("(patients.patientSex = '*' OR patients.patientSex = '')");
            } else {
                // Both case forms are bound, so input "f" matches a stored "F" or "f".
                filterFields.add("(patients.patientSex = :patientSex OR patients.patientSex = :patientSex1)");
                parameters.put("patientSex", value.toUpperCase(Locale.getDefault()));
                parameters.put("patientSex1", value.toLowerCase(Locale.getDefault()));
            }
            setNeedPatient(true);
        }
        return this;
    }

    public FilterBuilder addReferringPhysicianName() {
        String value = getTagValue(Tags.REFERRING_PHYSICIAN_NAME);
        if (!value.isEmpty()) {
            addNames(value, "refPhysician", true);
            setNeedReferringPhysician(true);
        }
        return this;
    }

    public FilterBuilder addStudyDescription() {
        String value = getTagValue(Tags.STUDY_DESCRIPTION);
        if (!value.isEmpty()) {
            filterFields.add("(lower(study.studyDescription) LIKE :studyDescription)");
            parameters.put("studyDescription", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
        }
        return this;
    }

    public FilterBuilder addSeriesDescription() {
        String value = getTagValue(Tags.SERIES_DESCRIPTION);
        if (!value.isEmpty()) {
            filterFields.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
            parameters.put("seriesDescription", "%" + getEncoded(value.toLowerCase(Locale.getDefault())) + "%");
            setNeedSeries(true);
        }
        return this;
    }

    public FilterBuilder addObjectType() {
        // The object type filter, bound to the integer 0, is added only when
        // CommonUtil.v2HigherEqualThenV1 accepts the configured PACS version against "5.6"; unlike
        // the others, this condition has no surrounding parentheses.
        if (CommonUtil.v2HigherEqualThenV1("5.6", cfg.getPacsVersion())) {
            filterFields.add("location.objectType = :objectType");
            parameters.put("objectType", 0);
            setNeedLocation(true);
        }
        return this;
    }

    /**
     * values holds exactly two bounds, either of which may be empty. Two different bounds give a
     * closed range with two parameters, and equal bounds collapse to one equality bound to param1
     * only. A single bound gives an open-ended >= or <=, and two empties add nothing.
     */
    private void addRangeItems(String[] values, String columnName, String param1, String param2) {
        String itemFrom = values[0];
        String itemTo = values[1];

        if (itemFrom.isEmpty() && itemTo.isEmpty()) return;
        if (!itemFrom.isEmpty() && !itemTo.isEmpty()) {
            if (!itemFrom.equals(itemTo)) {
                filterFields.add("(" + columnName + " >= :" + param1 + " AND " + columnName + " <= :" + param2 + ")");
                parameters.put(param2, itemTo);
            } else {
                filterFields.add("(" + columnName + " = :" + param1 + ")");
            }
            parameters.put(param1, itemFrom);
        } else if (!itemFrom.isEmpty()) {
            filterFields.add("(" + columnName + " >= :" + param1 + ")");
            parameters.put(param1, itemFrom);
        } else {
            filterFields.add("(" + columnName + " <= :" + param2 + ")");
            parameters.put(param2, itemTo);
        }
    }

    private static String[] getDateTimeRange(String value, String formatFrom, String formatTo) {
        String[] result = {"", ""};
        // String.split drops trailing empty strings, so "X-" yields one element and an open upper
        // bound, while "-Y" yields an empty first element; parts after the second are ignored.
        String[] dateRange = value.split("-");
        int count = Math.min(dateRange.length, 2);
        for (int i = 0; i < count; ++i) {
            String dateFormed = CommonUtil.reFormatDate(dateRange[i].trim(), formatFrom, formatTo);
            // A reformatted result of at most ten characters is taken as a date without a time
            // part; a lower bound gets the start of its day.
            if (!dateFormed.isEmpty() && dateFormed.length() < 11) {
                // the range ends with the end of its last day
                dateFormed += i == 0 ? " 00:00:00" : " 23:59:59";
            }
            result[i] = dateFormed;
        }
        return result;
    }

    private static String[] getTimeRange(String value, String format) {
        String[] result = {"", ""};
        String[] dateRange = value.split("-");
        int count = Math.min(dateRange.length, 2);
        for (int i = 0; i < count; ++i) {
            // Each bound is passed through CommonUtil with the same input and output pattern, and
            // an absent bound stays empty.
            result[i] = CommonUtil.reFormatTime(dateRange[i].trim(), format, format);
        }
        return result;
    }

    private static String[] getDateRange(String value, String format) {
        String[] result = {"", ""};
        String[] dateRange = value.split("-");
        int count = Math.min(dateRange.length, 2);
        for (int i = 0; i < count; ++i) {
            result[i] = CommonUtil.reFormatDate(dateRange[i].trim(), format, format);
        }
        return result;
    }

    private String getEncoded(String value) {
        // Re-encodes text between the two configured encodings before it is bound into a LIKE or
        // equality parameter.
        return CommonUtil.getEncoded(value, cfg.getEncodingTo(), cfg.getEncoding());
    }

    private void addNames(String value, String tableName, boolean useLowerCase) {
        List<String> names = new ArrayList<>();
        String[] items = PATIENT_NAME_SPLITER.split(value);
        // i counts only kept tokens, so parameter names stay contiguous: "Doe John" for
        // patientName binds patientName0 to "%doe%" and patientName1 to "%john%".
        int i = 0;
        for (String item : items) {
            String val;
            if (useLowerCase) {
                val = getEncoded(item.toLowerCase(Locale.getDefault()));
            } else {
                val = getEncoded(item);
            }
            if (!val.isEmpty()) {
                names.add(appendNameParts(tableName, val, i++, useLowerCase));
            }
        }
        if (!names.isEmpty()) {
            // Every token must match (AND), while appendNameParts lets each token match any of the
            // name columns (OR).
            filterFields.add("(" + String.join(AND, names) + ")");
        }
    }

    private void addNamesStrict(String value, String tableName) {
        // person name components are separated by '=', their parts by '^'
        String[] components = value.split("=");
        // At most three components are used, and missing ones are padded with empty strings, so
        // every column still gets an equality condition.
        int componentCount = Math.min(components.length, 3);

        String[] comp = {"", "", ""};
        System.arraycopy(components, 0, comp, 0, componentCount);
        if (pacsVersion23) {
            for (int i = 0; i < 3; ++i) {
                String name = FieldBuilder.PERSON_NAME_FIELDS.get(i);
                String colName = tableName + i;
                // Each equality is added as its own unparenthesized entry, so build ANDs them with
                // the other filters.
                filterFields.add(tableName + "." + name + " = :" + colName);
                parameters.put(colName, getEncoded(comp[i]));
            }
        } else {
            // k numbers the fifteen parameters (three components times five parts) from tableName0
            // to tableName14 across both loops.
            int k = 0;
            for (int i = 0; i < 3; ++i) {
                String[] items = comp[i].split("\\^");
                int itemsCount = Math.min(items.length, 5);
                String[] val = {"", "", "", "", ""};
                System.arraycopy(items, 0, val, 0, itemsCount);
                for (int j = 0; j < 5; ++j) {
                    String name = FieldBuilder.PERSON_NAME_OLD_FIELDS.get(i).get(j);
                    String colName = tableName + k;
                    filterFields.add(tableName + "." + name + " = :" + colName);
                    parameters.put(colName, getEncoded(val[j]));
                    ++k;
                }
            }
        }
    }

    private String appendNameParts(String tableName, String value, int index, boolean useLowerCase) {
        String searchStart = "";
        String searchEnd = "";
        if (useLowerCase) {
            searchStart = "lower(";
            searchEnd = ")";
        }
        // All OR-ed columns for one token share this single parameter, bound once to the
        // wildcard-wrapped value.
        String colName = tableName + index;
        List<String> components = new ArrayList<>();
        if (pacsVersion23) {
            for (String name : FieldBuilder.PERSON_NAME_FIELDS) {
                components.add(searchStart + tableName + "." + name + searchEnd + " LIKE :" + colName);
            }
        } else {
            for (List<String> parts : FieldBuilder.PERSON_NAME_OLD_FIELDS) {
                // short values are matched against every name part, longer ones only against the first three
                int itemsCount = 3;
                if (value.length() < 5) {
                    itemsCount = parts.size();
                }
                for (int j = 0; j < itemsCount; ++j) {
                    components.add(searchStart + tableName + "." + parts.get(j) + searchEnd + " LIKE :" + colName);
                }
            }
        }
        // The parameter is stored even when no column condition is produced.
        parameters.put(colName, "%" + value + "%");
        if (components.isEmpty()) {
            return "";
        }
        return "(" + String.join(OR, components) + ")";
    }

    public String build() {
        // An empty string lets the caller tell that no filter was set.
        if (filterFields.isEmpty()) return "";
        return String.join(AND, filterFields);
    }
}
