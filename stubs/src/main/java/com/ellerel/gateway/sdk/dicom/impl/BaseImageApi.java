/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.dicom.ImageAPI;

/**
 * Base of a plugin's ImageAPI wrapper, created by the host with its no-arg constructor.
 */
public abstract class BaseImageApi extends BaseApi implements ImageAPI {

    protected BaseImageApi() {
        super(Configuration::isImageApiEnabled);
    }
}
