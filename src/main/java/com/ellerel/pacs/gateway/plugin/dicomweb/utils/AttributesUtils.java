package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;

import java.util.Map;

/**
 * Generic (not plugin-specific) utilities to work with the DICOM attributes.
 *
 * {@link AttributeElement} instances are used as the underlying storage.
 */
public final class AttributesUtils {
    private AttributesUtils() {
    }

    /**
     * Looks up an attribute by its DICOM tag and converts its value to a string.
     *
     * @param attributesWithTags map of 'simple' and 'complex' attributes to work with
     * @param tagId DICOM tag to look up by
     * @return empty string if the value does not exist
     */
    public static String getElementValueAsString(Map<String, AttributeElement> attributesWithTags, String tagId) {
        AttributeElement element = attributesWithTags.get(tagId);

        if (element == null) {
            return("");
        }
        else {
            return(element.getValuesAsString());
        }
    }

    /**
     * Looks up an integer attribute by its DICOM tag.
     *
     * @param attributesWithTags map of 'simple' and 'complex' attributes to work with
     * @param tagId DICOM tag to look up by
     * @return 0 if the value does not exist, is empty or can't be converted to a number
     */
    public static Integer getElementValueAsInteger(Map<String, AttributeElement> attributesWithTags, String tagId) {
        int ret = 0;
        String value = getElementValueAsString(attributesWithTags, tagId);

        try {
            if (!CommonUtils.isEmpty(value)) {
                ret = Integer.parseInt(value);
            }
        }
        catch (NumberFormatException ex) {
            // not a number, 0 is returned
        }

        return(ret);
    }

    /**
     * Reads a patient-like DICOM attribute and supports replacement of the <code>^</code> symbol by spaces.
     *
     * <p><code>Doe^John</code> becomes <code>Doe John</code></p>
     *
     * @param attributesWithTags map of 'simple' and 'complex' attributes to work with
     * @param tagId DICOM tag identifier of a person name
     * @param dicomName flag to skip replacement of special symbols
     * @return empty string if the value does not exist or can't be converted
     */
    public static String getNameElement(Map<String, AttributeElement> attributesWithTags, String tagId, boolean dicomName) {
        AttributeElement patientName = attributesWithTags.get(tagId);
        String fullAlphabeticName;
        Object patientNameObject;

        if (patientName == null) {
            return("");
        }
        // supports both single and complex attribute values
        patientNameObject = patientName.getValueAsObject();
        if (patientNameObject instanceof Map) {
            fullAlphabeticName = ((Map<String, String>) patientNameObject).get("Alphabetic");
        }
        else {
            fullAlphabeticName = patientName.getValuesAsString();
        }
        if (fullAlphabeticName == null || patientNameObject == null) {
            fullAlphabeticName = "";
        }

        if (dicomName) {
            return(fullAlphabeticName);
        }
        else {
            return(fullAlphabeticName.replace("^", " ").trim());
        }
    }
}
