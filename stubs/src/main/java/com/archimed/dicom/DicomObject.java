/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.LongStringAttribute;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.ValueRepresentation;

/**
 * A DICOM data set, over a PixelMed AttributeList. Tags are ints: group in the high 16 bits.
 */
public class DicomObject {

    final AttributeList attributes;

    /** An empty data set, such as a query identifier. */
    public DicomObject() {
        this(new AttributeList());
    }

    public DicomObject(AttributeList attributes) {
        this.attributes = attributes;
    }

    public AttributeList getAttributeList() {
        return attributes;
    }

    /** Sets the value at index (0 replaces the values). */
    public void setString(int tag, String value, int index) throws DicomException {
        Attribute attribute = attribute(tag);
        try {
            if (index == 0) {
                attribute.removeValues();
            }
            attribute.addValue(value);
        } catch (com.pixelmed.dicom.DicomException e) {
            throw wrap("Cannot set " + attribute.getTag(), e);
        }
    }

    /** Sets the value; null leaves the attribute empty (a return key). */
    public void set(int tag, Object value) throws DicomException {
        Attribute attribute = attribute(tag);
        try {
            attribute.removeValues();
            if (value != null) {
                attribute.addValue(value.toString());
            }
        } catch (com.pixelmed.dicom.DicomException e) {
            throw wrap("Cannot set " + attribute.getTag(), e);
        }
    }

    public void set_ge(int group, int element, Object value) throws DicomException {
        set(group << 16 | element, value);
    }

    /** The first value: a Person for a PN, a DDate for a DA, otherwise the text; "" when empty, null when absent. */
    public Object get(int tag) {
        Attribute attribute = attributes.get(tagOf(tag));
        if (attribute == null) {
            return null;
        }
        String value = Attribute.getSingleStringValueOrEmptyString(attribute);
        if (!value.isEmpty() && ValueRepresentation.isPersonNameVR(attribute.getVR())) {
            return new Person(value);
        }
        if (!value.isEmpty() && ValueRepresentation.isDateVR(attribute.getVR())) {
            return new DDate(value);
        }
        return value;
    }

    public Object get_ge(int group, int element) {
        return get(group << 16 | element);
    }

    public String getString(int tag, int index) throws DicomException {
        String[] values = Attribute.getStringValues(attributes, tagOf(tag));
        if (values == null || index >= values.length) {
            throw new DicomException("No value " + index + " of " + tagOf(tag));
        }
        return values[index];
    }

    /** The number of values, or of items for a sequence; 0 when absent. */
    public int getSize(int tag) {
        Attribute attribute = attributes.get(tagOf(tag));
        if (attribute instanceof SequenceAttribute) {
            return ((SequenceAttribute) attribute).getNumberOfItems();
        }
        return attribute == null ? 0 : attribute.getVM();
    }

    public DicomObject getSequenceItem(int tag, int index) {
        return new DicomObject(((SequenceAttribute) attributes.get(tagOf(tag))).getItem(index).getAttributeList());
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    public void clear() {
        attributes.clear();
    }

    private Attribute attribute(int tag) throws DicomException {
        AttributeTag attributeTag = tagOf(tag);
        Attribute attribute = attributes.get(attributeTag);
        if (attribute == null) {
            try {
                attribute = AttributeList.getDictionary().getValueRepresentationFromTag(attributeTag) == null
                        ? new LongStringAttribute(attributeTag) : AttributeFactory.newAttribute(attributeTag);
            } catch (com.pixelmed.dicom.DicomException e) {
                throw wrap("Cannot create " + attributeTag, e);
            }
            attributes.put(attribute);
        }
        return attribute;
    }

    private static AttributeTag tagOf(int tag) {
        return new AttributeTag(tag >>> 16, tag & 0xFFFF);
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
        Attribute attribute = attributes.get(tagOf(tag));
        return attribute == null ? null : new DataElement(attribute);
    }

    static DicomException wrap(String message, Exception cause) {
        DicomException e = new DicomException(message + ": " + cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
