/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.EventAPI;

/**
 * Base of a plugin's EventAPI wrapper, created by the host with its no-arg constructor.
 */
public abstract class BaseEventApi extends BaseApi implements EventAPI {

    protected BaseEventApi() {
        super(Configuration::isEventApiEnabled);
    }
}
