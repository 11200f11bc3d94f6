/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom.scu;

import com.archimed.dicom.DicomObject;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.network.Association;
import com.pixelmed.network.FindSOPClassSCU;
import com.pixelmed.network.IdentifierHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Study Root C-FINDs on one association.
 */
public class MultiCFindSCU extends Scu {

    MultiCFindSCU(String host, int port, String calledAET, String callingAET) {
        super(host, port, calledAET, callingAET, SOPClass.StudyRootQueryRetrieveInformationModelFind);
    }

    @Override
    Association open() throws Exception {
        return FindSOPClassSCU.getSuitableAssociation(host, port, calledAET, callingAET, sopClass);
    }

    public MultiCFindResult executeFind(DicomObject identifier) throws SCUException {
        List<CFindItemResult> results = new ArrayList<>();
        try {
            new FindSOPClassSCU(association, sopClass, identifier.getAttributeList(), new IdentifierHandler() {
                @Override
                public void doSomethingWithIdentifier(AttributeList match) {
                    results.add(new CFindItemResult(new DicomObject(match)));
                }
            });
        } catch (Exception e) {
            throw new SCUException("C-FIND failed: " + e.getMessage(), e);
        }
        return new MultiCFindResult(results.toArray(new CFindItemResult[0]));
    }
}
