package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

/**
 * Interface for params validation and auth method instantiation per the method type.
 */
public interface MethodConfiguration {

    AuthenticationParamsHolder.AuthType getType();

    boolean legacyDetect(AuthenticationParamsHolder params);

    /**
     * AuthenticationBuilder calls this only on the configuration whose legacyDetect returned true,
     * and before validate.
     */
    void legacyMigrate(AuthenticationParamsHolder params);

    void validate(AuthenticationParamsHolder params);

    Authentication instantiate(AuthenticationParamsHolder params);
}
