/*
 * Turns a map of tag values into a SQL condition string of named-parameter clauses joined with
 * AND, plus the parameter map those names bind to. A caller sets filterTags first, then setStrict
 * and the encoding pair, then chains set methods; each one whose value is non-empty appends one
 * parenthesised clause, stores its parameters, and raises needSeries or needPatient when it
 * touches those tables. Text filters pass through CommonUtils.getEncoded, are lower-cased and
 * wrapped in % for contains matching, while UIDs match exactly. build joins the clauses, and the
 * static hasNotImplemented decides from a raw tag map whether a query should run at all.
 */
package com.ellerel.pacs.gateway.plugin.conquest.builder;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterBuilder extends BaseBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(FilterBuilder.class);

    /**
     * Strict tags pass hasNotImplemented as known but never count as a real filter there, and
     * setStrict reads them only for their presence.
     */
    private static final List<Integer> supportedStrictFilterTags = Arrays.asList(
            Tags.STRICT_ACCESSION_NUMBER.getTag(), Tags.STRICT_PATIENT_ID.getTag(),
            Tags.STRICT_PATIENT_NAME.getTag());

    /**
     * Tags that hasNotImplemented accepts and counts when their value is non-empty.
     */
    private static final List<Integer> supportedFilterTags = Arrays.asList(
            Tags.STUDY_INSTANCE_UID.getTag(), Tags.STUDY_ID.getTag(), Tags.STUDY_DESCRIPTION.getTag(),
            Tags.MODALITY.getTag(), Tags.MODALITIES_IN_STUDY.getTag(), Tags.STUDY_DATE.getTag(),
            Tags.SERIES_INSTANCE_UID.getTag(), Tags.SERIES_DESCRIPTION.getTag(), Tags.PATIENT_NAME.getTag(),
            Tags.PATIENT_ID.getTag(), Tags.ACCESSION_NUMBER.getTag(), Tags.REFERRING_PHYSICIAN_NAME.getTag());

    /**
     * Tags that hasNotImplemented tolerates only when at least one supported tag also carries a
     * non-empty value.
     */
    private static final List<Integer> ignoredFilterTags = Collections.singletonList(
            Tags.NON_DICOM_FOLDER_STUDY_UID.getTag());

    private boolean useStrictPatientID;
    private boolean useStrictAccessionNumber;
    private String encodeFrom;
    private String encodeTo;
    private final List<String> filters = new LinkedList<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * Stored by reference in setFilterTags and not reset by clear; every set method reads its
     * value from here.
     */
    private Map<Tags, Object> filterTags = new LinkedHashMap<>();

    public FilterBuilder() {
    }

    public void setFilterTags(Map<Tags, Object> filterTags) {
        this.filterTags = filterTags;
    }

    public void setEncodeFrom(String encodeFrom) {
        this.encodeFrom = encodeFrom;
    }

    public void setEncodeTo(String encodeTo) {
        this.encodeTo = encodeTo;
    }

    public Map<String, Object> getParameters() {
        return this.parameters;
    }

    /**
     * Null derives each strict mode from whether its STRICT_ tag has a non-null value in
     * filterTags, so setFilterTags must run first; a non-null argument applies to both modes.
     * clear resets both to false.
     */
    public void setStrict(Boolean strict) {
        if (strict == null) {
            this.useStrictPatientID = this.filterTags.get(Tags.STRICT_PATIENT_ID) != null;
            this.useStrictAccessionNumber = this.filterTags.get(Tags.STRICT_ACCESSION_NUMBER) != null;
        } else {
            this.useStrictPatientID = strict;
            this.useStrictAccessionNumber = strict;
        }

    }

    /**
     * Splits the value on the hyphen: 20200101-20201231 gives a between clause, 20200101-20200101
     * an equality, 20200101- or a bare 20200101 a lower bound only, and -20201231 an upper bound
     * only; a blank value or a lone hyphen adds nothing.
     */
    public FilterBuilder setDate() {
        String value = this.getTagString(Tags.STUDY_DATE).trim();
        String dateFrom = "";
        String dateTo = "";
        if (!value.isEmpty()) {
            String[] dates = value.split("-");
            dateFrom = getArrayItem(dates, 0, dateFrom).trim();
            dateTo = getArrayItem(dates, 1, dateTo).trim();
            if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
                this.addStudyDate(dateFrom, dateTo);
            }
        }

        return this;
    }

    /**
     * Called only with at least one bound non-empty, so the final branch always has a non-empty
     * dateTo; each bound passes through CommonUtils.validDateString before binding.
     */
    private void addStudyDate(String dateFrom, String dateTo) {
        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            if (dateFrom.equals(dateTo)) {
                this.filters.add("(study.studyDate=:dateEquals)");
                this.parameters.put("dateEquals", CommonUtils.validDateString(dateFrom));
            } else {
                this.filters.add("(study.studyDate>=:dateFrom AND study.studyDate<=:dateTo)");
                this.parameters.put("dateFrom", CommonUtils.validDateString(dateFrom));
                this.parameters.put("dateTo", CommonUtils.validDateString(dateTo));
            }
        } else if (!dateFrom.isEmpty()) {
            this.filters.add("(study.studyDate>=:dateFrom)");
            this.parameters.put("dateFrom", CommonUtils.validDateString(dateFrom));
        } else {
            this.filters.add("(study.studyDate<=:dateTo)");
            this.parameters.put("dateTo", CommonUtils.validDateString(dateTo));
        }

    }

    /**
     * Falls back to defaultItem when the index is past the array or the item is empty, which
     * covers a leading hyphen.
     */
    private static String getArrayItem(String[] items, int index, String defaultItem) {
        return items.length > index && !items[index].isEmpty() ? items[index] : defaultItem;
    }

    public FilterBuilder setModality() {
        String value = this.getTagString(Tags.MODALITY);
        if (value.isEmpty()) {
            return this;
        } else {
            // A backslash-separated value such as CT\MR becomes the IN list [CT, MR]; the regex
            // \\\\ matches one literal backslash. Modality values are bound as given, without
            // encoding or lower-casing.
            if (value.contains("\\")) {
                this.filters.add("(series.modality IN (:modalities))");
                this.parameters.put("modalities", Arrays.asList(value.split("\\\\")));
            } else {
                this.filters.add("(series.modality = :modalities)");
                this.parameters.put("modalities", value);
            }

            this.setNeedSeries(true);
            return this;
        }
    }

    public FilterBuilder setPatientName() {
        String value = this.getTagString(Tags.PATIENT_NAME);
        if (value.isEmpty()) {
            return this;
        } else {
            this.addName(value, "patient.patientName", "patientName");
            this.setNeedPatient(true);
            return this;
        }
    }

    /**
     * Splits on single spaces and requires every part to appear: DOE JOHN binds patientName0=%doe%
     * and patientName1=%john% joined with AND, so word order does not matter; one word gives a
     * single LIKE under the plain name. Two adjacent spaces produce an empty part whose pattern %%
     * matches any value.
     */
    private void addName(String value, String columnName, String valueName) {
        String[] values = value.split(" ");
        if (values.length == 1) {
            this.filters.add("(lower(" + columnName + ") LIKE :" + valueName + ")");
            String name = CommonUtils.getEncoded(value, this.encodeFrom, this.encodeTo).toLowerCase(Locale.getDefault());
            this.parameters.put(valueName, "%" + name + "%");
        } else {
            List<String> complexFilter = new ArrayList<>();

            for (int i = 0; i < values.length; ++i) {
                String valueIndex = valueName + i;
                complexFilter.add("lower(" + columnName + ") LIKE :" + valueIndex);
                String name = CommonUtils.getEncoded(values[i], this.encodeFrom, this.encodeTo).toLowerCase(Locale.getDefault());
                this.parameters.put(valueIndex, "%" + name + "%");
            }

            if (!complexFilter.isEmpty()) {
                this.filters.add("(" + String.join(" AND ", complexFilter) + ")");
            }
        }

    }

    public FilterBuilder setReferringPhysician() {
        String value = this.getTagString(Tags.REFERRING_PHYSICIAN_NAME);
        if (value.isEmpty()) {
            return this;
        } else {
            this.addName(value, "study.referringPhysician", "refPhyName");
            return this;
        }
    }

    public FilterBuilder setSeriesDescription() {
        String value = this.getTagString(Tags.SERIES_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        } else {
            this.filters.add("(lower(series.seriesDescription) LIKE :seriesDescription)");
            this.parameters.put("seriesDescription", "%" + CommonUtils.getEncoded(value, this.encodeFrom, this.encodeTo).toLowerCase(Locale.getDefault()) + "%");
            this.setNeedSeries(true);
            return this;
        }
    }

    public FilterBuilder setStudyDescription() {
        String value = this.getTagString(Tags.STUDY_DESCRIPTION);
        if (value.isEmpty()) {
            return this;
        } else {
            this.filters.add("(lower(study.studyDescription) LIKE :studyDescription)");
            this.parameters.put("studyDescription", "%" + CommonUtils.getEncoded(value, this.encodeFrom, this.encodeTo).toLowerCase(Locale.getDefault()) + "%");
            return this;
        }
    }

    /**
     * Strict mode binds the encoded value for exact equality; otherwise it becomes a lower-cased
     * contains pattern, e.g. AB12 becomes %ab12%.
     */
    public FilterBuilder setAccessionNumber() {
        String value = this.getTagString(Tags.ACCESSION_NUMBER);
        if (value.isEmpty()) {
            return this;
        } else {
            value = CommonUtils.getEncoded(value, this.encodeFrom, this.encodeTo);
            if (this.useStrictAccessionNumber) {
                this.filters.add("(study.accessionNumber = :accessionNumber)");
                this.parameters.put("accessionNumber", value);
            } else {
                this.filters.add("(lower(study.accessionNumber) LIKE :accessionNumber)");
                this.parameters.put("accessionNumber", "%" + value.toLowerCase(Locale.getDefault()) + "%");
            }

            return this;
        }
    }

    /**
     * Follows the same strict and contains rules as setAccessionNumber, and raises needPatient in
     * either mode.
     */
    public FilterBuilder setPatientId() {
        String value = this.getTagString(Tags.PATIENT_ID);
        if (value.isEmpty()) {
            return this;
        } else {
            value = CommonUtils.getEncoded(value, this.encodeFrom, this.encodeTo);
            if (this.useStrictPatientID) {
                this.filters.add("(patient.patientID = :patientID)");
                this.parameters.put("patientID", value);
            } else {
                this.filters.add("(lower(patient.patientID) LIKE :patientID)");
                this.parameters.put("patientID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
            }

            this.setNeedPatient(true);
            return this;
        }
    }

    public FilterBuilder setSeriesUID() {
        String value = this.getTagString(Tags.SERIES_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        } else {
            this.filters.add("(series.seriesUID = :seriesUID)");
            this.parameters.put("seriesUID", value);
            this.setNeedSeries(true);
            return this;
        }
    }

    /**
     * Study UIDs are matched exactly, with no encoding or lower-casing.
     */
    public FilterBuilder setStudyUID() {
        this.setStudyUID(this.getTagString(Tags.STUDY_INSTANCE_UID));
        return this;
    }

    public FilterBuilder setStudyUID(String value) {
        if (CommonUtils.isEmpty(value)) {
            return this;
        } else {
            this.filters.add("(study.studyUID = :studyUID)");
            this.parameters.put("studyUID", value);
            return this;
        }
    }

    /**
     * Binds the same parameter name studyUID as setStudyUID, so when both run the map keeps only
     * the later value for both placeholders.
     */
    public FilterBuilder setSeriesStudyUID(String value) {
        if (CommonUtils.isEmpty(value)) {
            return this;
        } else {
            this.filters.add("(series.studyUID = :studyUID)");
            this.parameters.put("studyUID", value);
            return this;
        }
    }

    /**
     * Shares the parameter name seriesUID with setSeriesUID in the same way.
     */
    public FilterBuilder setInstanceSeriesUID(String value) {
        if (value.isEmpty()) {
            return this;
        } else {
            this.filters.add("(instance.seriesUID = :seriesUID)");
            this.parameters.put("seriesUID", value);
            return this;
        }
    }

    private String getTagString(Tags i) {
        return CommonUtils.getString(this.filterTags.get(i));
    }

    /**
     * Study ID is always a lower-cased contains match; no strict mode applies.
     */
    public FilterBuilder setStudyId() {
        String value = this.getTagString(Tags.STUDY_ID);
        if (value.isEmpty()) {
            return this;
        } else {
            value = CommonUtils.getEncoded(value, this.encodeFrom, this.encodeTo);
            this.filters.add("(lower(study.studyID) LIKE :studyID)");
            this.parameters.put("studyID", "%" + value.toLowerCase(Locale.getDefault()) + "%");
            return this;
        }
    }

    /**
     * Clauses keep the order the set methods ran in; with no clauses the result is the empty
     * string.
     */
    public String build() {
        return this.filters.isEmpty() ? "" : String.join(" AND ", this.filters);
    }

    /**
     * Resets flags, strict modes, clauses, parameters and both encodings to the empty string, but
     * keeps filterTags, so setFilterTags is needed to change the source values.
     */
    public void clear() {
        super.clear();
        this.useStrictPatientID = false;
        this.useStrictAccessionNumber = false;
        this.encodeFrom = "";
        this.encodeTo = "";
        this.filters.clear();
        this.parameters.clear();
    }

    /**
     * Returns true as soon as a tag is neither supported, strict nor ignored. Otherwise it returns
     * true only when ignored tags were seen and no non-strict supported tag has a real value,
     * which keeps a query with only ignored filters from running unfiltered. Example: an ignored
     * tag plus ACCESSION_NUMBER=A1 gives false; the ignored tag alone, or with ACCESSION_NUMBER
     * empty, gives true; an empty map gives false.
     */
    public static boolean hasNotImplemented(Map<Integer, Object> filters) {
        List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;

        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            int tag = item.getKey();
            boolean strict = supportedStrictFilterTags.contains(tag);
            if (!supportedFilterTags.contains(tag) && !strict) {
                if (!ignoredFilterTags.contains(tag)) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Filter tag={} is not implemented as search parameter",
                                Tags.getTagHexString(tag));
                    }

                    return true;
                }

                foundIgnorable.add(Tags.getTagHexString(tag));
            } else {
                // Strict tags and empty values add 0, so only filters that would narrow the search
                // are counted.
                foundSupported += (strict || isEmptyValue(item.getValue())) ? 0 : 1;
            }
        }

        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.warn("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the entire database.",
                    foundIgnorable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null, blank after trimming, or the text null in any letter case all count as empty; for
     * example " NULL " is empty.
     */
    public static boolean isEmptyValue(Object value) {
        return value == null || value.toString().trim().isEmpty() ||
                value.toString().trim().equalsIgnoreCase("null");
    }
}
