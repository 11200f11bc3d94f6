/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

public final class CFindSCUFactory {

    private CFindSCUFactory() {
    }

    public static MultiCFindSCU createMultiCFindSCU(String host, int port, String calledAET, String callingAET) {
        return new MultiCFindSCU(host, port, calledAET, callingAET);
    }
}
