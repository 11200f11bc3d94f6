/*
 * Reads a service-account file from disk on each refresh and exchanges it for a fresh Google
 * access token scoped to the Cloud Healthcare API.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Generates Google Cloud access tokens from a service account configuration file.
 */
public class GoogleCloudTokenGenerator {
    private static final String SCOPE = "https://www.googleapis.com/auth/cloud-healthcare";

    public AccessToken refresh(String configFile) throws IOException {
        // The file is reopened on every call and closed by try-with-resources. A missing or
        // malformed file surfaces as IOException.
        try (InputStream in = Files.newInputStream(Paths.get(configFile))) {
            return GoogleCredentials.fromStream(in).createScoped(SCOPE).refreshAccessToken();
        }
    }
}
