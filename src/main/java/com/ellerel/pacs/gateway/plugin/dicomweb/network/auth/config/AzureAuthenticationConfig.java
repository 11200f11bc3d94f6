/*
 * Configures Azure authentication and accepts both the current parameter names (loginUrl,
 * clientId, clientSecret) and the legacy ones (azureAuthUrl, username, password). Legacy detection
 * claims any settings with an Azure URL and rejects them if a login URL is also set or a
 * credential is missing. Migration then moves the legacy values into the current fields.
 * Validation demands exactly one name from each pair. Instantiation takes the current value first,
 * falls back to the legacy one, and obtains the implementation from its factory.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.AzureAuthentication;

import org.slf4j.Logger;

public class AzureAuthenticationConfig extends BaseConfig implements MethodConfiguration {

    private static final String METHOD = "azure";

    public AzureAuthenticationConfig(String storage, Logger log) {
        super(storage, log);
    }

    @Override
    protected String getMethod() {
        return METHOD;
    }

    @Override
    public AuthenticationParamsHolder.AuthType getType() {
        return AuthenticationParamsHolder.AuthType.AZURE;
    }

    @Override
    public boolean legacyDetect(AuthenticationParamsHolder params) {
        if (isEmpty(params.getAzureUrl())) {
            return false;
        }
        // An Azure URL and a login URL together are ambiguous, so detection stops with an
        // exception instead of picking one.
        if (!isEmpty(params.getFormUrl())) {
            if (log.isErrorEnabled()) {
                log.error("Incorrect plugin configuration {}: loginUrl={}, azureAuthUrl={}",
                        getDump(storage), getDump(params.getFormUrl()), getDump(params.getAzureUrl()));
            }
            throw new DicomWebPluginException("Both loginUrl and azureAuthUrl are not empty, in plugin instance "
                    + getDump(storage));
        }
        if (isEmpty(params.getUsername()) || isEmpty(params.getPassword())) {
            if (log.isErrorEnabled()) {
                // Only whether the password is empty is logged, never its value.
                log.error("Incorrect plugin configuration {}: azureAuthUrl={}, username={}, pass={}",
                        getDump(storage), getDump(params.getAzureUrl()),
                        getDump(params.getUsername()), isEmpty(params.getPassword()));
            }
            throw new DicomWebPluginException("Not empty azureAuthUrl=" + getDump(params.getAzureUrl())
                    + " also requires not empty 'username' and 'password', in plugin instance "
                    + getDump(storage));
        }
        return true;
    }

    @Override
    public void legacyMigrate(AuthenticationParamsHolder params) {
        // For example, azureAuthUrl=U, username=I, password=S becomes loginUrl=U, clientId=I,
        // clientSecret=S, with the three legacy fields set to empty strings. The cookie name and
        // GET flag are passed back unchanged because setFormParams overwrites all three.
        params.setFormParams(params.getAzureUrl(), params.getCookieName(), params.isUseHttpGet());
        params.setAzure("");
        params.setOAuth(params.getUsername(), params.getPassword());
        params.setCredentials("", "");
    }

    @Override
    public void validate(AuthenticationParamsHolder params) {
        requireOnlyOneOf(params.getFormUrl(), "loginUrl", params.getAzureUrl(), "azureAuthUrl");
        requireOnlyOneOf(params.getClientId(), "clientId", params.getUsername(), "username");
        requireOnlyOneOf(params.getClientSecret(), "clientSecret", params.getPassword(), "password");
        requireAbsent(params.getGoogleCloudConfigFile(), "googleCloudConfigFile");
        // Legacy names are still accepted, but each one that is set produces a warning every time
        // validation runs.
        warnObsolete(params.getAzureUrl(), "azureAuthUrl");
        warnObsolete(params.getUsername(), "username");
        warnObsolete(params.getPassword(), "password");
    }

    @Override
    public Authentication instantiate(AuthenticationParamsHolder params) {
        if (log.isInfoEnabled()) {
            log.info("Selected Azure authentication for plugin instance {}", getDump(storage));
        }
        String url = params.getFormUrl();
        // Each value comes from the proper field and falls back to the legacy one when that is
        // empty; validation has already ensured exactly one of the two is set.
        if (isEmpty(url)) url = params.getAzureUrl();
        String id = params.getClientId();
        if (isEmpty(id)) id = params.getUsername();
        String secret = params.getClientSecret();
        if (isEmpty(secret)) secret = params.getPassword();
        return AzureAuthentication.AzureAuthenticationFactory.getInstance(storage, url, id, secret, params.wrapper);
    }

    private void requireOnlyOneOf(String valueProper, String nameProper, String valueLegacy, String nameLegacy) {
        // exactly one of the proper and legacy values must be set
        if (isEmpty(valueProper) == isEmpty(valueLegacy)) {
            // Equal emptiness means both are set or both are missing; clientId with username, or
            // neither, both end here, and the message names both spellings.
            throw new DicomWebPluginException("Parameter '" + nameProper + "' (or its legacy alternative '"
                    + nameLegacy + "', but not both) is required by authentication method " + getMethod()
                    + ", in plugin instance " + getDump(storage));
        }
    }
}
