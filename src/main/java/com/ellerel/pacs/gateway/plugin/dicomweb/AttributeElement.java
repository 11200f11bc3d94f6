/*
 * Wraps one JSON attribute whose "Value" member Jackson fills, skipping any unknown members, and
 * reads that value back either as a joined string or as its first element when it is a list.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class AttributeElement {

    @JsonProperty("Value")
    private Object value;

    public AttributeElement() {
    }

    public AttributeElement(Object value) {
        this.value = value;
    }

    /**
     * Any non-list value, null included, gives ""; a list [1, "A"] gives "1, A".
     */
    public String getValuesAsString() {
        if (value instanceof List) {
            List<String> stringList = ((List<?>) value).stream().map(Objects::toString).toList();
            return String.join(", ", stringList);
        }

        return "";
    }

    @Override
    public String toString() {
        return getValuesAsString();
    }

    /**
     * Returns null for a non-list value or an empty list.
     */
    public Object getValueAsObject() {
        if (value instanceof List) {
            return ((List<?>) value)
                    .stream()
                    .findFirst()
                    .orElse(null);
        }

        return null;
    }
}
