/*
 * Holds the mutable authentication settings that the builder writes and the method configurations
 * read, validate and, during legacy migration, rewrite in place. Unset strings stay null,
 * useHttpGet defaults to false, and a null type means no method was chosen explicitly, which makes
 * the builder run legacy detection. The connection wrapper is fixed at construction and handed to
 * the authentication implementations that take it.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;

public class AuthenticationParamsHolder {

    public enum AuthType {NONE, BASIC, CUSTOM, GOOGLE, AZURE, DCMSYS}

    public final ConnectionWrapper wrapper;
    private String username;
    private String password;
    private String formUrl;
    private String azureUrl;
    private boolean useHttpGet;
    private String cookieName;
    private String clientId;
    private String clientSecret;
    private String googleCloudConfigFile;

    private AuthType type;

    public AuthenticationParamsHolder(ConnectionWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The three form settings are always replaced together. A caller changing only the URL must
     * pass back the current cookie name and GET flag, as the Azure migration does.
     */
    public void setFormParams(String url, String cookieName, boolean useHttpGet) {
        this.formUrl = url;
        this.cookieName = cookieName;
        this.useHttpGet = useHttpGet;
    }

    public void setAzure(String url) {
        this.azureUrl = url;
    }

    public void setOAuth(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void setGoogleCloud(String configFile) {
        this.googleCloudConfigFile = configFile;
    }

    public void setAuthType(AuthType type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public String getAzureUrl() {
        return azureUrl;
    }

    public boolean isUseHttpGet() {
        return useHttpGet;
    }

    public String getCookieName() {
        return cookieName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGoogleCloudConfigFile() {
        return googleCloudConfigFile;
    }

    public AuthType getType() {
        return type;
    }
}
