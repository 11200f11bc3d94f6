/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

import com.pixelmed.dicom.Attribute;

/**
 * One attribute of a DicomObject.
 */
public class DataElement {

    private final Attribute attribute;

    DataElement(Attribute attribute) {
        this.attribute = attribute;
    }

    public int getValueLength() {
        return (int) attribute.getVL();
    }

    /** The value at index, trimmed of padding (spaces, NULs) when trim is set. */
    public String getString(int index, boolean trim) {
        String value = Attribute.getStringValues(attribute)[index];
        return trim ? value.trim() : value;
    }

    public Integer getInteger(int index) throws DicomException {
        try {
            return attribute.getIntegerValues()[index];
        } catch (com.pixelmed.dicom.DicomException | RuntimeException e) {
            throw DicomObject.wrap("Not an integer: " + attribute.getTag(), e);
        }
    }
}
