/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

public class SCUException extends Exception {

    public SCUException(String message, Throwable cause) {
        super(message, cause);
    }
}
