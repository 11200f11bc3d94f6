/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

public class SCUProgressEvent {

    private final String message;

    SCUProgressEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
