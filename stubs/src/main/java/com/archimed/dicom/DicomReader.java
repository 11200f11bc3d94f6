/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.TransferSyntax;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Reads a data set without a File Meta Information header, in a given transfer syntax.
 */
public class DicomReader {

    /** JDICOM's code for Explicit VR Little Endian. */
    private static final int EXPLICIT_VR_LITTLE_ENDIAN = 0x00002002;

    private final List<Consumer<TagReadEvent>> listeners = new ArrayList<>();

    /** A listener sees each top-level attribute read; a data read status other than 0 drops it. */
    public void addTagReadListener(Consumer<TagReadEvent> listener) {
        listeners.add(listener);
    }

    /**
     * @param transferSyntax 0x2002 for Explicit VR Little Endian; any other code lets the reader guess
     * @param flag accepted as the callers pass it (always false) and not used
     */
    public DicomObject read(InputStream in, int transferSyntax, boolean flag) throws IOException, DicomException {
        AttributeList list = new AttributeList();
        try {
            DicomInputStream dicomIn = transferSyntax == EXPLICIT_VR_LITTLE_ENDIAN
                    ? new DicomInputStream(in, TransferSyntax.ExplicitVRLittleEndian, false) : new DicomInputStream(in);
            list.read(dicomIn);
        } catch (com.pixelmed.dicom.DicomException e) {
            throw DicomObject.wrap("Cannot read data set", e);
        }
        for (Attribute attribute : new ArrayList<>(list.values())) {
            TagReadEvent event = new TagReadEvent();
            listeners.forEach(listener -> listener.accept(event));
            if (event.status != 0) {
                list.remove(attribute.getTag());
            }
        }
        return new DicomObject(list);
    }

    public static class TagReadEvent {
        private int status;

        public void setDataReadStatus(int status) {
            this.status = status;
        }
    }
}
