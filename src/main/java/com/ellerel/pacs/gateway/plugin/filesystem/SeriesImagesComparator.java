/*
 * Orders images within a series by instance number, then acquisition number, then SOP instance
 * UID, reading each value from the image as a string attribute.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.model.Image;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class SeriesImagesComparator implements Comparator<Image>, Serializable {
    private static final long serialVersionUID = 1L;

    // (0020,0013) Instance Number
    private final Comparator<Image> byInstanceNumber =
        createIntegerComparator(0x00200013);

    // (0020,0012) Acquisition Number
    private final Comparator<Image> byAcquisitionNumber =
        createIntegerComparator(0x00200012);

    // (0008,0018) SOP Instance UID
    private final Comparator<Image> bySOPInstanceUID =
        Comparator.comparing(img -> img.getAttribute(0x00080018, String.class),
                StringUtils::compare);

    SeriesImagesComparator() {
    }

    /**
     * Nulls sort last: compareIntegers(null, 5) returns 1, which puts the image without a number
     * after the one with 5. Two nulls compare as equal.
     */
    private static int compareIntegers(Integer int1, Integer int2) {
        if (int1 == null) {
            final int ret;
            if (int2 == null) {
                ret = 0;
            }
            else {
                ret = 1;
            }

            return ret;
        }

        if (int2 == null) {
            return -1;
        }

        return int1.compareTo(int2);
    }

    private static Comparator<Image> createIntegerComparator(int tag) {
        return Comparator.comparing(img -> (getIntegerOrNull(img.getAttribute(tag, String.class))),
            SeriesImagesComparator::compareIntegers);
    }

    @Override
    public int compare(Image img1, Image img2) {
        // Example: with instance numbers 4 and 4 tied, acquisition numbers 2 and 1 decide, and the
        // second image sorts first. If those also tie, StringUtils.compare orders the UIDs and
        // puts a null UID before any non-null one.
        return
          byInstanceNumber.thenComparing(byAcquisitionNumber)
                          .thenComparing(bySOPInstanceUID)
                          .compare(img1, img2);
    }

    /**
     * Integer.parseInt throws NumberFormatException on any non-integer text, including padded
     * values such as " 7", so such an attribute aborts the sort.
     */
    private static Integer getIntegerOrNull(String stringNumber) {
        if (stringNumber == null) {
            return null;
        }

        return Integer.parseInt(stringNumber);
    }
}
