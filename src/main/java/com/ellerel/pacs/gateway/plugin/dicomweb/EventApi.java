/*
 * Receives gateway events for the "Dicomweb" plugin type and hands each one to an EventApiImpl
 * built for its configuration. configure seeds the base class with a fresh PluginConfiguration,
 * and the base class later resolves the configuration for each call from its ExtraParameters.
 * pushEvent then gets or creates the delegate for that configuration's id, and the delegates stay
 * in a static map for the life of the class.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * The EventApi implementation for DICOMweb.
 */
public class EventApi extends BaseEventApi {

    @Override
    public String getType() {
        return "Dicomweb";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    /**
     * Listen to events emitted by Gateway.
     */
    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // Null extraParameters fails here with a NullPointerException, before the configuration
        // lookup that depends on it.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        EventApiFactory.getInstance(configuration).pushEvent(event, extraParameters);
    }

    /**
     * Manages {@link EventAPI} singleton instances
     */
    static class EventApiFactory {

        private static final Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiFactory() {
        }

        static synchronized EventAPI getInstance(PluginConfiguration configuration) {
            // The delegate built from the first configuration seen for an id is kept, so a later
            // configuration with the same id reuses it even if its other settings differ.
            eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventApiImpl(configuration));
            return eventAPIs.get(configuration.getId());
        }
    }
}
