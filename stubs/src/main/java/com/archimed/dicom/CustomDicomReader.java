/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.TagFromName;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a DICOM file's header: its File Meta Information and data set up to the pixel data.
 */
public class CustomDicomReader {

    private DicomObject dicomObject;

    /**
     * Reads a Part-10 file, or a data set without preamble (its transfer syntax guessed).
     * The flag is accepted as the callers pass it (always false) and not used.
     */
    public CustomDicomReader customRead(InputStream in, boolean flag) throws IOException, DicomException {
        AttributeList attributes = new AttributeList();
        try {
            attributes.read(new DicomInputStream(in), TagFromName.PixelData);
        } catch (com.pixelmed.dicom.DicomException | RuntimeException e) {
            throw DicomObject.wrap("Not a DICOM file", e);
        }
        dicomObject = new DicomObject(attributes);
        return this;
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }
}
