/*
 * Receives plugin events and passes each one to an EventImpl kept per configuration id. The
 * configuration is resolved from extraParameters. pushEvent rejects a null extraParameters before
 * any lookup.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * PLEASE DO NOT RENAME CLASS, PACKAGE, METHODS AND PROPERTIES!
 */
public class EventApi extends BaseEventApi {

    @Override
    public String getType() {
        return "Dcm4chee5";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        EventApiFactory.getInstance(configuration).pushEvent(event, extraParameters);
    }

    static class EventApiFactory {

        static Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiFactory() {
            // empty constructor
        }

        /**
         * Synchronized because the static HashMap is not thread-safe. The first configuration seen
         * for an id builds the EventImpl, and later calls with that id reuse it even when they
         * pass a different configuration object.
         */
        static synchronized EventAPI getInstance(PluginConfiguration configuration) {
            return eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventImpl(configuration));
        }
    }
}
