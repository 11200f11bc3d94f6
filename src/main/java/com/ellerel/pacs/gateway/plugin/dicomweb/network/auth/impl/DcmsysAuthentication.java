/*
 * Obtains Dcmsys bearer tokens by reusing AzureAuthentication's token request. Only the body it
 * posts is overridden, which becomes an OAuth2 password grant carrying client and user
 * credentials. The nested factory keeps one instance per storage id, so every caller for a storage
 * shares one object.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An authentication based on Dcmsys access tokens.
 * <p>
 * Requests a bearer token from the login URL with the client and user credentials (an OAuth2 password grant) and
 * reuses it until it is about to expire, the same way as the Azure tokens.
 */
public class DcmsysAuthentication extends AzureAuthentication {

    /**
     * The client id and secret are passed to the parent and also kept here, because
     * writeRequestParametersToBody reads these fields.
     */
    private final String clientId;
    private final String clientSecret;
    private final String username;
    private final String password;

    public DcmsysAuthentication(String loginUrl, String clientId, String clientSecret, String username, String password,
                                ConnectionWrapper wrapper) {
        super(loginUrl, clientId, clientSecret, wrapper);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.username = username;
        this.password = password;
    }

    @Override
    void writeRequestParametersToBody(HttpURLConnection connection) throws IOException {
        // The grant type, client credentials and user credentials become one form string. It is
        // written to the connection as UTF-8 bytes.
        String query = new QueryParamsBuilder(null)
            .addParamField("grant_type", "password")
            .addParamField("client_id", clientId)
            .addParamField("client_secret", clientSecret)
            .addParamField("username", username)
            .addParamField("password", password)
            .build();
        // try-with-resources closes the output stream, which ends the request body before the
        // parent reads the response.
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(query.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class DcmsysAuthenticationFactory {

        /**
         * getInstance reads and writes this map only under the class lock.
         */
        static Map<String, DcmsysAuthentication> authStorage = new HashMap<>();

        private DcmsysAuthenticationFactory() {}

        public static synchronized DcmsysAuthentication getInstance(String storageId, String loginUrl, String clientId,
                String clientSecret, String username, String password, ConnectionWrapper wrapper) {
            // An instance is built only for an unseen storage id. Later calls return the cached
            // one and ignore the URL, credentials and wrapper they pass, so changed settings are
            // not applied to an existing id.
            authStorage.computeIfAbsent(
                storageId,
                v -> new DcmsysAuthentication(loginUrl, clientId, clientSecret, username, password, wrapper)
            );
            return authStorage.get(storageId);
        }
    }
}
