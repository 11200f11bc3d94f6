/*
 * Serves image requests for the PacsOne plugin by handing each one to a delegate chosen per plugin
 * configuration. configure registers a fresh PluginConfiguration with the base class. Each image
 * method then requires non-null extra parameters and asks the base class for the configuration
 * matching them. It fetches or builds the delegate for that configuration's id from a static cache
 * and forwards the call unchanged. Every ImageApi instance shares that cache.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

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

    @Override
    public String getType() {
        return "PacsOne";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public InputStream getImageInputStream(String studyInstanceId, String seriesInstanceId, String sopInstanceId, ExtraParameters extraParameters) {
        // Fails fast with a NullPointerException before the configuration lookup below, which
        // needs these parameters.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        // The cast holds only if the base class returns a PluginConfiguration; any other type
        // raises ClassCastException.
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageInputStream(studyInstanceId, seriesInstanceId, sopInstanceId, extraParameters);
    }

    @Override
    public Path getImagePath(String studyInstanceId, String seriesInstanceId, String sopInstanceId, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImagePath(studyInstanceId, seriesInstanceId, sopInstanceId, extraParameters);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String studyInstanceId, String seriesInstanceId, String sopInstanceId, ExtraParameters extraParameters) throws IOException {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageAttributes(studyInstanceId, seriesInstanceId, sopInstanceId, extraParameters);
    }

    static class ImageApiFactory {
        /**
         * Keyed by configuration id and emptied nowhere here, so the first configuration seen for
         * an id decides the delegate that every later call with that id reuses.
         */
        static Map<String, ImageAPI> imageAPIs = new HashMap<>();

        private ImageApiFactory() {

        }

        /**
         * Synchronized because HashMap is not thread-safe, so computeIfAbsent and the following
         * get always see the same entry.
         */
        synchronized static ImageAPI getInstance(PluginConfiguration configuration) {
            imageAPIs.computeIfAbsent(configuration.getId(), k -> new Image(configuration));
            return imageAPIs.get(configuration.getId());
        }
    }

}
