/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;

/**
 * A DICOM data set, over a PixelMed AttributeList. Tags are ints: group in the high 16 bits.
 */
public class DicomObject {

    private final AttributeList attributes;

    DicomObject(AttributeList attributes) {
        this.attributes = attributes;
    }

    /** The File Meta Information (group 0002) of a Part-10 file, or null. */
    public DicomObject getFileMetaInformation() {
        AttributeList meta = new AttributeList();
        for (Attribute attribute : attributes.values()) {
            if (attribute.getTag().getGroup() == 0x0002) {
                meta.put(attribute);
            }
        }
        return meta.isEmpty() ? null : new DicomObject(meta);
    }

    /** The attribute, or null when absent. */
    public DataElement getDataElement(int tag) {
        Attribute attribute = attributes.get(new AttributeTag(tag >>> 16, tag & 0xFFFF));
        return attribute == null ? null : new DataElement(attribute);
    }

    static DicomException wrap(String message, Exception cause) {
        DicomException e = new DicomException(message + ": " + cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
