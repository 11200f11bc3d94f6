/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

public class Image extends Element {

    public Image(String uid) {
        super(Tags.SOP_INSTANCE_UID, uid);
    }
}
