/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.network.Command;
import com.pixelmed.network.Association;
import com.pixelmed.network.MoveSOPClassSCU;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * C-MOVEs on one association, each to the move destination AE.
 */
public class MultiCMoveSCU extends Scu {

    private final String moveDestination;
    private final List<Consumer<SCUProgressEvent>> listeners = new ArrayList<>();

    MultiCMoveSCU(String host, int port, String calledAET, String callingAET, String moveDestination, String sopClass) {
        super(host, port, calledAET, callingAET, sopClass);
        this.moveDestination = moveDestination;
    }

    public void addSCUProgressListener(Consumer<SCUProgressEvent> listener) {
        listeners.add(listener);
    }

    @Override
    Association open() throws Exception {
        return MoveSOPClassSCU.getSuitableAssociation(host, port, calledAET, callingAET, sopClass);
    }

    /** Moves what the identifier names, then hands the final response to the callback. */
    public void executeMove(DicomObject identifier, Consumer<CMoveItemResponse> callback) throws SCUException {
        listeners.forEach(l -> l.accept(new SCUProgressEvent("C-MOVE to " + moveDestination + " from " + calledAET)));
        MoveSOPClassSCU move;
        try {
            move = new MoveSOPClassSCU(association, moveDestination, sopClass, identifier.getAttributeList());
        } catch (Exception e) {
            throw new SCUException("C-MOVE failed: " + e.getMessage(), e);
        }
        callback.accept(new CMoveItemResponse(new Command(move.getStatus())));
    }
}
