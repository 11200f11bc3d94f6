/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

/**
 * A person name value: up to three component groups separated by '='.
 */
public class Person {

    private final String[] groups;

    public Person(String value) {
        this.groups = value.split("=", -1);
    }

    public String singleByteComponentGroup() {
        return group(0);
    }

    public String ideographicComponentGroup() {
        return group(1);
    }

    public String phoneticComponentGroup() {
        return group(2);
    }

    private String group(int index) {
        return index < groups.length ? groups[index] : "";
    }

    @Override
    public String toString() {
        return String.join("=", groups);
    }
}
