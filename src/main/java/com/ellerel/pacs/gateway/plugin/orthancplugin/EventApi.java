/*
 * Acts as the SDK event entry point of type "Orthanc": it registers PluginConfiguration as the
 * configuration type and forwards each event to an EventImp cached per configuration id.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class EventApi extends BaseEventApi {

	@Override
	public String getType() {
		return "Orthanc";
	}

	@Override
	public void configure(Map<String, Properties> propertiesMap) {
		super.configure(propertiesMap, new PluginConfiguration());
	}

	@Override
	public void pushEvent(Event obj, com.ellerel.gateway.sdk.common.model.ExtraParameters extraParameters) {
		Objects.requireNonNull(extraParameters, "Empty extraParameters");
		PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
		EventApiFactory.getInstance(configuration).pushEvent(obj, extraParameters);
	}

	static class EventApiFactory {

		/**
		 * Accessed only through the synchronized getInstance. There is one EventImp per id, built
		 * from the first configuration seen for that id; later configurations with the same id
		 * reuse it.
		 */
		static Map<String, EventAPI> eventAPIs = new HashMap<>();

		private EventApiFactory() {
		}

		static synchronized EventAPI getInstance(PluginConfiguration configuration) {
			return eventAPIs.computeIfAbsent(
					configuration.getId(), key -> new EventImp(configuration)
			);
		}

	}

}
