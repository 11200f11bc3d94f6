/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

public interface EventAPI {

    void pushEvent(Event event, ExtraParameters extraParameters);
}
