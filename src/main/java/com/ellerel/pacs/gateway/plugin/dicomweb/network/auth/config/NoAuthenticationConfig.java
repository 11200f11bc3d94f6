/*
 * Configures the no-authentication method, with key "none", for a DICOMweb plugin instance. It
 * accepts any parameters, needs no migration and produces a NoAuthentication. Its legacyDetect
 * returns true for every input, so it matches any legacy settings it is asked about.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationParamsHolder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.MethodConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.impl.NoAuthentication;

import org.slf4j.Logger;

public class NoAuthenticationConfig extends BaseConfig implements MethodConfiguration {

    private static final String METHOD = "none";

    public NoAuthenticationConfig(String storage, Logger log) {
        super(storage, log);
    }

    @Override
    protected String getMethod() {
        return METHOD;
    }

    @Override
    public AuthenticationParamsHolder.AuthType getType() {
        return AuthenticationParamsHolder.AuthType.NONE;
    }

    @Override
    public boolean legacyDetect(AuthenticationParamsHolder params) {
        // the last resort of the legacy detection
        return true;
    }

    @Override
    public void legacyMigrate(AuthenticationParamsHolder params) {
    }

    /**
     * No checks are made: other fields, such as credentials, are accepted and ignored.
     */
    @Override
    public void validate(AuthenticationParamsHolder params) {
    }

    @Override
    public Authentication instantiate(AuthenticationParamsHolder params) {
        if (log.isInfoEnabled()) {
            log.info("Selected no authentication for plugin instance {}", getDump(storage));
        }
        // A new NoAuthentication is built on every call instead of being shared.
        return new NoAuthentication();
    }
}
