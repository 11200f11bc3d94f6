/*
 * Configures DCMSYS authentication, which takes a login URL, a client id and secret, and a
 * username and password all at once. It never matches during legacy detection, so it is reached
 * only when the type is set explicitly to DCMSYS. Validation then requires all five values and
 * forbids the Google Cloud and Azure parameters. Instantiation passes them, with the storage name
 * and connection wrapper, to DcmsysAuthenticationFactory.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.DcmsysAuthentication;

import org.slf4j.Logger;

public class DcmsysAuthenticationConfig extends BaseConfig implements MethodConfiguration {

    private static final String METHOD = "dcmsys";

    public DcmsysAuthenticationConfig(String storage, Logger log) {
        super(storage, log);
    }

    @Override
    protected String getMethod() {
        return METHOD;
    }

    @Override
    public AuthenticationParamsHolder.AuthType getType() {
        // The builder calls getType and legacyMigrate only after legacyDetect returns true. That
        // never happens here, so reaching either method is an error.
        throw new IllegalStateException("Unexpected method call");
    }

    @Override
    public boolean legacyDetect(AuthenticationParamsHolder params) {
        return false;
    }

    @Override
    public void legacyMigrate(AuthenticationParamsHolder params) {
        throw new IllegalStateException("Unexpected method call");
    }

    @Override
    public void validate(AuthenticationParamsHolder params) {
        // Required values are checked before forbidden ones, so the first missing value is the one
        // the exception reports.
        requirePresent(params.getFormUrl(), "loginUrl");
        requirePresent(params.getClientId(), "clientId");
        requirePresent(params.getClientSecret(), "clientSecret");
        requirePresent(params.getUsername(), "username");
        requirePresent(params.getPassword(), "password");
        requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
        requireAbsent(params.getAzureUrl(), "azureAuthUrl");
    }

    @Override
    public Authentication instantiate(AuthenticationParamsHolder params) {
        if (log.isInfoEnabled()) {
            log.info("Selected DCMSYS authentication for plugin instance {}", getDump(storage));
        }
        return DcmsysAuthentication.DcmsysAuthenticationFactory.getInstance(storage, params.getFormUrl(),
                params.getClientId(), params.getClientSecret(), params.getUsername(), params.getPassword(),
                params.wrapper);
    }
}
