/*
 * Stand-in for the MedCad viewer's plugin API (not served anywhere), written from its caller, the links bundle.
 */
package com.ellerel.medcad.definitions.links;

/**
 * A query parameter the viewer adds to a link's URL.
 */
public class SearchParam {

    private final String key;
    private final String value;
    private final String description;

    public SearchParam(String key, String value, String description) {
        this.key = key;
        this.value = value;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
