/*
 * Stores incoming image streams for the QR plugin. store resolves the PluginConfiguration from the
 * extra parameters and forwards the stream to a CStore built for that configuration. CStore
 * instances are cached per configuration id in a static synchronized factory, so one is created on
 * first use for each id and then reused by every StorageApi instance.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.gateway.sdk.dicom.impl.BaseStorageApi;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class StorageApi extends BaseStorageApi {

    @Override
    public String getType() {
        return "QR";
    }

    @Override
    public void configure(Map<String, Properties> propertiesMap) {
        super.configure(propertiesMap, new PluginConfiguration());
    }

    @Override
    public void store(InputStream imageInputStream, ExtraParameters extraParameters) {
        // Null parameters fail immediately with NullPointerException, before any configuration
        // lookup.
        Objects.requireNonNull(extraParameters, "Empty extraParameters");
        PluginConfiguration configuration = (PluginConfiguration) super.getConfiguration(extraParameters);
        StorageApi.StorageApiFactory.getInstance(configuration).store(imageInputStream, extraParameters);
    }

    static class StorageApiFactory {
        static Map<String, StorageAPI> storageAPIs = new HashMap<>();

        private StorageApiFactory() {
        }

        /**
         * Synchronized so that concurrent first calls for the same id build only one CStore.
         */
        static synchronized StorageAPI getInstance(PluginConfiguration configuration) {
            return storageAPIs.computeIfAbsent(configuration.getId(), (k) -> new CStore(configuration));
        }
    }
}
