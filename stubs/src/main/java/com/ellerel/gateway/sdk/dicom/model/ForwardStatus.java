/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom.model;

public enum ForwardStatus {
    UNKNOWN, SUCCESS, ERROR, WORKING
}
