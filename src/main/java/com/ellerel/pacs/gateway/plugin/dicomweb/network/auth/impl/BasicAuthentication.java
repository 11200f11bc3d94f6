/*
 * Adds one precomputed HTTP Basic Authorization header to each connection it is given.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP Basic authentication.
 */
public class BasicAuthentication implements Authentication {
    private final String header;

    public BasicAuthentication(String username, String password) {
        // Built once from "username:password" encoded as UTF-8 Base64, so "user:pass" gives "Basic
        // dXNlcjpwYXNz". A null name or password becomes the text "null".
        String userPassword = username + ":" + password;
        this.header = "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", header);
    }
}
