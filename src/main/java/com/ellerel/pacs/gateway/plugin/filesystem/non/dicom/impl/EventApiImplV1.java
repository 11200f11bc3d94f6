/*
 * Clears per-session cache files when a session ends. A session-destroy event carries a session
 * id, and the folder with that name under the configured cache directory is deleted.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl;

import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;

import java.io.File;
import java.nio.file.Paths;

import org.apache.tomcat.util.http.fileupload.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventApiImplV1 implements EventAPI {
  private static final Logger log = LoggerFactory.getLogger(EventApiImplV1.class);
  final PluginConfiguration configuration;

  public EventApiImplV1(PluginConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public void pushEvent(Event event, ExtraParameters extraParameters) {
    // Other event types are ignored. The event data is cast to String before the try block, so
    // data that is not a String throws out of pushEvent.
    if (Event.EventType.HTTP_SESSION_DESTROY == event.getType()) {
      File cacheDir = null;
      String sessionId = (String) event.getData();
      try {
        cacheDir = Paths.get(configuration.getCacheDirectory(), sessionId).toFile();
        FileUtils.forceDelete(cacheDir);
        log.debug("Session cache deleted '{}'", cacheDir);

      } catch (Exception e) {
        // Deletion errors are only logged, never rethrown. cacheDir is still null here if building
        // the path itself failed.
        log.error("Error while deleting session cache '{}'", cacheDir, e);
      }
    }
  }

}
