/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

/**
 * A SOP class by its UID.
 */
public final class SOPClass {

    public static final SOPClass MediaStorageDirectoryStorageUID =
            new SOPClass(com.pixelmed.dicom.SOPClass.MediaStorageDirectoryStorage);
    public static final SOPClass StudyRootQueryRetrieveInformationModelMOVEUID =
            new SOPClass(com.pixelmed.dicom.SOPClass.StudyRootQueryRetrieveInformationModelMove);

    private final String value;

    private SOPClass(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
