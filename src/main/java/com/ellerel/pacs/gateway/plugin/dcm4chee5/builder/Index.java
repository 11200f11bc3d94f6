/*
 * Carries either one integer index or an insertion-ordered map of string keys to integers, chosen
 * by which constructor is used.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class Index {
    private final Map<String, Integer> personIndex = new LinkedHashMap<>(0);
    private final int index;

    public Index(int index) {
        this.index = index;
    }

    public Index(Map<String, Integer> personIndex) {
        // -1 marks an instance built from a map, whose entries are copied in.
        this.index = -1;
        this.personIndex.putAll(personIndex);
    }

    public Map<String, Integer> getPersonIndex() {
        return personIndex;
    }

    public int getIndex() {
        return index;
    }
}
