/*
 * Serves image streams, paths and file attributes for the "Dicomweb" plugin type by forwarding
 * each call to an ImageApiImpl built for its configuration. Each call first resolves the
 * PluginConfiguration from ExtraParameters through the base class, which configure seeded with a
 * fresh PluginConfiguration. It then gets or creates the delegate for that configuration's id and
 * passes all arguments on unchanged.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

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
        return "Dicomweb";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public InputStream getImageInputStream(String studyUid,
                                           String seriesUid, String imageUid, ExtraParameters extraParameters) {
        // Null extraParameters is rejected up front, since the configuration lookup depends on it.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageInputStream(studyUid, seriesUid, imageUid, extraParameters);
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImagePath(studyUid, seriesUid, imageUid, extraParameters);
    }

    /**
     * An IOException from the delegate propagates to the caller.
     */
    @Override
    public BasicFileAttributes getImageAttributes(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters)
            throws IOException {
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        return ImageApiFactory.getInstance(configuration).getImageAttributes(studyUid, seriesUid, imageUid, extraParameters);
    }

    /**
     * Manages {@link ImageAPI} singleton instances
     */
    static class ImageApiFactory {

        /**
         * Keyed by configuration id and shared by every ImageApi instance; getInstance guards it
         * by synchronizing on the factory class.
         */
        static Map<String, ImageAPI> imageAPIs = new HashMap<>();

        private ImageApiFactory() {

        }

        static synchronized ImageAPI getInstance(PluginConfiguration configuration) {
            // The first configuration seen for an id builds the delegate, and a later
            // configuration with the same id reuses it even if its other settings differ.
            imageAPIs.computeIfAbsent(configuration.getId(), k -> new ImageApiImpl(configuration));
            return imageAPIs.get(configuration.getId());
        }
    }
}
