/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Per-call storage settings the host may pass in ExtraParameters (STORAGE_CONFIGURATION).
 */
public class StorageConfiguration {

    public static class Parameter {
        private final String name;
        private final String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    private final List<Parameter> parameters = new ArrayList<>();

    public StorageConfiguration(Map<String, String> values) {
        values.forEach((name, value) -> parameters.add(new Parameter(name, value)));
    }

    public Collection<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "StorageConfiguration" + parameters;
    }
}
