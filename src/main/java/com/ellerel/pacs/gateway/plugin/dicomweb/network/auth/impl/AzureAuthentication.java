/*
 * Obtains a bearer token from a token endpoint using a client id and secret, and sets it as the
 * Authorization header on each connection passed to authenticate. The token and its expiry are
 * cached in the instance. The synchronized header method reuses the token while more than five
 * seconds of life remain and fetches a new one otherwise, so concurrent callers never refresh it
 * twice at once. The nested factory keeps one instance per storage id, so the cache outlives
 * individual builder calls. Errors while opening the token connection surface as
 * DicomWebPluginAuthenticationException.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.DicomWebPluginAuthenticationException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An authentication based on Azure access tokens.
 * <p>
 * Requests a temporary access token with client credentials from an external endpoint and reuses it until it
 * is about to expire.
 */
public class AzureAuthentication implements Authentication {

    private static final Logger LOG = LoggerFactory.getLogger(AzureAuthentication.class);
    private final String clientId;
    private final String clientSecret;
    private final String apiAddress;
    private final ConnectionWrapper wrapper;
    /**
     * This field and tokenExpiresAt are read and written only inside the synchronized
     * prepareHeaderIfNeeded.
     */
    private String tokenValue;
    /**
     * Null until the first successful refresh, which forces a fetch on first use.
     */
    private Instant tokenExpiresAt;

    public AzureAuthentication(String apiAddress, String clientId, String clientSecret, ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.wrapper = wrapper;
        this.tokenExpiresAt = null;
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", prepareHeaderIfNeeded());
    }

    private synchronized String prepareHeaderIfNeeded() {
        // Taken before the request so the logged refresh time covers the whole round trip.
        Instant startTime = Instant.now();

        if (tokenExpiresAt != null) {
            // This is the remaining lifetime, expiry minus now, and it is negative once the token
            // has expired. For example, an expiry 12 s away gives 12000, which is above 5000, so
            // the cached token is used; 3 s away gives 3000, so a new token is fetched.
            long ageMillis = Duration.between(startTime, tokenExpiresAt).toMillis();
            if (ageMillis > 5000) {
                LOG.debug("Using cached access token (good for another {} sec)", ageMillis / 1000);
                return "Bearer " + tokenValue;
            } else {
                LOG.debug("A cached access token expired {} sec ago, regenerating",  - ageMillis / 1000);
            }
        }

        LOG.debug("Refreshing token from {}", getDump(apiAddress));
        // try-with-resources closes the request whether parsing succeeds or throws.
        try (Request request = getRequest()) {
            Payload payload = request.getSuccessResponse(new TypeReference<Payload>() {});

            Instant finishTime = Instant.now();
            LOG.debug("Token refreshed in {} ms, good for another {} sec",
                Duration.between(startTime, finishTime).toMillis(), payload.expiresIn);

            // Checked before the cache is touched, so a rejected payload leaves the previous token
            // and expiry as they were.
            if (!"bearer".equalsIgnoreCase(payload.tokenType)) {
                LOG.error("Wrong tokenType in {}", payload);
                throw new DicomWebPluginException("Wrong value of token_type in Azure token");
            }

            // Expiry counts from when the response arrived. For example, expires_in 3600 keeps the
            // token for about an hour after finishTime, minus the five-second margin.
            tokenExpiresAt = finishTime.plus(payload.expiresIn, ChronoUnit.SECONDS);
            tokenValue = payload.accessToken;

            return "Bearer " + tokenValue;
        }
    }

    /**
     * Opens the token connection, writes the form-encoded credentials as its body, then wraps it.
     * An IOException or DicomWebPluginException from these steps is rethrown as
     * DicomWebPluginAuthenticationException.
     */
    Request getRequest() {
        try {
            HttpURLConnection connection = wrapper.openConnection(apiAddress);
            connection.setDoOutput(true);
            connection.setRequestMethod("GET");
            writeRequestParametersToBody(connection);
            return new Request(connection, 0, null, false);
        } catch (IOException | DicomWebPluginException e) {
            throw new DicomWebPluginAuthenticationException("Token refresh failed" , e);
        }
    }

    void writeRequestParametersToBody(HttpURLConnection connection) throws IOException {
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(getLoginQuery().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Only the encoded parameter string is used, written as the request body; the grant type and
     * resource values are fixed, and only the client id and secret come from configuration.
     */
    private String getLoginQuery() {
        return new QueryParamsBuilder(null)
            .addParamField("grant_type", "Client_Credentials")
            .addParamField("client_id", clientId)
            .addParamField("client_secret", clientSecret)
            .addParamField("resource", "https://dicom.healthcareapis.azure.com/")
            .build();
    }

    /**
     * Unknown JSON fields in the token response are ignored; only the three mapped fields are
     * read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Payload {
        @JsonProperty("token_type")
        public String tokenType;
        @JsonProperty("access_token")
        public String accessToken;
        @JsonProperty("expires_in")
        public Integer expiresIn;

        @Override
        public String toString() {
            // the token itself is masked so it never reaches the logs
            return "[tokenType=" + getDump(tokenType) + ", expiresIn=" + expiresIn + ", accessToken="
                + (accessToken == null ? null : "***") + "]";
        }
    }

    public static class AzureAuthenticationFactory {

        /**
         * A plain HashMap shared across the JVM and keyed by storage id; getInstance is
         * synchronized so concurrent builders do not corrupt it.
         */
        static Map<String, AzureAuthentication> authStorage = new HashMap<>();

        private AzureAuthenticationFactory() {}

        public static synchronized AzureAuthentication getInstance(String storageId, String apiAddress, String clientId, String clientSecret, ConnectionWrapper wrapper) {
            // The first call for a storage id fixes the URL, credentials and wrapper; later calls
            // with the same id get that instance and their arguments are ignored.
            authStorage.computeIfAbsent(
                storageId,
                v -> new AzureAuthentication(apiAddress, clientId, clientSecret, wrapper)
            );
            return authStorage.get(storageId);
        }
    }
}
