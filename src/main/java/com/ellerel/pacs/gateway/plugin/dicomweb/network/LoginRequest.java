/*
 * Reads a login response and returns the session cookie whose name was given at construction. It
 * reuses Request's connection with logging amount 0 and stream options null and false. The status
 * is checked first; only 200 or 202 lead on to cookie extraction. Set-Cookie values are then
 * scanned in order, and the first cookie with exactly the configured name is returned; each
 * failure throws DicomWebPluginRequestException.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class LoginRequest extends Request {
    private final String cookieName;

    public LoginRequest(HttpURLConnection connection, String cookieName) {
        super(connection, 0, null, false);
        this.cookieName = cookieName;
    }

    public HttpCookie getSuccessResponseCookie() {
        try {
            // Calling getResponseCode sends the request if it has not been sent yet.
            int responseCode = connection.getResponseCode();

            if (responseCode != 202 && responseCode != 200) {
                throw new DicomWebPluginRequestException("Unexpected response code " + responseCode);
            }

            return extractCookie();
        } catch (IOException e) {
            throw new DicomWebPluginRequestException("Request failed", e);
        }
    }

    private HttpCookie extractCookie() {
        // This check runs only after a successful status, so a missing name is reported after the
        // login was already sent.
        if (CommonUtils.isEmpty(cookieName)) {
            throw new DicomWebPluginRequestException("Session cookie name not configured");
        }

        Map<String, List<String>> headerFields = connection.getHeaderFields();

        // Header names are matched ignoring case, because the map keeps the server's spelling;
        // only the first matching entry's values are used.
        List<String> cookies = headerFields.entrySet().stream().filter(header -> "Set-Cookie".equalsIgnoreCase(header.getKey()))
                .map(Map.Entry::getValue).findFirst().orElse(null);

        if (cookies == null) {
            throw new DicomWebPluginRequestException("Set-Cookie header missing in the login response");
        }

        // One header value can hold several cookies; names are compared case-sensitively, so
        // "session" does not match "SESSION".
        for (String cookieStringValue : cookies) {
            Optional<HttpCookie> cookie =
                    HttpCookie.parse(cookieStringValue).stream().filter(item -> cookieName.equals(item.getName())).findFirst();

            if (cookie.isPresent()) {
                return cookie.get();
            }
        }

        // The message lists every raw Set-Cookie value received.
        throw new DicomWebPluginRequestException("Session cookie missing in header Set-Cookie = " + cookies);
    }
}
