/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.dicom.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

/**
 * Base of a plugin's StorageAPI wrapper, created by the host with its no-arg constructor.
 */
public abstract class BaseStorageApi extends BaseApi implements StorageAPI {

    protected BaseStorageApi() {
        super(Configuration::isStorageApiEnabled);
    }
}
