/*
 * Turns a map of requested tag values into a SQL-like condition string plus the named parameters
 * it binds. Configure filterTags, the date defaults, the encodings, strict and entityDateIsDate
 * first, then call the set methods. Each set method reads its tag and returns unchanged when the
 * value is empty; otherwise it appends one condition to filters and its :name values to
 * parameters, and raises the inherited need-series, need-patient or need-instance flag when the
 * condition reads those tables. build joins the conditions with AND, getParameters returns the
 * matching values, and clear empties both between queries.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder;

import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterBuilder extends BaseBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(FilterBuilder.class);
    /**
     * Splits a patient-name search into words on any run of whitespace.
     */
    private static final Pattern splitBySpace = Pattern.compile("\\s+");
    /**
     * Tags the set methods read; the STRICT_* entries switch matching modes rather than adding
     * conditions of their own.
     */
    private static final List<Integer> supportedTags = Arrays.asList(Tags.TRANSFER_SYNTAX_UID,
            Tags.STUDY_INSTANCE_UID, Tags.STUDY_ID, Tags.SOP_INSTANCE_UID, Tags.SERIES_INSTANCE_UID,
            Tags.STUDY_DATE, Tags.MODALITY, Tags.MODALITIES_IN_STUDY, Tags.STRICT_ACCESSION_NUMBER,
            Tags.STRICT_PATIENT_ID, Tags.PATIENT_NAME, Tags.PATIENT_ID, Tags.STUDY_DESCRIPTION,
            Tags.ACCESSION_NUMBER, Tags.SOURCE_AE_TITLE, Tags.SERIES_DESCRIPTION);
    private static final String PATIENT_ID_KEY = "patientId";
    /**
     * Conditions in call order; each is wrapped in parentheses except the bare isPrivate=0 from
     * addExtraParameters.
     */
    private final List<String> filters = new LinkedList<>();
    /**
     * Values keyed by the :name placeholders in filters; a later put under the same key replaces
     * the earlier value.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private String defaultStartDate;
    private String defaultEndDate;
    /**
     * Passed with encodeTo to CommonUtil.getEncoded for name, description, AE title and physician
     * text before that text is matched.
     */
    private String encodeFrom;
    private String encodeTo;
    /**
     * Requested tag mapped to its search value; for the STRICT_* keys only a non-null value
     * matters.
     */
    private Map<Integer, Object> filterTags = new LinkedHashMap<>();
    private boolean entityDateIsDate;
    /**
     * Three states: TRUE forces exact accession and patient ID matches, FALSE forces substring
     * matches, and null lets the STRICT_* tags decide.
     */
    private Boolean strict;

    public void setFilterTags(Map<Integer, Object> filterTags) {
        this.filterTags = filterTags;
    }

    public void setDefaultStartDate(String defaultStartDate) {
        this.defaultStartDate = defaultStartDate;
    }

    public void setDefaultEndDate(String defaultEndDate) {
        this.defaultEndDate = defaultEndDate;
    }

    public void setEncodeFrom(String encodeFrom) {
        this.encodeFrom = encodeFrom;
    }

    public void setEncodeTo(String encodeTo) {
        this.encodeTo = encodeTo;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setEntityDateIsDate(boolean entityDateIsDate) {
        this.entityDateIsDate = entityDateIsDate;
    }

    public void setStrict(Boolean strict) {
        this.strict = strict;
    }

    /**
     * Reads STUDY_DATE as "from-to" and falls back to a default for a missing or empty side.
     * String.split drops trailing empty strings, so "A-" gives ["A"] and takes dateTo from the
     * default end, "-B" gives ["", "B"] and takes dateFrom from the default start, and a value
     * without '-' becomes dateFrom only.
     */
    public FilterBuilder setDate() {
        String value = getTagString(Tags.STUDY_DATE).trim();
        String dateFrom = CommonUtil.getString(this.defaultStartDate);
        String dateTo = CommonUtil.getString(this.defaultEndDate);
        // Nothing requested and no defaults, so no date condition is added.
        if (value.isEmpty() && dateFrom.isEmpty() && dateTo.isEmpty()) {
            return this;
        }
        if (!value.isEmpty()) {
            String[] dates = value.split("-");
            dateFrom = getArrayItem(dates, 0, dateFrom).trim();
            dateTo = getArrayItem(dates, 1, dateTo).trim();
        }

        // Both sides can still be empty, e.g. "-" splits to an empty array and both defaults are
        // empty, so this guard keeps addStudyDate from getting two empty strings.
        if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
            addStudyDate(dateFrom, dateTo);
        }
        return this;
    }

    private void addStudyDate(String dateFrom, String dateTo) {
        // Chooses one of three shapes: equal bounds bind only dateEquals, two different bounds a
        // closed range, one bound an open range. The final else relies on dateTo being non-empty,
        // which the guard in setDate ensures.
        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            if (dateFrom.equals(dateTo)) {
                this.filters.add("(study.studyDate=:dateEquals)");
                parameters.put("dateEquals", getDate(dateFrom));
            } else {
                this.filters.add("(study.studyDate>=:dateFrom AND study.studyDate<=:dateTo)");
                parameters.put("dateFrom", getDate(dateFrom));
                parameters.put("dateTo", getDate(dateTo));
            }
        } else if (!dateFrom.isEmpty()) {
            this.filters.add("(study.studyDate>=:dateFrom)");
            parameters.put("dateFrom", getDate(dateFrom));
        } else {
            this.filters.add("(study.studyDate<=:dateTo)");
            parameters.put("dateTo", getDate(dateTo));
        }
    }

    private Object getDate(String value) {
        // entityDateIsDate decides which CommonUtil conversion produces the bound value, so the
        // parameter type follows that setting.
        if (entityDateIsDate) {
            return CommonUtil.dateStringToDate(value);
        } else {
            return CommonUtil.validDateString(value);
        }
    }

    private static String getArrayItem(String[] items, int index, String defaultItem) {
        // Returns items[index] when the array reaches that index and the entry is non-empty;
        // otherwise it returns defaultItem.
        if (items.length > index && !(items[index].isEmpty())) {
            return items[index];
        } else {
            return defaultItem;
        }
    }

    public FilterBuilder setModality() {
        String value = getTagString(Tags.MODALITY);
        if (value.isEmpty()) {
            return this;
        }
        // A backslash separates multiple values, so CT\MR becomes the IN list [CT, MR]; the regex
        // literal matches one literal backslash. One value binds the same key as a plain string.
        if (value.contains("\\")) {
            this.filters.add("(series.modality IN (:modalities))");
            this.parameters.put("modalities", Arrays.asList(value.split("\\\\")));
        } else {
            this.filters.add("(series.modality = :modalities)");
            this.parameters.put("modalities", value);
        }
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setPatientName() {
        String value = getTagString(Tags.PATIENT_NAME);
        if (value.isEmpty()) {
            return this;
        }
        // Each word gets its own parameter patName0, patName1 and so on, and must occur in at
        // least one of the seven name columns: words are ANDed and columns ORed. lower() on the
        // columns and the lowercased, encoded parameter make the match case-insensitive; e.g. "ab
        // cd" binds patName0=%ab% and patName1=%cd%.
        final String[] parts = splitBySpace.split(value.trim());
        List<String> searchParts = new ArrayList<>();
        for (int i = 0; i < parts.length; ++i) {
            String key = "patName" + i;
            searchParts.add("(lower(patient.firstName) LIKE :" + key +
                    " OR lower(patient.lastName) LIKE :" + key +
                    " OR lower(patient.middleName) LIKE :" + key +
                    " OR lower(patient.prefix) LIKE :" + key +
                    " OR lower(patient.suffix) LIKE :" + key +
                    " OR lower(patient.ideographic) LIKE :" + key +
                    " OR lower(patient.phonetic) LIKE :" + key + ")");
            this.parameters.put(key,
                    "%" + CommonUtil.getEncoded(parts[i], encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        }
        // One word adds its group as is; several words give ((w0)) AND ((w1)), because each part
        // already carries its own parentheses.
        if (searchParts.size() == 1) {
            this.filters.add(searchParts.get(0));
        } else {
            this.filters.add("(" + String.join(") AND (", searchParts) + ")");
        }
        setNeedPatient(true);
        return this;
    }

    public FilterBuilder setSeriesDescription() {
        String value = getTagString(Tags.SERIES_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        // Case-insensitive substring match: lower() on the column and an encoded, lowercased
        // %value% parameter.
        this.filters.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
        this.parameters.put("seriesDescription",
                "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setStudyDescription() {
        String value = getTagString(Tags.STUDY_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        }
        // Same matching as the series description, but on a study column, so no flag is raised;
        // setSourceAETitle follows the same pattern.
        this.filters.add("(lower(study.studyDescription) LIKE :studyDescription)");
        this.parameters.put("studyDescription",
                "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    public FilterBuilder setSourceAETitle() {
        String value = getTagString(Tags.SOURCE_AE_TITLE);
        if (value.isEmpty()) {
            return this;
        }
        this.filters.add("(lower(study.sourceAE) LIKE :sourceAE)");
        this.parameters.put("sourceAE",
                "%" + CommonUtil.getEncoded(value, encodeFrom, encodeTo).toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    public FilterBuilder setAccessionNumber() {
        String value = getTagString(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        }
        // && binds tighter than ||, so the match is exact when strict is TRUE, or when strict is
        // null and STRICT_ACCESSION_NUMBER has a non-null value; otherwise it is a lowercase
        // substring search. Unlike the description filters, the value does not go through
        // getEncoded.
        if (Boolean.TRUE.equals(this.strict) ||
                this.strict == null && this.filterTags.get(Tags.STRICT_ACCESSION_NUMBER) != null) {
            this.filters.add("(study.accessionNumber = :accessionNumber)");
            this.parameters.put("accessionNumber", value);
        } else {
            this.filters.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
            this.parameters.put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        return this;
    }

    public FilterBuilder setPatientId() {
        final String value = getTagString(Tags.PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        } else if (Boolean.TRUE.equals(this.strict)) {
            this.filters.add("(patient.patientId = :patientId)");
            this.parameters.put(PATIENT_ID_KEY, value);
        } else if (this.filterTags.get(Tags.STRICT_PATIENT_ID) != null && this.strict == null) {
            this.filters.add("(patient.patientId = :patientId OR patient.patientId LIKE :patientId1)");
            this.parameters.put(PATIENT_ID_KEY, value);
            this.parameters.put("patientId1", value + "[%");
        } else {
            // strict FALSE, or no STRICT_PATIENT_ID, falls through to a lowercase substring search
            // under the same key.
            this.filters.add("(lower(patient.patientId) LIKE :patientId)");
            this.parameters.put(PATIENT_ID_KEY, "%" + value.toLowerCase(Locale.getDefault()) + "%");
        }
        setNeedPatient(true);
        return this;
    }

    public FilterBuilder setSOPInstanceUid() {
        String value = getTagString(Tags.SOP_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        this.filters.add("(instance.sopInstanceUID = :instanceUID)");
        this.parameters.put("instanceUID", value);
        // Instance conditions raise both the need-series and the need-instance flags;
        // setTransferSyntax does the same.
        setNeedSeries(true);
        setNeedInstance(true);
        return this;
    }

    public FilterBuilder setSeriesInstanceUid() {
        String value = getTagString(Tags.SERIES_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        this.filters.add("(series.seriesInstanceUID = :seriesUID)");
        this.parameters.put("seriesUID", value);
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setStudyInstanceUid() {
        return setStudyInstanceUid(getTagString(Tags.STUDY_INSTANCE_UID));
    }

    public FilterBuilder setStudyInstanceUid(String value) {
        // Shares the studyUID key with setSeriesStudyUid, so calling both binds the later value to
        // both conditions.
        if (CommonUtil.isEmpty(value)) {
            return this;
        }
        this.filters.add("(study.studyUID = :studyUID)");
        this.parameters.put("studyUID", value);
        return this;
    }

    public FilterBuilder setSeriesStudyUid(String value) {
        if (CommonUtil.isEmpty(value)) {
            return this;
        }
        // Filters on series.studyUID but raises no flag itself.
        this.filters.add("(series.studyUID = :studyUID)");
        this.parameters.put("studyUID", value);
        return this;
    }

    private String getTagString(int tag) {
        // Every set method reads its value here, as the CommonUtil.getString form of the mapped
        // entry.
        return CommonUtil.getString(this.filterTags.get(tag));
    }

    public FilterBuilder setTransferSyntax() {
        String value = getTagString(Tags.TRANSFER_SYNTAX_UID);
        if (value.isEmpty()) {
            return this;
        }
        this.filters.add("(instance.transferSyntaxUID = :transferSyntaxUID)");
        this.parameters.put("transferSyntaxUID", value);
        setNeedSeries(true);
        setNeedInstance(true);
        return this;
    }

    public FilterBuilder setStudyId() {
        String value = getTagString(Tags.STUDY_ID);
        if (value.isEmpty()) {
            return this;
        }
        // Study ID is matched as a lowercase substring, without getEncoded.
        this.filters.add("(lower(study.studyID) LIKE :studyID)");
        this.parameters.put("studyID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
        return this;
    }

    public FilterBuilder addExtraParameters(PluginExtraParameters extraParameters) {
        // Adds a visibility condition only when extra parameters are present and private viewing
        // is off. The physician patterns built below are not lowercased.
        if (extraParameters == null || extraParameters.isEmpty()) {
            return this;
        }
        if (!extraParameters.isViewPrivate()) {
            String userFirstName = extraParameters.getUserFirstName();
            String userLastName = extraParameters.getUserLastName();
            boolean noFirstName = userFirstName.isEmpty();
            boolean noLastName = userLastName.isEmpty();
            // With no user name, only studies with isPrivate=0 match.
            if (noFirstName && noLastName) {
                this.filters.add("study.isPrivate=0");
            } else if (!noFirstName && noLastName || noFirstName) {
                this.filters.add("(study.isPrivate=0 OR study.referringPhysician LIKE :physician OR study.readingPhysician LIKE :physician)");
                this.parameters.put("physician",
                        "%" + CommonUtil.getEncoded(userFirstName + userLastName, this.encodeFrom, this.encodeTo) + "%");
            } else {
                // With both names, first F and last L bind physician=%F%L% and physician1=%L%F%,
                // accepting either name order in either physician column.
                this.filters.add("(study.isPrivate=0 OR study.referringPhysician LIKE :physician OR study.referringPhysician LIKE :physician1 OR study.readingPhysician LIKE :physician OR study.readingPhysician LIKE :physician1)");
                String encodedFirst = CommonUtil.getEncoded(userFirstName, this.encodeFrom, this.encodeTo);
                String encodedLast = CommonUtil.getEncoded(userLastName, this.encodeFrom, this.encodeTo);
                this.parameters.put("physician", "%" + encodedFirst + "%" + encodedLast + "%");
                this.parameters.put("physician1", "%" + encodedLast + "%" + encodedFirst + "%");
            }
        }
        return this;
    }

    public String build() {
        // Joins the conditions with AND, e.g. two filters give "(a) AND (b)"; with no filters it
        // returns "".
        if (this.filters.isEmpty()) {
            return "";
        }
        return String.join(" AND ", this.filters);
    }

    @Override
    public void clear() {
        // Unlike FieldBuilder.clear, this resets the flags through the base class. Dates and
        // encodings become empty strings, while filterTags, strict and entityDateIsDate keep their
        // values.
        super.clear();
        this.defaultStartDate = "";
        this.defaultEndDate = "";
        this.encodeFrom = "";
        this.encodeTo = "";
        this.filters.clear();
        this.parameters.clear();
    }

    public boolean hasNotImplemented() {
        // While warn logging is enabled, it logs the first filter tag outside supportedTags in
        // eight-digit hex and returns true; otherwise it returns false.
        for (Integer tag : this.filterTags.keySet()) {
            if (LOG.isWarnEnabled() && !supportedTags.contains(tag)) {
                LOG.warn("Filter tag={} is not implemented.", String.format("%08X", tag));
                return true;
            }
        }
        return false;
    }

}
