/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

public class DicomException extends Exception {

    public DicomException(String message) {
        super(message);
    }
}
