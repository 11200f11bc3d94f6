/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

/**
 * A date value (DA), kept as its DICOM text YYYYMMDD.
 */
public class DDate {

    private final String value;

    public DDate(String value) {
        this.value = value;
    }

    public String toDICOMString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
