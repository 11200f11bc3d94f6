/*
 * Lists the value types a tag spec can carry, each with one or more accepted spellings.
 * getTypeByName matches any spelling while ignoring case and returns null for empty or unknown
 * names; toString gives the constant name rather than a spelling.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Arrays;

public enum TagType {
    DATE("date"),
    TIME("time"),
    DATETIME("datetime"),
    /**
     * Two spellings, so both person_name and personName match, in any case.
     */
    PERSON_NAME("person_Name", "personName"),
    STRING("string"),
    NUMBER("number"),
    OBJECT("object");

    private final String[] name;

    TagType(String... name) {
        this.name = name;
    }

    public String[] getName() {
        return name;
    }

    public static TagType getTypeByName(String name) {
        if (!CommonUtils.isEmpty(name)) {
            for (TagType item : values()) {
                if (Arrays.stream(item.getName()).anyMatch(n -> n.equalsIgnoreCase(name))) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name();
    }
}
