package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.UrlWithAction;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Configures reusable context for the requests.
 */
public class RequestBuilder {
    /**
     * These are fixed per builder; the options below apply to every request built afterwards.
     */
    private final UrlWithAction apiAddress;
    private final Authentication authentication;
    private final ConnectionWrapper wrapper;


    private String acceptedContentType;
    private Map<String, String> customHeader;
    private int logResponseAmount;
    private Boolean trackUnexpectedEofByteWise;
    private boolean badUtf8Filter;

    /**
     * @param apiAddress     Cached address of the DICOMweb endpoint.
     * @param authentication Application of credentials to the request shall be delegated.
     * @param wrapper        Creates HTTP requests with predefined settings choices.
     */
    public RequestBuilder(UrlWithAction apiAddress, Authentication authentication, ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.wrapper = wrapper;
        this.authentication = authentication;

        // Defaults: no Accept header, no extra headers, default log sizes, EOF tracking unset and
        // no UTF-8 filtering.
        acceptedContentType = null;
        customHeader = new HashMap<>();
        logResponseAmount = 0;
        trackUnexpectedEofByteWise = null;
        badUtf8Filter = false;
    }

    public RequestBuilder withAcceptedContentType(String value) {
        acceptedContentType = value;

        return this;
    }

    public RequestBuilder withCustomHeader(Map<String, String> value) {
        // The map is kept by reference, so later changes by the caller affect later requests; it
        // must not be null, or connect throws.
        customHeader = value;

        return this;
    }

    public RequestBuilder withLogResponseAmount(int value) {
        logResponseAmount = value;

        return this;
    }

    public RequestBuilder withTrackUnexpectedEofByteWise(Boolean value) {
        trackUnexpectedEofByteWise = value;

        return this;
    }

    public RequestBuilder withBadUtf8Filter(boolean value) {
        badUtf8Filter = value;

        return this;
    }

    public Request buildRequest(String studyUid, String seriesUid, String imageUid, String queryParams) {
        return new Request(connect(studyUid, seriesUid, imageUid, queryParams), logResponseAmount, trackUnexpectedEofByteWise, badUtf8Filter);
    }

    public Request buildPostRequest(String studyUid, String seriesUid, String imageUid, String queryParams, byte[] body, String contentType) throws IOException {
        HttpURLConnection connection = connect(studyUid, seriesUid, imageUid, queryParams);

        // Content-Type and the method must be set before getOutputStream, which opens the
        // connection; later header changes are refused.
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        // Closing the stream completes the body; the response is read later through the returned
        // Request.
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(body);
        }

        return new Request(connection, logResponseAmount, trackUnexpectedEofByteWise, badUtf8Filter);
    }

    /**
     * Connects using the context established through the constructor and supplied parameters.
     *
     * @param studyUid Placed in the URL placeholder {study} if not empty string.
     * @param seriesUid Placed in the URL placeholder {series} if not empty string.
     * @param imageUid Placed in the URL placeholder {image} if not empty string.
     * @param queryParams Explicitly added to address query string.
     * @return The resulting connection with credentials lodged from the constructor.
     */
    private HttpURLConnection connect(String studyUid, String seriesUid, String imageUid, String queryParams) {
        String fullAddress = new ServiceAddressBuilder()
                .withBaseUrlAndImplicitQuery(apiAddress.url)
                .withStudyUid(studyUid)
                .withSeriesUid(seriesUid)
                .withImageUid(imageUid)
                .withAction(apiAddress.action)
                .withExplicitQuery(queryParams)
                .build();

        // Authentication runs first, then Accept, then custom headers, so a custom header replaces
        // any same-named header set earlier.
        HttpURLConnection connection = wrapper.openConnection(fullAddress);
        authentication.authenticate(connection);

        if (acceptedContentType != null) {
            connection.setRequestProperty("Accept", acceptedContentType);
        }

        for (Map.Entry<String, String> e : customHeader.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }

        return connection;
    }
}
