/*
 * Receives gateway events for this plugin and forwards each one to an EventApiImplV1 chosen by
 * storage id. The configuration for a call is looked up from its extra parameters through the base
 * class, after configure has given the base class a blank PluginConfiguration to fill.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.impl.BaseEventApi;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl.EventApiImplV1;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The implementation of the event API
 * </p>
 *
 * @see BaseEventApi
 * @see EventAPI
 */
public class EventApi extends BaseEventApi {

  @Override
  public String getType() {
    return Constants.PLUGIN_TYPE;
  }

  @Override
  public void configure(Map<String, Properties> propertiesMap) {
    super.configure(propertiesMap, new PluginConfiguration());
  }

  @Override
  public void pushEvent(Event event, ExtraParameters extraParameters) {
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    EventApiImplFactory.getInstance(configuration).pushEvent(event, extraParameters);
  }

  /**
   * Keeps one EventApiImplV1 per storage id. The first configuration seen for an id fixes that
   * worker's cache directory, and clearing the map makes the next call build a new worker.
   */
  static final class EventApiImplFactory {
    private static Map<String, com.ellerel.gateway.sdk.common.EventAPI> eventAPIs = new HashMap<>();

    private EventApiImplFactory() {
    }

    static synchronized com.ellerel.gateway.sdk.common.EventAPI getInstance(PluginConfiguration configuration) {
      eventAPIs.computeIfAbsent(configuration.getStorageId(), s -> new EventApiImplV1(configuration));
      return eventAPIs.get(configuration.getStorageId());
    }

    public static void destroyInstance() {
      eventAPIs.clear();
    }
  }
}
