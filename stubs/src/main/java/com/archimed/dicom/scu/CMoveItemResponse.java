/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.archimed.dicom.network.Command;

/**
 * A C-MOVE response. PixelMed reports only the final one.
 */
public class CMoveItemResponse {

    private final Command response;

    CMoveItemResponse(Command response) {
        this.response = response;
    }

    public Command getResponse() {
        return response;
    }
}
