/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;

/**
 * Base of a plugin's ForwardAPI wrapper, created by the host with its no-arg constructor.
 */
public abstract class BaseForwardApi extends BaseApi implements ForwardAPI {

    protected BaseForwardApi() {
        super(Configuration::isForwardApiEnabled);
    }
}
