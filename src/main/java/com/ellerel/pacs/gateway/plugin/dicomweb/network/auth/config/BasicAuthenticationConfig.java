/*
 * Configures HTTP Basic authentication from a username and password alone. Legacy detection
 * matches whenever both are non-empty, and because the legacy and current names coincide,
 * migration has nothing to change. Validation requires the pair and rejects each parameter used by
 * the other methods before a BasicAuthentication is built from it.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.BasicAuthentication;

import org.slf4j.Logger;

public class BasicAuthenticationConfig extends BaseConfig implements MethodConfiguration {

    private static final String METHOD = "basic";

    public BasicAuthenticationConfig(String storage, Logger log) {
        super(storage, log);
    }

    @Override
    protected String getMethod() {
        return METHOD;
    }

    @Override
    public AuthenticationParamsHolder.AuthType getType() {
        return AuthenticationParamsHolder.AuthType.BASIC;
    }

    @Override
    public boolean legacyDetect(AuthenticationParamsHolder params) {
        // This matches any username and password pair, so methods that also use credentials, such
        // as custom form, must come earlier in the builder's detection order to be chosen.
        return !isEmpty(params.getUsername()) && !isEmpty(params.getPassword());
    }

    @Override
    public void legacyMigrate(AuthenticationParamsHolder params) {
    }

    @Override
    public void validate(AuthenticationParamsHolder params) {
        requirePresent(params.getUsername(), "username");
        requirePresent(params.getPassword(), "password");
        // The cookie name and the GET flag are not checked here, so values left over from form
        // settings are ignored.
        requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
        requireAbsent(params.getAzureUrl(), "azureAuthUrl");
        requireAbsent(params.getClientId(), "clientId");
        requireAbsent(params.getClientSecret(), "clientSecret");
        requireAbsent(params.getFormUrl(), "loginUrl");
    }

    @Override
    public Authentication instantiate(AuthenticationParamsHolder params) {
        if (log.isInfoEnabled()) {
            log.info("Selected HTTP Basic Authentication for plugin instance {}", getDump(storage));
        }
        return new BasicAuthentication(params.getUsername(), params.getPassword());
    }
}
