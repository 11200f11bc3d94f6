/*
 * Collects authentication settings through chained with* calls into one
 * AuthenticationParamsHolder, then turns them into an Authentication. On build, the chosen
 * AuthType picks one MethodConfiguration from a table keyed by type, and that configuration
 * validates the parameters and creates the implementation. When no type was set, each
 * configuration is asked in table order to recognise a legacy parameter combination. The first
 * match rewrites the parameters into its current form and supplies the type. Every configuration
 * shares the storage name and this class's logger for its messages.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.AzureAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.BasicAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.DcmsysAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.FormAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.GoogleCloudAuthenticationConfig;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config.NoAuthenticationConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthenticationBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationBuilder.class);

    /**
     * Insertion order is the order in which legacy detection tries the methods, so reordering the
     * puts below changes which type a legacy configuration resolves to.
     */
    private final Map<AuthenticationParamsHolder.AuthType, MethodConfiguration> configurations;
    final AuthenticationParamsHolder params;

    public AuthenticationBuilder(String storage, ConnectionWrapper wrapper) {
        this.params = new AuthenticationParamsHolder(wrapper);
        this.configurations = new LinkedHashMap<>();
        // A login URL with a username and password satisfies both the custom form and the basic
        // legacy checks; of these two, CUSTOM wins because it is asked first.
        configurations.put(AuthenticationParamsHolder.AuthType.DCMSYS, new DcmsysAuthenticationConfig(storage, LOG));
        configurations.put(AuthenticationParamsHolder.AuthType.GOOGLE, new GoogleCloudAuthenticationConfig(storage, LOG));
        configurations.put(AuthenticationParamsHolder.AuthType.AZURE, new AzureAuthenticationConfig(storage, LOG));
        configurations.put(AuthenticationParamsHolder.AuthType.CUSTOM, new FormAuthenticationConfig(storage, LOG));
        configurations.put(AuthenticationParamsHolder.AuthType.BASIC, new BasicAuthenticationConfig(storage, LOG));
        configurations.put(AuthenticationParamsHolder.AuthType.NONE, new NoAuthenticationConfig(storage, LOG));
    }

    /**
     * Each with* method only stores values and returns this builder. Nothing is checked until
     * build, so calls may come in any order, and a later call replaces earlier values.
     */
    public AuthenticationBuilder withCredentials(String username, String password) {
        params.setCredentials(username, password);
        return this;
    }

    public AuthenticationBuilder withForm(String url, String cookieName, boolean useHttpGet) {
        params.setFormParams(url, cookieName, useHttpGet);
        return this;
    }

    public AuthenticationBuilder withAzure(String url) {
        params.setAzure(url);
        return this;
    }

    public AuthenticationBuilder withOAuth(String clientId, String clientSecret) {
        params.setOAuth(clientId, clientSecret);
        return this;
    }

    public AuthenticationBuilder withGoogleCloud(String configFile) {
        params.setGoogleCloud(configFile);
        return this;
    }

    public AuthenticationBuilder withType(AuthenticationParamsHolder.AuthType type) {
        params.setAuthType(type);
        return this;
    }

    /**
     * Validation runs before instantiation, so an invalid combination throws
     * DicomWebPluginException and no Authentication is created.
     */
    public Authentication build() {
        return detectAndValidate().instantiate(params);
    }

    public MethodConfiguration detectAndValidate() {

        // A null type means withType was never called. The detected type is written back into
        // params, so it persists for later calls.
        if (params.getType() == null) {
            LOG.warn("The legacy detection of authentication type is obsolete, please use the 'authType' parameter");
            params.setAuthType(legacyDetectFromCombinations());
        }
        MethodConfiguration conf = configurations.get(params.getType());
        conf.validate(params);
        return conf;
    }

    public AuthenticationParamsHolder.AuthType legacyDetectFromCombinations() {
        // the first configuration (in insertion order) that recognizes the params wins
        AuthenticationParamsHolder.AuthType type = null;
        for (Map.Entry<AuthenticationParamsHolder.AuthType, MethodConfiguration> key : configurations.entrySet()) {
            MethodConfiguration conf = key.getValue();
            if (conf.legacyDetect(params)) {
                conf.legacyMigrate(params);
                type = conf.getType();
                break;
            }
        }
        return type;
    }
}
