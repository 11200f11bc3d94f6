/*
 * Stand-in for the PACS gateway host's plugin SDK (not served anywhere), written from its callers in the plugins.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the host knows of a call: the storage it is for and the user's session and rights.
 */
public class ExtraParameters {

    public enum Parameter {
        SESSION_ID,
        STORAGE_CONFIGURATION,
        RESTRICTIONS_PATIENTS,
        FROM_DICOM_FILE,
        USERNAME,
        PACSONE_USER_FIRST_NAME,
        PACSONE_USER_LAST_NAME,
        PACSONE_VIEW_ONLY_PUBLIC
    }

    private final String storageId;
    private final Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);

    public ExtraParameters(String storageId) {
        this.storageId = storageId;
    }

    public String getStorageId() {
        return storageId;
    }

    public ExtraParameters setParameter(Parameter parameter, Object value) {
        parameters.put(parameter, value);
        return this;
    }

    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    public boolean hasParameter(Parameter parameter) {
        return parameters.containsKey(parameter);
    }

    public Object getParameter(Parameter parameter) {
        return parameters.get(parameter);
    }

    public <T> T getParameter(Parameter parameter, Class<T> type) {
        return type.cast(parameters.get(parameter));
    }

    @Override
    public String toString() {
        return "ExtraParameters{storage=" + storageId + ", " + parameters + "}";
    }
}
