/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.SearchAPI;

/**
 * Base of a plugin's SearchAPI wrapper, created by the host with its no-arg constructor.
 */
public abstract class BaseSearchApi extends BaseApi implements SearchAPI {

    protected BaseSearchApi() {
        super(Configuration::isSearchApiEnabled);
    }
}
