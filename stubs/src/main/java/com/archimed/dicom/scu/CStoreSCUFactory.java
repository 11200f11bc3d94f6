/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.archimed.dicom.network.Command;
import com.pixelmed.dicom.SetOfDicomFiles;
import com.pixelmed.network.MultipleInstanceTransferStatusHandler;
import com.pixelmed.network.StorageSOPClassSCU;

public final class CStoreSCUFactory {

    /** PixelMed tells a C-STORE's outcome (success, warning, failure), not its status code. */
    private static final int SUCCESS = 0x0000;
    private static final int WARNING = 0x0001;
    private static final int FAILURE = 0xC000;

    private CStoreSCUFactory() {
    }

    /** Sends one Part-10 file in its own SOP class and transfer syntax on a new association. */
    public static Command executeCStore(String host, int port, String localAET, String remoteAET, String filePath)
            throws Exception {
        SetOfDicomFiles files = new SetOfDicomFiles();
        files.add(filePath);
        int[] outcome = new int[3];
        new StorageSOPClassSCU(host, port, remoteAET, localAET, files, 0, new MultipleInstanceTransferStatusHandler() {
            @Override
            public void updateStatus(int remaining, int completed, int failed, int warning, String sopInstanceUID) {
                outcome[0] = completed;
                outcome[1] = failed;
                outcome[2] = warning;
            }
        });
        if (outcome[1] > 0 || outcome[0] + outcome[2] == 0) {
            return new Command(FAILURE);
        }
        return new Command(outcome[2] > 0 ? WARNING : SUCCESS);
    }
}
