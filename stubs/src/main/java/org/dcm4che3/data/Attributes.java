/*
 * Stand-in for dcm4che3 (not served anywhere): the members the plugins call, reading DICOM through PixelMed
 * (Debian libpixelmed-java).
 */
package org.dcm4che3.data;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;

/**
 * A DICOM data set, over a PixelMed AttributeList.
 */
public class Attributes {

    private final AttributeList list;

    public Attributes(AttributeList list) {
        this.list = list;
    }

    /** The first value of the attribute, or the default when it is absent or empty. */
    public String getString(int tag, String defaultValue) {
        Attribute attribute = list.get(new AttributeTag(tag >>> 16, tag & 0xFFFF));
        String value = Attribute.getSingleStringValueOrNull(attribute);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
