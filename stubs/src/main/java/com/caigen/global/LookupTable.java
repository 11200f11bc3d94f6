/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.global;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe table by name, ignoring case when asked to.
 */
public class LookupTable {

    private final Map<String, Object> values;
    private final boolean ignoreCase;

    public LookupTable(int capacity, boolean ignoreCase) {
        this.values = new ConcurrentHashMap<>(capacity);
        this.ignoreCase = ignoreCase;
    }

    public Object get(String key) {
        return values.get(key(key));
    }

    public void put(String key, Object value) {
        values.put(key(key), value);
    }

    private String key(String key) {
        return ignoreCase ? key.toLowerCase(Locale.ROOT) : key;
    }
}
