/*
 * Lists the value types, each with one or more accepted spellings, and resolves a configuration
 * string to a type by a case-insensitive match on any of its spellings.
 */
package com.ellerel.pacs.gateway.plugin.qr.attribute;

import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;

import java.util.Arrays;

public enum TagType {
    NUMBER("number"),
    STRING("string"),
    DATE("date"),
    TIME("time"),
    PERSON_NAME("person_Name", "personName"),
    OBJECT("object");

    private final String[] name;

    TagType(String... name) {
        this.name = name;
    }

    public String[] getName() {
        return this.name;
    }

    /**
     * Returns the first constant with a matching alias, so "PERSONNAME" yields PERSON_NAME; empty
     * input or no match yields null. toString gives the constant name, not an alias.
     */
    public static TagType getTypeByName(String name) {
        if (!CommonUtil.isEmpty(name)) {
            for (TagType item: TagType.values()) {
                if (Arrays.stream(item.getName()).anyMatch((n) -> n.equalsIgnoreCase(name))) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
