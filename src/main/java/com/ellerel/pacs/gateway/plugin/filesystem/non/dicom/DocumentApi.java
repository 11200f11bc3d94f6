/*
 * Serves non-DICOM documents for this plugin by passing each call to a DocumentApiImplV1 chosen
 * per storage. configure gives the base class a new PluginConfiguration to fill. Each request then
 * asks the base class for the configuration that matches its extra parameters, casts it, and uses
 * its storage id to fetch or build the worker from DocumentApiImplFactory.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.gateway.sdk.non.dicom.impl.BaseDocumentApi;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl.DocumentApiImplV1;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The implementation of the document API
 * </p>
 *
 * @see BaseDocumentApi
 * @see DocumentAPI
 */
public class DocumentApi extends BaseDocumentApi {

  @Override
  public String getType() {
    return Constants.PLUGIN_TYPE;
  }

  @Override
  public void configure(Map<String, Properties> propertiesMap) {
    super.configure(propertiesMap, new PluginConfiguration());
  }

  @Override
  public String getContentType(String id, ExtraParameters extraParameters) {
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return DocumentApiImplFactory.getInstance(configuration).getContentType(id, extraParameters);
  }

  @Override
  public InputStream getDocumentInputStream(String id, ExtraParameters extraParameters) {
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return DocumentApiImplFactory.getInstance(configuration).getDocumentInputStream(id, extraParameters);
  }

  @Override
  public DocumentAPI.Thumbnail getDocumentThumbnail(String id, ExtraParameters extraParameters) {
    PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
    return DocumentApiImplFactory.getInstance(configuration).getDocumentThumbnail(id, extraParameters);
  }


  /**
   * Caches one DocumentApiImplV1 per storage id. The first configuration seen for an id builds the
   * worker, and later calls with the same id get that worker even if their other settings differ.
   * getInstance is synchronized, so concurrent first calls build only one worker. After
   * destroyInstance empties the map, the next call builds a new worker.
   */
  public static final class DocumentApiImplFactory {
    static Map<String, DocumentAPI> documentAPIs = new HashMap<>();

    private DocumentApiImplFactory() {
    }

    static synchronized DocumentAPI getInstance(PluginConfiguration configuration) {
      documentAPIs.computeIfAbsent(configuration.getStorageId(), s -> new DocumentApiImplV1(configuration));
      return documentAPIs.get(configuration.getStorageId());
    }

    public static void destroyInstance() {
      documentAPIs.clear();
    }
  }
}
