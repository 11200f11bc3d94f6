package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchParams;
import com.ellerel.pacs.gateway.plugin.orthancplugin.parameters.StudiesSearchQuery;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates SDK filter tags into an Orthanc StudiesSearchQuery. setFilters must be called before
 * hasNotImplemented or any add method, since they all read filters.
 */
class SearchBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(SearchBuilder.class);
    /**
     * STRICT_PATIENT_ID and STRICT_ACCESSION_NUMBER count as supported, but they only select the
     * matching mode in setFilters and are never sent as query values.
     */
    private static final List<Tags> supportedTags = Arrays.asList(Tags.STUDY_INSTANCE_UID, Tags.STUDY_DATE,
            Tags.PATIENT_ID, Tags.STRICT_PATIENT_ID, Tags.PATIENT_NAME, Tags.ACCESSION_NUMBER,
            Tags.STRICT_ACCESSION_NUMBER, Tags.STUDY_DESCRIPTION, Tags.MODALITY);
    /**
     * These tags are tolerated without failing the search, but they are never applied to the
     * query.
     */
    private static final List<Tags> ignoredTags = Arrays.asList(Tags.NON_DICOM_FOLDER_STUDY_UID); // ignore these tags.
    private final StudiesSearchQuery query = new StudiesSearchQuery();
    private boolean setStrictPatientId;
    private boolean setStrictAccessionNumber;
    private Map<Tags, Object> filters;
    private final PluginConfiguration pluginConfiguration;

    public SearchBuilder(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    public void setFilters(Map<Tags, Object> filters) {
        this.filters = filters;
        // A configured strict flag, true or false, overrides any strict tags in the request for
        // both patient ID and accession number.
        Boolean strict = pluginConfiguration.getStrictSearchIsEnabled();
        if (strict == null) { // strict search not set in configuration, use the strict filters of the request
            // Any non-null value for the strict tag, even false, turns strict mode on.
            setStrictPatientId = filters.get(Tags.STRICT_PATIENT_ID) != null;
            setStrictAccessionNumber = filters.get(Tags.STRICT_ACCESSION_NUMBER) != null;
        } else { // use all filters as strict or not
            setStrictPatientId = strict;
            setStrictAccessionNumber = strict;
        }
    }

    /**
     * Checks that all filters are supported and warns of the ones that are not.
     *
     * @return true if there are unsupported filters passed, or only ignored filters remain
     */
    public boolean hasNotImplemented() {
        List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;
        // Stops at the first tag that is neither supported nor ignored, so only that one is
        // logged.
        for (Tags tag: filters.keySet()) {
            if (supportedTags.contains(tag)) {
                foundSupported++;
                continue;
            }
            if (ignoredTags.contains(tag)) {
                foundIgnorable.add(tag.toString());
                continue;
            }
            if (LOG.isWarnEnabled()) {
                LOG.warn("Filter tag={} is not implemented.", tag);
            }
            return true;
        }
        // An empty filter map reaches here and returns false.
        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.warn("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the " +
                    "entire database.", foundIgnorable);
            return true;
        }
        return false;
    }

    public SearchBuilder addModality() {
        String value = CommonUtils.getString(filters.get(Tags.MODALITY));
        if (!value.isEmpty()) {
            query.setModality(value);
        }
        return this;
    }

    public SearchBuilder addDate() {
        String value = CommonUtils.getString(filters.get(Tags.STUDY_DATE));
        if (!value.isEmpty()) {
            query.setStudyDate(value);
        }
        return this;
    }

    public SearchBuilder addPatientID() {
        String value = CommonUtils.getString(filters.get(Tags.PATIENT_ID));
        if (!value.isEmpty()) {
            if (setStrictPatientId) {
                // A strict value is sent unchanged. It is rejected, by exception, if it contains
                // any configured search symbol.
                checkStrictSymbols(value);
                query.setPatientID(value);
            } else {
                query.setPatientID(applyPatternAndEscapeSpaces(Tags.PATIENT_ID, value));
            }
        }
        return this;
    }

    public SearchBuilder addAccessionNumber() {
        String value = CommonUtils.getString(filters.get(Tags.ACCESSION_NUMBER));
        if (!value.isEmpty()) {
            if (setStrictAccessionNumber) {
                checkStrictSymbols(value);
                query.setAccessionNumber(value);
            } else {
                query.setAccessionNumber(applyPatternAndEscapeSpaces(Tags.ACCESSION_NUMBER, value));
            }
        }
        return this;
    }

    public SearchBuilder addPatientName() {
        String value = CommonUtils.getString(filters.get(Tags.PATIENT_NAME));
        if (!value.isEmpty()) {
            query.setPatientName(getMultipleWordsStringQuery(value));
        }
        return this;
    }

    public SearchBuilder addDescription() {
        String value = CommonUtils.getString(filters.get(Tags.STUDY_DESCRIPTION));
        if (!value.isEmpty()) {
            query.setStudyDescription(getMultipleWordsStringQuery(value));
        }
        return this;
    }

    public SearchBuilder addUID() {
        return setUID(CommonUtils.getString(filters.get(Tags.STUDY_INSTANCE_UID)));
    }

    public SearchBuilder setUID(String value) {
        if (!CommonUtils.isEmpty(value)) {
            query.setStudyInstanceUID(value);
        }
        return this;
    }

    /**
     * Constructs the search param for the multiple words separated by spaces
     *
     * @param value - the string to be searched
     * @return the searching string compliant to Orthanc plugin query syntax
     */
    private String getMultipleWordsStringQuery(String value) {
        // A value that already holds a search symbol is passed unchanged. Otherwise it is wrapped
        // and its spaces become '*', e.g. "john smith" gives "*john*smith*".
        if (containsSearchSymbols(value, pluginConfiguration.getSearchSymbols())) {
            return value;
        } else {
            return '*' + escapeSpaces(value) + '*';
        }
    }

    /**
     * Replace the spaces with '*'
     * e.g. the search string 'patient one two three' will be transformed to 'patient*one*two*three'
     *
     * @param value the searching string
     * @return converted searching string
     */
    private static String escapeSpaces(String value) {
        return value.replace(" ", "*");
    }

    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbols) {
        // With no configured symbols nothing counts as a search symbol, so the strict check never
        // throws and wrapping always applies.
        if (escapeStrictSymbols.isEmpty() || CommonUtils.isEmpty(value)) {
            return false;
        }
        return escapeStrictSymbols.stream().anyMatch(value::contains);
    }

    /**
     * Throws if the searching string contains search symbols, which are not allowed in a strict search.
     *
     * @param value the searching string.
     */
    public void checkStrictSymbols(String value) {
        if (containsSearchSymbols(value, pluginConfiguration.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new OrthancPluginException("Wrong filter value");
        }
    }

    /**
     * Returns the search filter for a non-strict search mode (patient ID or Accession Number or
     * any other provided by the tag). Applies a pattern from config, if available, on the value
     * and escapes spaces.
     * 
     * @param value the search query string.
     * @return The current filter string, which is updated according to a <code>wildcard</code> preference.
     */
    public String applyPatternAndEscapeSpaces(Tags tag, String value) {
        if (containsSearchSymbols(value, pluginConfiguration.getSearchSymbols())) {
            return value;
        }
        // Every "{value}" in the configured pattern is replaced, e.g. pattern "*{value}" with "12
        // 34" gives "*12*34". Without a pattern, only spaces are escaped.
        String pattern = pluginConfiguration.getNonStrictSearchPattern(tag);
        if (!CommonUtils.isEmpty(pattern)) {
            return pattern.replace("{value}", escapeSpaces(value));
        } else {
            return escapeSpaces(value);
        }
    }


    public StudiesSearchParams build() {
        StudiesSearchParams param = new StudiesSearchParams();
        param.setQuery(query);
        return param;
    }

    /**
     * Same query as build(), with expand set to true.
     */
    public StudiesSearchParams buildExpand() {
        StudiesSearchParams param = build();
        param.setExpand(true);
        return param;
    }
}
