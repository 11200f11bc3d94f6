/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.non.dicom.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;

/**
 * Base of a plugin's DocumentAPI wrapper, created by the host with its no-arg constructor.
 */
public abstract class BaseDocumentApi extends BaseApi implements DocumentAPI {

    protected BaseDocumentApi() {
        super(Configuration::isDocumentApiEnabled);
    }
}
