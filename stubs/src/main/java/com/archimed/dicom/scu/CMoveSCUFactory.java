/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.archimed.dicom.SOPClass;

public final class CMoveSCUFactory {

    private CMoveSCUFactory() {
    }

    public static MultiCMoveSCU createMultiCMoveSCU(String host, int port, String calledAET, String callingAET,
                                                    String moveDestination, SOPClass sopClass) {
        return new MultiCMoveSCU(host, port, calledAET, callingAET, moveDestination, sopClass.getValue());
    }
}
