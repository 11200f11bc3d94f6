/*
 * Configures the Google Cloud authentication method, with key "google", for a DICOMweb plugin
 * instance. Legacy settings are detected by a non-empty Google Cloud config file. Validation
 * requires that file and forbids the other methods' fields. The file path is then handed to the
 * shared GoogleCloudAuthentication factory. The storage name and logger come from BaseConfig.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.GoogleCloudAuthentication;

import org.slf4j.Logger;

public class GoogleCloudAuthenticationConfig extends BaseConfig implements MethodConfiguration {

    private static final String METHOD = "google";

    public GoogleCloudAuthenticationConfig(String storage, Logger log) {
        super(storage, log);
    }

    @Override
    protected String getMethod() {
        return METHOD;
    }

    @Override
    public AuthenticationParamsHolder.AuthType getType() {
        return AuthenticationParamsHolder.AuthType.GOOGLE;
    }

    @Override
    public boolean legacyDetect(AuthenticationParamsHolder params) {
        // Any non-empty config file path selects this method; the other fields are not looked at
        // here.
        return !isEmpty(params.getGoogleCloudConfigFile());
    }

    /**
     * Left empty: legacy settings are used as they are.
     */
    @Override
    public void legacyMigrate(AuthenticationParamsHolder params) {
    }

    @Override
    public void validate(AuthenticationParamsHolder params) {
        // The config file is required, while the form login URL, Azure URL, client id and client
        // secret must all be absent.
        requirePresent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
        requireAbsent(params.getFormUrl(), "loginUrl");
        requireAbsent(params.getAzureUrl(), "azureAuthUrl");
        requireAbsent(params.getClientId(), "clientId");
        requireAbsent(params.getClientSecret(), "clientSecret");
    }

    @Override
    public Authentication instantiate(AuthenticationParamsHolder params) {
        // The isInfoEnabled guard skips the getDump call when info logging is off.
        if (log.isInfoEnabled()) {
            log.info("Selected Google Cloud authentication for plugin instance {}", getDump(storage));
        }
        // Only the config file path is passed on; the other params are not used.
        return GoogleCloudAuthentication.GoogleCloudAuthenticationFactory.getInstance(params.getGoogleCloudConfigFile());
    }
}
