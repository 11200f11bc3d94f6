/*
 * Supplies a Google Cloud access token, produced by GoogleCloudTokenGenerator from a configuration
 * file, as a bearer Authorization header. The token and its expiry are cached per instance and
 * refreshed inside the synchronized header method once five seconds or less remain. The nested
 * factory keeps one instance per config file path, so plugin instances that use the same path
 * share one token. An IOException from the generator becomes DicomWebPluginException.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.google.api.client.util.Clock;
import com.google.auth.oauth2.AccessToken;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An authentication based on a cached temporary Google Cloud access token, generated from a configuration file.
 */
public class GoogleCloudAuthentication implements Authentication {

    private static final Logger LOG = LoggerFactory.getLogger(GoogleCloudAuthentication.class);
    private final String configFile;
    private final GoogleCloudTokenGenerator generator;

    private String tokenValue;
    /**
     * Null until the first refresh, which makes the first call generate a token.
     */
    private Date tokenExpiresAt;

    public GoogleCloudAuthentication(String configFile, GoogleCloudTokenGenerator generator) {
        this.configFile = configFile;
        this.generator = generator;
        this.tokenExpiresAt = null;
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", prepareHeaderIfNeeded());
    }

    private synchronized String prepareHeaderIfNeeded() {
        if (tokenExpiresAt != null) {
            // Remaining lifetime in ms. For example, an expiry 30 s ahead gives 30000 and the
            // token is reused; 2 s ahead gives 2000 and a new token is generated.
            long ageMillis = tokenExpiresAt.getTime() - Clock.SYSTEM.currentTimeMillis();
            if (ageMillis > 5000) {
                LOG.debug("Using cached access token (good for another {} sec)", ageMillis / 1000);
                return "Bearer " + tokenValue;

            } else {
                LOG.debug("A cached access token expired {} sec ago, regenerating",  - ageMillis / 1000);
            }
        }

        try {
            Instant startTime = Instant.now();
            AccessToken token = generator.refresh(configFile);
            tokenValue = token.getTokenValue();
            // If the token carries no expiration time, this stays null and every later call
            // generates a new token.
            tokenExpiresAt = token.getExpirationTime();

            LOG.debug("Generated an access token in {} ms: expires at {}",
                Duration.between(startTime, Instant.now()).toMillis(), tokenExpiresAt);

            return "Bearer " + tokenValue;

        } catch (IOException e) {
            throw new DicomWebPluginException("Failed to obtain Google Cloud access token", e);
        }
    }

    public static class GoogleCloudAuthenticationFactory {

        static Map<String, GoogleCloudAuthentication> authStorage = new HashMap<>();

        private GoogleCloudAuthenticationFactory() {}

        public static synchronized GoogleCloudAuthentication getInstance(String configFile) {
            // The first call for a path creates the instance, and later calls with the same path
            // string return it.
            authStorage.computeIfAbsent(
                configFile,
                v -> new GoogleCloudAuthentication(configFile, new GoogleCloudTokenGenerator())
            );
            return authStorage.get(configFile);
        }
    }
}
