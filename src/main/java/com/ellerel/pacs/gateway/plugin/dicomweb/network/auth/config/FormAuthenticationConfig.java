/*
 * Configures the custom form authentication method from a login URL, a username and a password,
 * plus a cookie name and GET flag that are passed through unchecked. Legacy detection claims any
 * settings with a login URL and fails if either credential is missing. Because those names are
 * already current, migration does nothing. Validation requires the three values and rejects the
 * Google Cloud, Azure, client id and client secret parameters. Instantiation passes everything,
 * including the connection wrapper, to FormAuthentication.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.FormAuthentication;

import org.slf4j.Logger;

public class FormAuthenticationConfig extends BaseConfig implements MethodConfiguration {

    private static final String METHOD = "custom";

    public FormAuthenticationConfig(String storage, Logger log) {
        super(storage, log);
    }

    @Override
    protected String getMethod() {
        return METHOD;
    }

    @Override
    public AuthenticationParamsHolder.AuthType getType() {
        return AuthenticationParamsHolder.AuthType.CUSTOM;
    }

    @Override
    public boolean legacyDetect(AuthenticationParamsHolder params) {
        // Without a login URL, the settings are left for methods later in the detection order,
        // such as basic.
        if (isEmpty(params.getFormUrl())) {
            return false;
        }
        // A login URL with incomplete credentials is a configuration error, not a fallback. For
        // example, loginUrl set with an empty password throws here instead of letting later
        // methods be tried.
        if (isEmpty(params.getUsername()) || isEmpty(params.getPassword())) {
            if (log.isErrorEnabled()) {
                log.error("Incorrect plugin configuration {}: loginUrl={}, username={}, pass={}",
                        getDump(storage), getDump(params.getFormUrl()),
                        getDump(params.getUsername()), isEmpty(params.getPassword()));
            }
            throw new DicomWebPluginException("Not empty loginUrl=" + getDump(params.getFormUrl())
                    + " also requires not empty 'username' and 'password', in plugin instance "
                    + getDump(storage));
        }
        return true;
    }

    /**
     * Legacy and current parameter names are the same for this method, so there is nothing to
     * move.
     */
    @Override
    public void legacyMigrate(AuthenticationParamsHolder params) {
    }

    @Override
    public void validate(AuthenticationParamsHolder params) {
        requirePresent(params.getFormUrl(), "loginUrl");
        requirePresent(params.getUsername(), "username");
        requirePresent(params.getPassword(), "password");
        requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
        requireAbsent(params.getAzureUrl(), "azureAuthUrl");
        requireAbsent(params.getClientId(), "clientId");
        requireAbsent(params.getClientSecret(), "clientSecret");
    }

    @Override
    public Authentication instantiate(AuthenticationParamsHolder params) {
        if (log.isInfoEnabled()) {
            log.info("Selected custom form authentication for plugin instance {}", getDump(storage));
        }
        // The cookie name may still be null here, since validation does not require it.
        return new FormAuthentication(params.getFormUrl(), params.isUseHttpGet(), params.getCookieName(),
                params.getUsername(), params.getPassword(), params.wrapper);
    }
}
