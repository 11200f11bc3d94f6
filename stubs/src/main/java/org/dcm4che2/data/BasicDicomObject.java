/*
 * Stand-in for dcm4che2 (not served anywhere): the members the qr plugin calls, doing the work through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che2.data;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;

/**
 * A DicomObject over a PixelMed AttributeList.
 */
public class BasicDicomObject implements DicomObject {

    private final AttributeList list;

    public BasicDicomObject(AttributeList list) {
        this.list = list;
    }

    private static AttributeTag tagOf(int tag) {
        return new AttributeTag(tag >>> 16, tag & 0xFFFF);
    }

    @Override
    public boolean contains(int tag) {
        return list.containsKey(tagOf(tag));
    }

    @Override
    public String getString(int tag) {
        return getString(tag, null);
    }

    @Override
    public String getString(int tag, String defaultValue) {
        String[] values = getStrings(tag);
        return values == null || values.length == 0 ? defaultValue : values[0];
    }

    @Override
    public String[] getStrings(int tag) {
        Attribute attribute = list.get(tagOf(tag));
        return attribute == null ? null : Attribute.getStringValues(attribute);
    }

    @Override
    public void putString(int tag, VR vr, String value) {
        try {
            // A null vr ends in a NullPointerException here, whereas dcm4che2 takes the VR from
            // its dictionary when none is given.
            Attribute attribute = AttributeFactory.newAttribute(tagOf(tag), vr.code);
            attribute.addValue(value);
            list.put(attribute);
        } catch (DicomException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
