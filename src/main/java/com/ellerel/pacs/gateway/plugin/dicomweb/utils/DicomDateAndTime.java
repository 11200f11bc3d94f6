package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Formatting of DICOM date, time and datetime values.
 */
public final class DicomDateAndTime {
    private static final String DEFAULT_DATETIME = "YYYY0101000000";
    private static final String DEFAULT_TIME = "000000";
    private static final List<Integer> VALID_DT_LENGTHS = Arrays.asList(4, 6, 8, 10, 12, 14);

    private DicomDateAndTime() {
    }

    /**
     * Retrofits somehow meaningful structure into the year-month-day value.
     *
     * @param d 8-symbols long YYYYMMDD value
     * @return YYYY-MM-DD if the condition above is met, otherwise source value is returned
     */
    public static String formatDicomDate(String d) {
        if (d == null || d.length() != 8) {
            return(d);
        }
        StringBuilder mutableCopy = new StringBuilder(d);

        return(mutableCopy.substring(0, 4) + "-" + mutableCopy.substring(4, 6) + "-" + mutableCopy.substring(6, 8));
    }

    /**
     * Retrofits somehow meaningful structure into the hour-minute-second value.
     *
     * <p>
     * The standard allows for 6-symbols HHMMSS, but shorter 4-symbols HHMM and 2-symbols HH values are accepted too,
     * their missing trailing digits are padded from a default value.
     * </p>
     *
     * @param t 6-symbols long HHMMSS value
     * @return HH:MM:SS if the condition above is met, otherwise source value is returned
     */
    public static String formatDicomTime(String t) {
        if (t == null) {
            return(t);
        }

        int length = t.length();
        if (length != 2 && length != 4 && length < 6) {
            return(t);
        }

        StringBuilder normalized = new StringBuilder(t);
        if (length < 6) {
            normalized.append(DEFAULT_TIME.substring(length));
        }

        return(normalized.substring(0, 2) + ":" + normalized.substring(2, 4) + ":" + normalized.substring(4));
    }

    /**
     * Retrofits somehow meaningful structure into the combined value.
     *
     * <p>
     * The standard allows for the 14-symbols long YYYYMMDDHHMMSS and related shorter versions,
     * missing trailing digits are padded from <code>{@value #DEFAULT_DATETIME}</code>.
     * </p>
     *
     * @param dt 14-symbols long (or shorter) YYYYMMDDHHMMSS value
     * @return YYYY-MM-DD HH:MM:SS if the condition above is met, otherwise source value is returned
     */
    public static String formatDicomDatetime(String dt) {
        String datePart;
        String timePart;

        if (dt == null) {
            return(dt);
        }

        int length = dt.length();
        if (!VALID_DT_LENGTHS.contains(length) && length <= 14) {
            return(dt);
        }

        StringBuilder normalized = new StringBuilder(dt);
        if (length < 14) {
            normalized.append(DEFAULT_DATETIME.substring(length));
        }

        datePart = normalized.substring(0, 8);
        timePart = normalized.substring(8);

        return(formatDicomDate(datePart) + " " + formatDicomTime(timePart));
    }
}
