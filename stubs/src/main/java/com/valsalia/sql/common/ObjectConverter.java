/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.sql.common;

/**
 * Converts a value of a source for the client. The databases behind the server give values the client can take as
 * they are.
 */
public final class ObjectConverter {

    private ObjectConverter() {
    }

    public static Object convert(Object value, int index, String sourceId) {
        return value;
    }
}
