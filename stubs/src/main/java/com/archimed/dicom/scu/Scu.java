/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.pixelmed.network.Association;
import com.pixelmed.network.DicomNetworkException;

/**
 * What the multi-operation SCUs share: one association to the remote AE, opened by associate(), used for several
 * operations one after another, released by release().
 */
abstract class Scu {

    final String host;
    final int port;
    final String calledAET;
    final String callingAET;
    final String sopClass;
    Association association;

    Scu(String host, int port, String calledAET, String callingAET, String sopClass) {
        this.host = host;
        this.port = port;
        this.calledAET = calledAET;
        this.callingAET = callingAET;
        this.sopClass = sopClass;
    }

    /** The association is negotiated in associate(). */
    public void createAssociationRequest() {
    }

    /** Not accepted when the remote AE rejects or aborts the association. */
    public AssociationResult associate() throws Exception {
        try {
            association = open();
            return new AssociationResult(true);
        } catch (DicomNetworkException e) {
            return new AssociationResult(false);
        }
    }

    abstract Association open() throws Exception;

    public void release() throws DicomNetworkException {
        if (association != null) {
            association.release();
            association = null;
        }
    }
}
