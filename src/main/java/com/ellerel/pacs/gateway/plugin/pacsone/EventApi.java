/*
 * Clears cache entries when cache-clear events arrive, giving each storage configuration its own
 * handler. configure passes the property map and a new PluginConfiguration to the base class.
 * pushEvent asks the base class for the configuration selected by the extra parameters. The nested
 * factory then returns the EventApiImpl for that configuration's id, creating it on first use and
 * reusing it afterwards.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class EventApi extends BaseEventApi {

    public String getType() {
        return "PacsOne";
    }

    public void configure(final Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    public void pushEvent(final Event event, final ExtraParameters extraParameters) {
        // A null extraParameters throws NullPointerException with this message before any
        // configuration lookup.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");

        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

        EventApiFactory.getInstance(configuration).pushEvent(event, extraParameters);
    }

    /* For storing and getting a singleton eventApi instance based on storageId */
    static class EventApiFactory {

        /**
         * Keyed by configuration id; entries are only added, so the first configuration seen for
         * an id fixes the handler used for that id.
         */
        private static final Map<String, EventAPI> eventAPIs = new HashMap<>();

        private EventApiFactory() {
        }

        /**
         * Synchronized because the shared HashMap is not thread-safe; the get after
         * computeIfAbsent returns the instance computeIfAbsent stored.
         */
        static synchronized EventAPI getInstance(final PluginConfiguration configuration) {
            eventAPIs.computeIfAbsent(configuration.getId(), k -> new EventApiImpl(configuration));

            return eventAPIs.get(configuration.getId());
        }
    }
}
