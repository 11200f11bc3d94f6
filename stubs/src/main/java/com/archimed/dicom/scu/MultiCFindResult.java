/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

/**
 * The matches of one C-FIND.
 */
public class MultiCFindResult {

    private final CFindItemResult[] results;

    MultiCFindResult(CFindItemResult[] results) {
        this.results = results;
    }

    public CFindItemResult[] getResults() {
        return results;
    }
}
