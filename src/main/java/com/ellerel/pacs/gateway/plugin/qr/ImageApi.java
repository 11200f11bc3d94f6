/*
 * Serves image streams, paths and file attributes. For each request it resolves the plugin
 * configuration from the extra parameters and hands the call to a CMove instance shared per
 * configuration id. configure registers PluginConfiguration as the configuration type with the
 * base class. The nested factory keeps one lazily created CMove per id in a static map shared by
 * all ImageApi instances.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseImageApi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class ImageApi extends BaseImageApi {

   public ImageApi() {
   }

   @Override
   public String getType() {
      return "QR";
   }

   @Override
   public void configure(Map<String, Properties> propertiesMap) {
      super.configure(propertiesMap, new PluginConfiguration());
   }

   @Override
   public InputStream getImageInputStream(String studyInstanceUid, String seriesInstanceUid, String sopInstanceUid,
                                          ExtraParameters extraParameters) {

      // Fails fast with NullPointerException, because the configuration cannot be looked up
      // without extra parameters. The cast below throws ClassCastException if the resolved
      // configuration is of another type.
      Objects.requireNonNull(extraParameters, "Empty extraParameters");
      PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

      return ImageApiFactory.getInstance(configuration)
            .getImageInputStream(studyInstanceUid, seriesInstanceUid, sopInstanceUid, extraParameters);
   }

   @Override
   public Path getImagePath(String studyInstanceUid, String seriesInstanceUid, String sopInstanceUid,
                            ExtraParameters extraParameters) {

      Objects.requireNonNull(extraParameters, "Empty extraParameters");
      PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

      return ImageApiFactory.getInstance(configuration)
            .getImagePath(studyInstanceUid, seriesInstanceUid, sopInstanceUid, extraParameters);
   }

   @Override
   public BasicFileAttributes getImageAttributes(String studyInstanceUid, String seriesInstanceUid,
                                                 String sopInstanceUid, ExtraParameters extraParameters)
         throws IOException {

      Objects.requireNonNull(extraParameters, "Empty extraParameters");
      PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);

      return ImageApiFactory.getInstance(configuration)
            .getImageAttributes(studyInstanceUid, seriesInstanceUid, sopInstanceUid, extraParameters);
   }

   /** One C-MOVE image API per plugin configuration id. */
   static class ImageApiFactory {

      /**
       * Static and never pruned, so entries live as long as the class. Accessed through the
       * synchronized getInstance.
       */
      static Map<String, ImageAPI> imageAPIs = new HashMap<>();

      private ImageApiFactory() {
      }

      static synchronized ImageAPI getInstance(PluginConfiguration configuration) {
         // Only the first configuration seen for an id builds the CMove. Later calls with the same
         // id get that instance even if their other settings differ.
         return imageAPIs.computeIfAbsent(configuration.getId(), k -> new CMove(configuration));
      }
   }
}
