/*
 * Leaves every connection unchanged; the builder picks it when no URL is configured and a username
 * or password is missing.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;

import java.net.HttpURLConnection;

/**
 * Don't do anything.
 */
public class NoAuthentication implements Authentication {
    @Override
    public void authenticate(HttpURLConnection connection) {
    }
}
