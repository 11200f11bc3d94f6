/*
 * Builds the WHERE part of a study query from a map of DICOM filter tags. Callers load the tags
 * with setFilterTags and then call the setter for each tag they want. Each setter reads its tag
 * and, when the tag has a value, appends one parenthesized clause to filters and binds its named
 * values in parameters. build joins the clauses with AND, and getParameters holds the matching
 * bindings, so both must be read from the same instance after the same setter calls. Subclasses
 * supply the text-matching setters, and clear resets clauses and bindings but keeps the tags.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.filter;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.BaseBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FilterBuilder extends BaseBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(FilterBuilder.class);
    public static final Pattern SPLIT_BY_SPACE = Pattern.compile("\\s+");
    /**
     * Tags a query may carry and still be served; hasNotImplemented rejects a query holding any
     * tag that is neither in this list nor in IGNORED_TAGS.
     */
    public static final List<Tags> SUPPORTED_TAGS = Collections.unmodifiableList(Arrays.asList(
        Tags.TRANSFER_SYNTAX_UID,
        Tags.STUDY_INSTANCE_UID,
        Tags.STUDY_ID,
        Tags.SOP_INSTANCE_UID,
        Tags.SERIES_INSTANCE_UID,
        Tags.STUDY_DATE,
        Tags.MODALITY,
        Tags.MODALITIES_IN_STUDY,
        Tags.STRICT_ACCESSION_NUMBER,
        Tags.STRICT_PATIENT_ID,
        Tags.PATIENT_NAME,
        Tags.PATIENT_ID,
        Tags.STUDY_DESCRIPTION,
        Tags.ACCESSION_NUMBER,
        Tags.SOURCE_AE_TITLE,
        Tags.SERIES_DESCRIPTION)
    );
    /**
     * Tags that are tolerated but add no clause; a query carrying only these is still rejected by
     * hasNotImplemented.
     */
    public static final List<Tags> IGNORED_TAGS = Collections.singletonList(Tags.NON_DICOM_FOLDER_STUDY_UID);
    public final static String PATIENT_ID_KEY = "patientId";

    private final List<String> filters = new LinkedList<>();
    /**
     * Named query parameters for the clauses, kept in insertion order; a setter that reuses a key
     * overwrites the earlier value.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * Raw tag values supplied by the caller; the setters read from here, and clear leaves it
     * intact.
     */
    private final Map<Tags, Object> filterTags = new HashMap<>();

    protected FilterBuilder(PluginConfiguration config, boolean postgreSql) {
        super(config, postgreSql);
    }

    public Object getFilterTag(Tags item) {
        return filterTags.get(item);
    }

    /**
     * Copies the entries instead of keeping the caller's map, so later changes to that map do not
     * reach the builder; a null map fails in putAll.
     */
    public FilterBuilder setFilterTags(Map<Tags, Object> filterTags) {
        this.filterTags.clear();
        this.filterTags.putAll(filterTags);
        return this;
    }

    /**
     * Source encoding passed to CommonUtil.getEncoded, taken from the configuration's encodingTo
     * value, while getEncodeTo returns its encoding value.
     */
    public String getEncodeFrom() {
        return getConfig().getEncodingTo();
    }

    public String getEncodeTo() {
        return getConfig().getEncoding();
    }

    /**
     * Adds a study date clause from the STUDY_DATE tag, falling back to the configured default
     * start and end dates. A from-to value is split on the dash, and a missing or empty side takes
     * the default: with empty defaults, 20200101-20201231 gives a range, 20200101- only a lower
     * bound and -20201231 only an upper bound. A single date without a dash keeps the default end,
     * so it gives an equality only if that default equals it.
     */
    public FilterBuilder setDate() {
        String value = getTagString(Tags.STUDY_DATE).trim();
        String dateFrom = CommonUtil.getString(getConfig().getDefaultStartDate());
        String dateTo = CommonUtil.getString(getConfig().getDefaultEndDate());
        if (value.isEmpty() && dateFrom.isEmpty() && dateTo.isEmpty()) {
            return this;
        }

        if (!value.isEmpty()) {
            String[] dates = value.split("-");
            dateFrom = getArrayItem(dates, 0, dateFrom).trim();
            dateTo = getArrayItem(dates, 1, dateTo).trim();
        }

        // Both sides can still be empty here, for example when the tag is just a dash and no
        // defaults are set, so the clause is skipped.
        if (!(dateFrom.isEmpty() && dateTo.isEmpty())) {
            addStudyDate(dateFrom, dateTo);
        }
        return this;
    }

    /**
     * Equal bounds become one equality, two bounds a closed range and one bound an open range; the
     * last branch relies on setDate calling this only when at least one side is non-empty.
     */
    private void addStudyDate(String dateFrom, String dateTo) {
        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            if (dateFrom.equals(dateTo)) {
                filters.add("(study.studyDate=:dateEquals)");
                parameters.put("dateEquals", getDate(dateFrom));
            } else {
                filters.add("(study.studyDate>=:dateFrom AND study.studyDate<=:dateTo)");
                parameters.put("dateFrom", getDate(dateFrom));
                parameters.put("dateTo", getDate(dateTo));
            }
        } else if (!dateFrom.isEmpty()) {
            filters.add("(study.studyDate>=:dateFrom)");
            parameters.put("dateFrom", getDate(dateFrom));
        } else {
            filters.add("(study.studyDate<=:dateTo)");
            parameters.put("dateTo", getDate(dateTo));
        }
    }

    /**
     * The bound value comes from CommonUtil.dateStringToDate on PostgreSQL and from
     * CommonUtil.validDateString otherwise, so the parameter type depends on the database.
     */
    private Object getDate(String value) {
        if (isPostgreSql()) {
            return CommonUtil.dateStringToDate(value);
        }
        return CommonUtil.validDateString(value);
    }

    /**
     * Returns the element only when the index exists and the element is non-empty; this covers the
     * short arrays String.split leaves when trailing parts are empty.
     */
    private static String getArrayItem(String[] items, int index, String defaultItem) {
        if (items.length > index && !items[index].isEmpty()) {
            return items[index];
        }
        return defaultItem;
    }

    public abstract FilterBuilder setModality();

    public abstract FilterBuilder setPatientName();

    public abstract FilterBuilder setSeriesDescription();

    public abstract FilterBuilder setStudyDescription();

    public abstract FilterBuilder setSourceAETitle();

    public abstract FilterBuilder setAccessionNumber();

    public abstract FilterBuilder setPatientId();

    /**
     * The clause refers to the instance alias, so both the series and instance needs are flagged
     * for the base builder.
     */
    public FilterBuilder setSOPInstanceUid() {
        String value = getTagString(Tags.SOP_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(instance.sopInstanceUID = :instanceUID)");
        parameters.put("instanceUID", value);
        setNeedSeries(true);
        setNeedInstance(true);
        return this;
    }

    public FilterBuilder setSeriesInstanceUid() {
        String value = getTagString(Tags.SERIES_INSTANCE_UID);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(series.seriesInstanceUID = :seriesUID)");
        parameters.put("seriesUID", value);
        setNeedSeries(true);
        return this;
    }

    public FilterBuilder setStudyInstanceUid() {
        setStudyInstanceUid(getTagString(Tags.STUDY_INSTANCE_UID));
        return this;
    }

    /**
     * Takes the UID directly instead of from the tag map; the no-argument overload feeds it the
     * STUDY_INSTANCE_UID tag.
     */
    public FilterBuilder setStudyInstanceUid(String value) {
        if (CommonUtil.isEmpty(value)) {
            return this;
        }
        filters.add("(study.studyUID = :studyUID)");
        parameters.put("studyUID", value);
        return this;
    }

    /**
     * Uses its own parameter key, so it can be combined with setStudyInstanceUid without
     * overwriting studyUID.
     */
    public FilterBuilder setSeriesStudyUid(String value) {
        if (CommonUtil.isEmpty(value)) {
            return this;
        }
        filters.add("(series.studyUID = :seriesStudyUID)");
        parameters.put("seriesStudyUID", value);
        return this;
    }

    public String getTagString(Tags tagItem) {
        return CommonUtil.getString(filterTags.get(tagItem));
    }

    public FilterBuilder setTransferSyntax() {
        String value = getTagString(Tags.TRANSFER_SYNTAX_UID);
        if (value.isEmpty()) {
            return this;
        }
        filters.add("(instance.transferSyntaxUID = :transferSyntaxUID)");
        parameters.put("transferSyntaxUID", value);
        setNeedSeries(true);
        setNeedInstance(true);
        return this;
    }

    public abstract FilterBuilder setStudyId();

    /**
     * Unless the user may view private studies, private studies are hidden except where the user's
     * name matches the referring or reading physician. The AE title restriction from
     * addStrictByAet applies whether or not private viewing is allowed.
     */
    public FilterBuilder addExtraParameters(PluginExtraParameters extraParameters) {
        if (extraParameters == null || extraParameters.isEmpty()) {
            return this;
        }
        if (!extraParameters.isViewPrivate()) {
            String userName = extraParameters.getUserFirstName();
            String userLastName = extraParameters.getUserLastName();
            boolean noName = userName.isEmpty();
            boolean noLastName = userLastName.isEmpty();
            if (noName && noLastName) {
                filters.add("study.isPrivate=false");
            } else if (!noName && noLastName || noName) {
                filters.add("(study.isPrivate=false OR study.referringPhysician LIKE :physician OR study.readingPhysician LIKE :physician)");
                parameters.put("physician", "%" + CommonUtil.getEncoded(userName + userLastName, getEncodeFrom(), getEncodeTo()) + "%");
            } else {
                filters.add("(study.isPrivate=false OR study.referringPhysician LIKE :physician OR study.referringPhysician LIKE :physician1 OR study.readingPhysician LIKE :physician OR study.readingPhysician LIKE :physician1)");
                parameters.put("physician", "%" + CommonUtil.getEncoded(userName, getEncodeFrom(), getEncodeTo()) + "%" + CommonUtil.getEncoded(userLastName, getEncodeFrom(), getEncodeTo()) + "%");
                parameters.put("physician1", "%" + CommonUtil.getEncoded(userLastName, getEncodeFrom(), getEncodeTo()) + "%" + CommonUtil.getEncoded(userName, getEncodeFrom(), getEncodeTo()) + "%");
            }
        }
        addStrictByAet(extraParameters);
        return this;
    }

    /**
     * Only with strict user AE matching enabled and a non-blank user name: the study's source AE
     * must be assigned to that user, which needs the aeAssignedUser alias flagged.
     */
    public void addStrictByAet(PluginExtraParameters extraParameters) {
        if (getConfig().isStrictUserAetIsEnabled() && !extraParameters.getUserName().isBlank()) {
            setNeedAeAssignedUser(true);
            filters.add("(study.sourceAE=aeAssignedUser.aetitle AND aeAssignedUser.username=:userName AND aeAssignedUser.assigned=true)");
            parameters.put("userName", CommonUtil.getEncoded(extraParameters.getUserName(), getEncodeFrom(),
                getEncodeTo()));
        }
    }

    /**
     * Returns an empty string rather than a condition when no clause was added; two clauses (a)
     * and (b) give (a) AND (b).
     */
    public String build() {
        if (filters.isEmpty()) {
            return "";
        }
        return String.join(" AND ", filters);
    }

    /**
     * Keeps filterTags, so the same tags can be built again after a reset.
     */
    @Override
    public void clear() {
        super.clear();
        filters.clear();
        parameters.clear();
    }

    /**
     * Returns true at the first tag that is neither supported nor ignored, logging it, and also
     * when only ignored tags are present, so a query left with no filter does not fetch
     * everything. For example, only NON_DICOM_FOLDER_STUDY_UID gives true, that tag plus
     * PATIENT_ID gives false, and an empty tag map gives false.
     */
    public boolean hasNotImplemented() {
        List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;
        for (Tags tag : filterTags.keySet()) {
            if (SUPPORTED_TAGS.contains(tag)) {
                foundSupported++;
                continue;
            }
            if (IGNORED_TAGS.contains(tag)) {
                foundIgnorable.add(tag.toString());
                continue;
            }
            if (LOG.isWarnEnabled()) {
                LOG.warn("Filter tag={} is not implemented.", tag);
            }
            return true;
        }
        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.warn("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the entire database.", foundIgnorable);
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, not a copy; subclasses append their clauses through it, as they do
     * through getParameters.
     */
    public List<String> getFilters() {
        return filters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<Tags, Object> getFilterTags() {
        return filterTags;
    }
}
