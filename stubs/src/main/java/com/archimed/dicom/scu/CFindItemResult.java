/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.archimed.dicom.DicomObject;

/**
 * One C-FIND match.
 */
public class CFindItemResult {

    private final DicomObject dataset;

    CFindItemResult(DicomObject dataset) {
        this.dataset = dataset;
    }

    public DicomObject getDataset() {
        return dataset;
    }
}
