/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.network;

/**
 * A DIMSE response: its status.
 */
public class Command {

    private final int status;

    public Command(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
