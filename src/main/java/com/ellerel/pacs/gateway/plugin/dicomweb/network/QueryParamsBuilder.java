package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build query parameters string from map of query parameters.
 */
public class QueryParamsBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(QueryParamsBuilder.class);

    private final String defaultEncoding;
    private final PluginConfiguration configuration;
    /**
     * Insertion order is kept and each name may hold several values, so the output of build is
     * deterministic.
     */
    private final Map<String, List<String>> queryParams;

    public QueryParamsBuilder(PluginConfiguration configuration) {
        this(configuration, StandardCharsets.UTF_8.name());
    }

    /**
     * Sets values for QueryParamsBuilder
     *
     * @param configuration service configuration
     * @param defaultEncoding string
     */
    QueryParamsBuilder(PluginConfiguration configuration, String defaultEncoding) {
        this.configuration = configuration;
        this.defaultEncoding = defaultEncoding;
        queryParams = new LinkedHashMap<>();
    }


    /**
     * Wraps the value in a search pattern before adding it; a null value is dropped.
     */
    public QueryParamsBuilder addParamFieldWithNotStrictValue(String tag, String value) {
        if (value != null) {
            value = applyPattern(tag, value);
        }

        return addParamField(tag, value);
    }


    /**
     * Apply stricter symbol replacement policy if the tag requires so rather than simple wildcard replacement.
     *
     * @param tag   Query tag.
     * @param value Value to be queried.
     * @return This instance.
     */
    public QueryParamsBuilder addParamFieldStrict(String tag, String value) {
        // Tags outside SUPPORTED_STRICT_TAGS are added without any symbol check.
        if (PluginConfiguration.SUPPORTED_STRICT_TAGS.contains(tag)) {
            checkStrictSymbols(value);
        }
        return addParamField(tag, value);
    }

    /**
     * Add a tuple into queryParams hashMap
     *
     * @param parameterName form-data parameter name
     * @param value         form-data parameter value
     * @return this instance
     */
    public QueryParamsBuilder addParamField(String parameterName, String value) {
        // Null values are skipped, so callers can pass optional filters without checking them
        // first.
        if (value == null) {
            return this;
        }

        // A repeated name appends instead of replacing, e.g. PatientID added twice gives
        // "PatientID=a&PatientID=b".
        if (queryParams.containsKey(parameterName)) {
            queryParams.get(parameterName).add(value);
        } else {
            List<String> tmp = new LinkedList<>();
            tmp.add(value);
            queryParams.put(parameterName, tmp);
        }

        return this;
    }

    /**
     * Method which retrieves all query parameters from queryParams hashMap
     * and returns query parameters as a string
     *
     * @return query parameters as a string
     */
    public String build() {
        List<String> result = new LinkedList<>();

        // An empty builder yields an empty string.
        queryParams.forEach((key, list) -> list.forEach(value -> result.add(getParamAndValue(key, value))));

        return String.join("&", result);
    }

    /***
     * Encode a value using name of the default encoding and return combined parameter and value string
     *
     * @param parameterName name of the parameter
     * @param value value of the parameter
     * @return string with parameter and encoded value pair
     */
    private String getParamAndValue(String parameterName, String value) {
        try {
            // Only the value is encoded; names go in verbatim. With UTF-8, a space becomes '+' and
            // '*' is left unchanged, so wildcards survive.
            return parameterName + "=" + URLEncoder.encode(value, defaultEncoding);
        } catch (Exception e) {
            throw new DicomWebPluginQueryParamsBuilderException(e);
        }
    }

    /**
     * Thrown when a query parameter is rejected or cannot be encoded.
     */
    static final class DicomWebPluginQueryParamsBuilderException extends DicomWebPluginException {
        private DicomWebPluginQueryParamsBuilderException(Throwable cause) {
            super(cause);
        }

        public DicomWebPluginQueryParamsBuilderException(String message) {
            super(message);
        }
    }


    /**
     * Checks if given string contains some strict symbols
     *
     * @param value              value to be checked
     * @param escapeStrictSymbol list of symbols that are to be checked for
     * @return true if value contains a symbol specified in escapeStrictSymbol list
     */
    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbol) {
        // With no configured symbols, or an empty value, nothing is ever disallowed.
        if (escapeStrictSymbol.isEmpty() || CommonUtils.isEmpty(value)) {
            return false;
        }

        return escapeStrictSymbol.stream().anyMatch(value::contains);
    }

    /**
     * Checks if the value contains some disallowed symbols and throws if it does
     *
     * @param value value to be checked
     */
    public void checkStrictSymbols(String value) {
        // The whole value is rejected if any configured symbol appears anywhere in it.
        if (containsSearchSymbols(value, configuration.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new DicomWebPluginQueryParamsBuilderException("Wrong filter value");
        }
    }


    public String applyPattern(String tag, String value) {

        // A value that already holds a search symbol is taken as the user's own pattern and left
        // unchanged.
        if (containsSearchSymbols(value, configuration.getSearchSymbols())) {
            return value;
        }

        String pattern = configuration.getNonStrictSearchPattern(tag);

        if (!CommonUtils.isEmpty(pattern)) {
            // Every "{value}" is replaced, e.g. pattern "{value}*" with "SMITH" gives "SMITH*".
            return pattern.replace("{value}", value);
        }

        // The default is a contains match: "SMITH" becomes "*SMITH*".
        return "*" + value + "*";
    }
}
