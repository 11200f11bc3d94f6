/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

public class PacsGatewayException extends RuntimeException {

    public PacsGatewayException(String message) {
        super(message);
    }

    public PacsGatewayException(String message, Throwable cause) {
        super(message, cause);
    }
}
