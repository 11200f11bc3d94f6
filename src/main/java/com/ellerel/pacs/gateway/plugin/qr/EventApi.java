/*
 * Event entry point for plugin type QR. configure passes the raw properties and a fresh
 * PluginConfiguration to the base class. Each pushEvent picks the configuration matching the
 * request's extraParameters and delegates to a new EventImpl.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Event api plugin entry point.
 */
@SuppressWarnings("unused")
public class EventApi extends BaseEventApi {

    @Override
    public String getType() {
        return "QR";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // Required because the configuration for the event is selected from it.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

        new EventImpl(configuration).pushEvent(event, extraParameters);
    }

    static class EventApiFactory {
        static Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiFactory() {

        }

        /**
         * One EventImpl per configuration id, created on first use; synchronized because the
         * shared static HashMap is not thread-safe.
         */
        static synchronized EventAPI getInstance(PluginConfiguration configuration) {

            // tries to both get the EventAPI, and create if the EventAPI does not exist
            return eventAPIs.computeIfAbsent(configuration.getId(),
                    k -> new EventImpl(configuration));
        }
    }
}
