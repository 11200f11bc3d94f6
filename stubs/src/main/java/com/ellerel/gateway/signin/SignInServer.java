/*
 * Stand-in for the sign-in services the dicomweb plugin talks to (a form login page, the Azure AD, Dcmsys and Google
 * token endpoints), which can't run here: a small HTTP server on 127.0.0.1 that checks the credentials it is sent
 * against its accounts file and answers with the session cookie or bearer token that the protected server accepts.
 */
package com.ellerel.gateway.signin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * {@code SignInServer <port> <accounts.properties>}. The accounts file holds {@code username}, {@code password},
 * {@code clientId}, {@code clientSecret}, the {@code token} and {@code cookie} it hands out, and {@code googleAccount}:
 * the service account file whose key must sign Google's JWT assertions.
 * <ul>
 * <li>{@code /login}: form login ({@code login}, {@code password}, in the body or the query) sets cookie {@code suid}.</li>
 * <li>{@code /token}: OAuth2 grants {@code client_credentials} (Azure), {@code password} (Dcmsys) and
 * {@code jwt-bearer} (Google) answer a bearer token.</li>
 * </ul>
 */
public final class SignInServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Properties accounts;
    private final HttpServer server;

    public SignInServer(int port, Properties accounts) throws IOException {
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", this::login);
        server.createContext("/token", this::token);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Properties accounts = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[1]))) {
            accounts.load(reader);
        }
        new SignInServer(Integer.parseInt(args[0]), accounts);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (matches(form, "login", "username") && matches(form, "password", "password")) {
            exchange.getResponseHeaders().add("Set-Cookie", "suid=" + accounts.getProperty("cookie") + "; Max-Age=600");
            answer(exchange, 200, "{}");
        } else {
            answer(exchange, 401, "{\"error\":\"wrong login or password\"}");
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        // Fields are read from the query as well as the body, whatever the method, unlike the real
        // OAuth2 token endpoints, which take them only from a POST body.
        Map<String, String> form = form(exchange);
        String grant = form.getOrDefault("grant_type", "");
        boolean client = matches(form, "client_id", "clientId") && matches(form, "client_secret", "clientSecret");
        boolean granted;
        if ("client_credentials".equalsIgnoreCase(grant)) {
            granted = client;
        } else if ("password".equals(grant)) {
            granted = client && matches(form, "username", "username") && matches(form, "password", "password");
        } else if ("urn:ietf:params:oauth:grant-type:jwt-bearer".equals(grant)) {
            // Only the signature and the issuer are checked here. Google's endpoint also checks
            // the assertion's audience and expiry, and it verifies against the account's
            // registered public key, not one derived from the private key file.
            granted = isSignedByGoogleAccount(form.getOrDefault("assertion", ""));
        } else {
            granted = false;
        }
        if (granted) {
            answer(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + accounts.getProperty("token")
                    + "\",\"expires_in\":3599}");
        } else {
            answer(exchange, 401, "{\"error\":\"invalid_client\"}");
        }
    }

    private boolean matches(Map<String, String> form, String field, String account) {
        return Objects.equals(form.get(field), accounts.getProperty(account));
    }

    /** A JWT whose issuer is the service account and whose RS256 signature its key verifies. */
    private boolean isSignedByGoogleAccount(String jwt) throws IOException {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return false;
        }
        JsonNode account = JSON.readTree(Path.of(accounts.getProperty("googleAccount")).toFile());
        JsonNode claims = JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
        try {
            String pem = account.get("private_key").asText().replaceAll("-----[A-Z ]+-----|\\s", "");
            KeyFactory keys = KeyFactory.getInstance("RSA");
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) keys.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            return signature.verify(Base64.getUrlDecoder().decode(parts[2]))
                    && account.get("client_email").asText().equals(claims.path("iss").asText());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
