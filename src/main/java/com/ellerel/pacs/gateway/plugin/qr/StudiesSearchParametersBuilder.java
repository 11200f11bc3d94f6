/*
 * Builds the query-parameter map (DICOM tag number to search value) for one study, series or image
 * query from filter attributes keyed by Tags. A caller creates the builder with a query level and
 * plugin configuration, must call setFilters before any add method, and then chains the add
 * methods it needs. Each add method reads one or two filter entries, skips missing, invalid or
 * empty ones, and transforms the value before putting it into params. Strict attributes are
 * rejected if they contain configured search symbols. Other attributes are wrapped in a per-tag
 * pattern with spaces escaped. getParams hands back the accumulated map.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudiesSearchParametersBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(StudiesSearchParametersBuilder.class);

    /**
     * Keyed by each attribute's value tag, so a later add writing the same tag replaces the
     * earlier value.
     */
    private final Map<Integer, Object> params = new HashMap<>();
    private final Level level;
    /**
     * Not set by the constructor; every add method dereferences it, so setFilters has to come
     * first.
     */
    private Map<Tags, TagAttribute> filters;
    private final PluginConfiguration config;

    public StudiesSearchParametersBuilder(Level level, PluginConfiguration config) {
        this.level = level;
        this.config = config;
    }

    public void setFilters(Map<Tags, TagAttribute> filters) {
        this.filters = filters;
    }

    /**
     * MODALITY is processed before MODALITIES_IN_STUDY. At STUDY level both are written under tag
     * 0x00080061, so when both are present the second one wins.
     */
    public StudiesSearchParametersBuilder addModality() {
        addModality(filters.get(Tags.MODALITY));
        addModality(filters.get(Tags.MODALITIES_IN_STUDY));
        return this;
    }

    public void addModality(TagAttribute item) {
        if (item == null || !item.isValid() || item.isEmptyValue()) {
            return;
        }
        // The regex matches one backslash, the DICOM multi-value delimiter, so "CT\MR" becomes
        // [CT, MR]. The fixed-size Arrays.asList result is copied into an ArrayList because ECGEP
        // may be appended below.
        List<String> values = new ArrayList<>(Arrays.asList(item.getValueString().split("\\\\")));
        // Only an explicit FALSE rejects multiple modalities. A null setting lets lists through
        // without the ECG expansion.
        if (Boolean.FALSE.equals(config.getMultipleModalitySupport()) && values.size() > 1) {
            throw new UserFriendlyException(MessageCodes.MULTI_MOD_SEARCH_NOT_SUPPORTED)
                    .withMessageParameter(MessageParameters.STORAGE, config.getId());
        }

        // With multi-modality support on, "ECG" becomes "ECG\ECGEP". A list already containing
        // ECGEP is left as is.
        if (Boolean.TRUE.equals(config.getMultipleModalitySupport())
                && values.contains("ECG") && !values.contains("ECGEP")) {
            values.add("ECGEP");
        }
        String value = String.join("\\", values);

        // This mutates the TagAttribute held in the filters map, so the new value tag persists for
        // any later use of that filter.
        if (level == Level.STUDY) {
            // Modalities In Study (0008,0061)
            item.setValueTag(0x00080061);
        }
        params.put(item.getValueTag(), value);
    }

    /**
     * A single date without "-" is sent unchanged. A range, an empty value or a missing filter
     * goes through getFormattedDate with the configured default start and end dates. If that
     * yields nothing, no date parameter is added.
     */
    public StudiesSearchParametersBuilder addDate() {
        TagAttribute item = filters.get(Tags.STUDY_DATE);
        String value = "";
        if (item != null) {
            value = item.getValueString();
            if (!CommonUtil.isEmpty(value) && !value.contains("-")) {
                params.put(item.getValueTag(), value);
                return this;
            }
        }
        value = CommonUtil.getFormattedDate(value, config.getDefaultStartDate(), config.getDefaultEndDate());
        if (!CommonUtil.isEmpty(value)) {
            if (item != null) {
                params.put(item.getValueTag(), value);
            } else {
                // Study Date (0008,0020)
                params.put(0x00080020, value);
            }
        }
        return this;
    }

    public StudiesSearchParametersBuilder addPatientID() {
        TagAttribute item = filters.get(Tags.PATIENT_ID);
        if (item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }
        String value = item.getValueString();
        // Strict values must be free of search symbols and are sent verbatim. Non-strict values
        // get the pattern and space escaping.
        if (item.isStrict()) {
            checkStrictSymbols(value);
            params.put(item.getValueTag(), value);
        } else {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), value));
        }
        return this;
    }

    public StudiesSearchParametersBuilder addAccessionNumber() {
        TagAttribute item = filters.get(Tags.ACCESSION_NUMBER);
        if (item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }
        String value = item.getValueString();
        if (item.isStrict()) {
            checkStrictSymbols(value);
            params.put(item.getValueTag(), value);
        } else {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), value));
        }
        return this;
    }

    public StudiesSearchParametersBuilder addPatientName() {
        TagAttribute item = filters.get(Tags.PATIENT_NAME);
        if (item == null || !item.isValid() || item.isEmptyValue()) {
            return this;
        }
        String value = item.getValueString();
        if (item.isStrict()) {
            checkStrictSymbols(value);
            params.put(item.getValueTag(), value);
        } else {
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(), value));
        }
        return this;
    }

    public StudiesSearchParametersBuilder addDescription() {
        TagAttribute item = filters.get(Tags.STUDY_DESCRIPTION);
        if (item != null && item.isValid() && !item.isEmptyValue()) {
            // Description has no strict variant, so it always takes the pattern path.
            params.put(item.getValueTag(), applyPatternAndEscapeSpaces(item.getValueTag(),
                    item.getValueString()));
        }
        return this;
    }

    public StudiesSearchParametersBuilder addStudyUid() {
        TagAttribute item = filters.get(Tags.STUDY_INSTANCE_UID);
        if (item != null && item.isValid() && !item.isEmptyValue()) {
            // The raw value object is stored, not its string form, with no pattern or escaping.
            params.put(item.getValueTag(), item.getValue());
        }
        return this;
    }

    public StudiesSearchParametersBuilder addSourceAET() {
        TagAttribute item = filters.get(Tags.SOURCE_AE_TITLE);
        if (item != null && item.isValid() && !item.isEmptyValue()) {
            params.put(item.getValueTag(), item.getValue());
        }
        return this;
    }

    /**
     * Replaces each space with the configured escape symbol. An empty symbol leaves the value
     * untouched.
     */
    private String escapeSpaces(String value) {
        if (!config.getSearchEscapeSpaceSymbol().isEmpty()) {
            return value.replace(" ", config.getSearchEscapeSpaceSymbol());
        }
        return value;
    }

    /**
     * Returns the builder's own map, so changes made by the caller are seen by the builder.
     */
    public Map<Integer, Object> getParams() {
        return params;
    }

    /**
     * True if any configured symbol occurs as a substring. An empty symbol set or an empty value
     * counts as no match.
     */
    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbols) {
        if (escapeStrictSymbols.isEmpty() || CommonUtil.isEmpty(value)) {
            return false;
        }
        return escapeStrictSymbols.stream().anyMatch(value::contains);
    }

    /**
     * Logs the offending value and throws QRPluginException. No parameter is added for that
     * filter.
     */
    public void checkStrictSymbols(String value) {
        if (containsSearchSymbols(value, config.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new QRPluginException("Wrong filter value");
        }
    }

    /**
     * A value that already contains a search symbol is returned with no pattern and no space
     * escaping. Otherwise, with pattern "*{value}*" and escape symbol "?", "JOHN DOE" becomes
     * "*JOHN?DOE*". With no pattern for the tag, only the spaces are escaped.
     */
    public String applyPatternAndEscapeSpaces(int tag, String value) {
        if (containsSearchSymbols(value, config.getSearchSymbols())) {
            return value;
        }
        String pattern = config.getNonStrictSearchPattern(tag);
        if (!CommonUtil.isEmpty(pattern)) {
            return pattern.replace("{value}", escapeSpaces(value));
        }
        return escapeSpaces(value);
    }

}
