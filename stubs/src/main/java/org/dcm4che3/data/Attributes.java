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

    public Attributes() {
        this(new AttributeList());
    }

    public Attributes(AttributeList list) {
        this.list = list;
    }

    public void addAll(Attributes other) {
        list.putAll(other.list);
    }

    public boolean contains(int tag) {
        return list.containsKey(tagOf(tag));
    }

    public String getString(int tag) {
        return getString(tag, null);
    }

    /** The first value of the attribute, or the default when it is absent or empty. */
    public String getString(int tag, String defaultValue) {
        Attribute attribute = list.get(tagOf(tag));
        String value = Attribute.getSingleStringValueOrNull(attribute);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private static AttributeTag tagOf(int tag) {
        return new AttributeTag(tag >>> 16, tag & 0xFFFF);
    }
}
