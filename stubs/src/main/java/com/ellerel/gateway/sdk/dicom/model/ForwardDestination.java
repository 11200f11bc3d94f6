/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom.model;

/**
 * A place a study can be forwarded to. No plugin fills one yet.
 */
public class ForwardDestination {
}
