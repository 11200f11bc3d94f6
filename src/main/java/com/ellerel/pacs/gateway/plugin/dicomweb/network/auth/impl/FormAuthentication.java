/*
 * Logs in to a form endpoint with a username and password, keeps the returned cookie and sends it
 * as the Cookie header on each connection passed to authenticate. authenticate calls getCookie,
 * which refreshes the cookie through a LoginRequest when none is held yet or the held one has
 * expired, then formats it as name=value. Depending on useHttpGet, the login parameters go into
 * the URL query or into a POST body. The builder creates a new instance each time, so every build
 * starts without a cookie.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.DicomWebPluginAuthenticationException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.LoginRequest;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An authentication based on cookies.
 * <p>
 * This calls an external logon endpoint to renew the cookie every time the previous one expires.
 */
public class FormAuthentication implements Authentication {

    private static final Logger LOG = LoggerFactory.getLogger(FormAuthentication.class);

    private final String username;
    private final String password;
    private final String apiAddress;
    private final boolean useHttpGet;
    private final String cookieName;
    private final ConnectionWrapper wrapper;
    /**
     * Null before the first login and replaced on each refresh.
     */
    private HttpCookie cookie;

    /**
     * API address, whether it is a GET or POST call, cookie name and other auth-related settings.
     * <p>
     * If {@code useHttpGet} then username and password will be encoded as part of the auth request URL.
     * Otherwise these parameters will be sent in the http body.
     */
    public FormAuthentication(String apiAddress, boolean useHttpGet, String cookieName,String username,
                              String password, ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.useHttpGet = useHttpGet;
        this.cookieName = cookieName;
        this.username = username;
        this.password = password;
        this.wrapper = wrapper;
    }

    @Override
    public void authenticate(HttpURLConnection connection) {
        connection.setRequestProperty("Cookie", getCookie());
    }

    private void prepareCookieIfNeeded() {
        // HttpCookie.hasExpired is false for a cookie without a max-age, so such a cookie is
        // reused for the life of this object.
        if (cookie == null || cookie.hasExpired()) {
            refreshCookie();
        }
    }

    private void refreshCookie() {
        LOG.debug("Refreshing cookies from {}", getDump(apiAddress));
        Instant startTime = Instant.now();
        // The LoginRequest is closed once the cookie has been read, even if reading fails.
        try (LoginRequest request = getLoginRequest()) {
            cookie = request.getSuccessResponseCookie();
            LOG.debug("Cookies refreshed in {} ms, got {}",
                Duration.between(startTime, Instant.now()).toMillis(), cookie == null ? null : cookie.getName());
        }
    }

    String getCookie() {
        prepareCookieIfNeeded();
        // Relies on the refresh having set cookie; for example, name SESSION and value abc gives
        // SESSION=abc.
        return cookie.getName() + "=" + cookie.getValue();
    }

    LoginRequest getLoginRequest() {
        try {
            String finalUrl = apiAddress;
            if (useHttpGet) {
                // Uses & when the address already has a query. For example, an address ending in
                // login?x=1 gets &login=...&password=... appended, while one without ? gets
                // ?login=....
                finalUrl += (apiAddress.contains("?") ? "&" : "?") + getLoginQuery();
            }
            HttpURLConnection connection = wrapper.openConnection(finalUrl);
            // For GET, no method is set, so the connection keeps its default of GET; for POST,
            // output has to be enabled before the body is written.
            if (!useHttpGet) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                writeRequestParametersToBody(connection);
            }
            return new LoginRequest(connection, cookieName);
        } catch (IOException | DicomWebPluginException e) {
            throw new DicomWebPluginAuthenticationException("Cookie refresh failed" , e);
        }
    }

    void writeRequestParametersToBody(HttpURLConnection connection) throws IOException {
        try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
            wr.write(getLoginQuery().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The parameter names login and password are fixed; only their values come from configuration.
     */
    private String getLoginQuery() {
        return new QueryParamsBuilder(null)
            .addParamField("login", username)
            .addParamField("password", password)
            .build();
    }
}
