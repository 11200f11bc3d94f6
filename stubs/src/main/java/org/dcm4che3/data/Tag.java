/*
 * Stand-in for dcm4che3 (not served anywhere): the members the plugins call, reading DICOM through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che3.data;

/**
 * Holds only two of the tag constants in dcm4che3's Tag.
 */
public final class Tag {

    public static final int StudyInstanceUID = 0x0020000D;
    public static final int NumberOfFrames = 0x00280008;

    private Tag() {
    }
}
