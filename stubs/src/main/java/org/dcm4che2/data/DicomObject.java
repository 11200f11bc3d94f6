/*
 * Stand-in for dcm4che2 (not served anywhere): the members the qr plugin calls, doing the work through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che2.data;

/**
 * A DICOM data set; tags are ints, group in the high 16 bits.
 */
public interface DicomObject {

    boolean contains(int tag);

    /** The first value, or null. */
    String getString(int tag);

    String getString(int tag, String defaultValue);

    /** All values, or null when absent. */
    String[] getStrings(int tag);

    /**
     * Returns nothing in this stub; dcm4che2's putString returns the DicomElement it puts.
     */
    void putString(int tag, VR vr, String value);
}
