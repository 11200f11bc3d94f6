/*
 * Routes incoming gateway events to an EventApiImpl that is kept once per configuration id.
 * configure hands the raw property sets and a fresh PluginConfiguration to the base class. Each
 * pushEvent then asks the base class for the configuration matching its extraParameters and
 * forwards the event to the cached implementation for that configuration's id.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

@SuppressWarnings("unused")
public class EventApi extends BaseEventApi {

    public EventApi() {}

    @Override
    public String getType() {
        return PluginConfiguration.PLUGIN_TYPE;
    }

    @Override
    public void configure(Map<String, Properties> configurations) {
        super.configure(configurations, new PluginConfiguration());
    }

    @Override
    public void pushEvent(Event event, ExtraParameters extraParameters) {
        // A null extraParameters fails here with a NullPointerException, before any configuration
        // lookup is tried.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = super.getConfiguration(extraParameters);
        EventAPI eventApi = EventApi.EventApiImplFactory.getInstance(configuration);
        eventApi.pushEvent(event, extraParameters);
    }

    static final class EventApiImplFactory {
        /**
         * Keyed by configuration id; a plain HashMap, so it is read and written only inside the
         * synchronized getInstance.
         */
        private static final Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiImplFactory() {
            // hidden
        }

        /**
         * The first configuration seen for an id builds the instance. Later calls with the same id
         * reuse it even if their other settings differ.
         */
        static synchronized EventAPI getInstance(PluginConfiguration configuration) {
            eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventApiImpl(configuration));
            return eventAPIs.get(configuration.getId());
        }
    }

}
