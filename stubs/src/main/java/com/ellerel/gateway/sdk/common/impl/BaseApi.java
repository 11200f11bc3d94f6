/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayException;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * What the six API base classes share: one configuration per storage that serves this API, keyed by storage id.
 */
public abstract class BaseApi {

    private final Predicate<Configuration> enabled;
    private final Map<String, Configuration> configurations = new ConcurrentHashMap<>();

    protected BaseApi(Predicate<Configuration> enabled) {
        this.enabled = enabled;
    }

    public abstract String getType();

    public abstract void configure(Map<String, Properties> propertiesMap);

    /**
     * Makes a new instance of the prototype's class for each storage, initialised with that storage's properties.
     * A storage whose configuration turns this API off is not served by it.
     */
    public void configure(Map<String, Properties> propertiesMap, Configuration prototype) {
        configurations.clear();
        for (Map.Entry<String, Properties> entry : propertiesMap.entrySet()) {
            Configuration configuration;
            try {
                configuration = prototype.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new PacsGatewayException("Cannot create " + prototype.getClass().getName(), e);
            }
            configuration.init(entry.getValue());
            if (enabled.test(configuration)) {
                configurations.put(entry.getKey(), configuration);
            }
        }
    }

    /**
     * The configuration of the storage this call is for.
     */
    @SuppressWarnings("unchecked")
    public <T extends Configuration> T getConfiguration(ExtraParameters extraParameters) {
        Configuration configuration = configurations.get(extraParameters.getStorageId());
        if (configuration == null) {
            throw new PacsGatewayException("Storage '" + extraParameters.getStorageId() + "' is not served by "
                    + getType() + " " + getClass().getSimpleName());
        }
        return (T) configuration;
    }
}
