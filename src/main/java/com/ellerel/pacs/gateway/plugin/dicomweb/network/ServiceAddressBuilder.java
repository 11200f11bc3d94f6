package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder of the address based on url, placeholders and provided queryParams.
 */
public class ServiceAddressBuilder {
    private String defaultEncoding;
    private String cleanedBaseUrl;
    private String implicitQuery;
    private String explicitQuery;
    private String action;
    private String studyUid;
    private String seriesUid;
    private String imageUid;


    public ServiceAddressBuilder() {
        this(StandardCharsets.UTF_8.name());
    }


    ServiceAddressBuilder(String defaultEncoding) {
        // Parts start as empty strings so that build can call isEmpty on them; passing null to a
        // setter makes build throw.
        cleanedBaseUrl = "";
        implicitQuery = "";
        explicitQuery = "";
        action = "";
        studyUid = "";
        seriesUid = "";
        imageUid = "";

        this.defaultEncoding = defaultEncoding;
    }

    /**
     * Split question mark part of the url out of the address.
     *
     * @param pieces see the description.
     * @return this object so that the next setters can also be called.
     */
    public ServiceAddressBuilder withBaseUrlAndImplicitQuery(String pieces) {
        int foundAt = pieces.indexOf('?');

        if (foundAt >= 0) {
            cleanedBaseUrl = pieces.substring(0, foundAt);
            implicitQuery = pieces.substring(foundAt + 1);
        } else {
            cleanedBaseUrl = pieces;
            implicitQuery = "";
        }

        return this;
    }

    public ServiceAddressBuilder withStudyUid(String uid) {
        studyUid = uid;
        return this;
    }

    public ServiceAddressBuilder withSeriesUid(String uid) {
        seriesUid = uid;
        return this;
    }

    public ServiceAddressBuilder withImageUid(String uid) {
        imageUid = uid;
        return this;
    }

    public ServiceAddressBuilder withAction(String action) {
        this.action = action;
        return this;
    }

    public ServiceAddressBuilder withExplicitQuery(String query) {
        explicitQuery = query;
        return this;
    }

    /**
     * Creates an address with parts found in withBaseUrlAndImplicitQuery, withAction, withExplicitQuery,
     * withStudyUid, withSeriesUid and withImageUid.
     *
     * @return a url with all parts glued together ('?' and '&' characters added if needed).
     */
    public String build() {
        List<String> queryParts = new ArrayList<>();

        if (!implicitQuery.isEmpty()) {
            queryParts.add(implicitQuery);
        }

        if (!explicitQuery.isEmpty()) {
            queryParts.add(explicitQuery);
        }

        // The configured query comes first, e.g. "key=1" and "limit=10" give "?key=1&limit=10".
        String fullQuery = String.join("&", queryParts);
        // The action is appended to the base path before the query, so placeholders may sit in
        // either part.
        String url = cleanedBaseUrl + action;

        if (!fullQuery.isEmpty()) {
            url = url + "?" + fullQuery;
        }

        // Substitution runs after the query is attached, so placeholders in the query are filled
        // too. An empty UID leaves its placeholder literally in the URL, and every occurrence is
        // replaced with the form-encoded UID.
        try {
            if (!studyUid.isEmpty()) {
                url = url.replace("{study}", URLEncoder.encode(studyUid, defaultEncoding));
            }
            if (!seriesUid.isEmpty()) {
                url = url.replace("{series}", URLEncoder.encode(seriesUid, defaultEncoding));
            }
            if (!imageUid.isEmpty()) {
                url = url.replace("{image}", URLEncoder.encode(imageUid, defaultEncoding));
            }
        } catch (Exception e) {
            throw new DicomWebPluginServiceAddressBuilderException(e);
        }

        return url;
    }

    /**
     * Thrown when a UID cannot be encoded into the address.
     */
    static final class DicomWebPluginServiceAddressBuilderException extends DicomWebPluginException {
        private DicomWebPluginServiceAddressBuilderException(Throwable cause) {
            super(cause);
        }
    }
}
