/*
 * Stand-in for dcm4che2 (not served anywhere): the members the qr plugin calls, doing the work through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che2.data;

import com.pixelmed.dicom.ValueRepresentation;

/**
 * A value representation.
 */
public final class VR {

    /**
     * Only CS exists here; dcm4che2 defines every DICOM VR.
     */
    public static final VR CS = new VR(ValueRepresentation.CS);

    final byte[] code;

    private VR(byte[] code) {
        this.code = code;
    }
}
