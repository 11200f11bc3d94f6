/*
 * Static helpers that turn loosely typed values from query results and strings into safe defaults.
 * Most of them map null or blank input to "", 0, false or an empty array rather than throwing, but
 * the two reFormat methods throw. Date-time strings are classified by getFormat against the
 * dateFormats and timeFormats regex tables and then parsed by java.time, and longFormatToDateTime
 * turns the output of dateTimeToMillis back into text.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;

import jakarta.persistence.Tuple;

import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {
    private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);

    /**
     * Maps a regex for the end of a date-time string to the DateTimeFormatter pattern that parses
     * it, in colon-separated or compact HHmmss form with one to four fraction digits. Being a
     * HashMap, the order in which getFormat tries the entries is not defined.
     */
    private static Map<String, String> timeFormats = new HashMap<>();

    static {
        timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{1})", "HH:mm:ss.S");
        timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{2})", "HH:mm:ss.SS");
        timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{3})", "HH:mm:ss.SSS");
        timeFormats.put("([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{4})", "HH:mm:ss.SSSS");
        timeFormats.put("([0-9]{6}).([0-9]{1})", "HHmmss.S");
        timeFormats.put("([0-9]{6}).([0-9]{2})", "HHmmss.SS");
        timeFormats.put("([0-9]{6}).([0-9]{3})", "HHmmss.SSS");
        timeFormats.put("([0-9]{6}).([0-9]{4})", "HHmmss.SSSS");
    }

    private static Map<String, String> dateFormats = new HashMap<>();

    static {
        dateFormats.put("([0-9]{2})/([0-9]{2})/([0-9]{4})", "MM/dd/yyyy");
        dateFormats.put("([0-9]{4})-([0-9]{2})-([0-9]{2})", "yyyy-MM-dd");
        dateFormats.put("([0-9]{4})\\.([0-9]{2})\\.([0-9]{2})", "yyyy.MM.dd");
        dateFormats.put("([0-9]{8})", "yyyyMMdd");
    }

    private CommonUtil() {
    }

    /**
     * Whitespace-only strings count as empty, unlike the List and Map overloads, which only test
     * null and size.
     */
    public static boolean isEmpty(String item) {
        if (item == null) {
            return true;
        }
        return item.trim().isEmpty();
    }

    public static boolean isEmpty(List<?> item) {
        if (item == null) {
            return true;
        }
        return item.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> item) {
        if (item == null) {
            return true;
        }
        return item.isEmpty();
    }

    /**
     * Encodes the characters to bytes with encodingFrom and decodes those bytes as encodingTo, so
     * only a mismatched pair changes the text. A blank side defaults to UTF-8. If both are blank
     * or equal, data is returned untouched. For an unknown charset the error is logged and data
     * comes back unchanged, because the assignment never runs.
     */
    public static String getEncoded(String data, String encodingFrom, String encodingTo) {
        if (isEmpty(data)) {
            return "";
        }

        boolean noEncodingTo = isEmpty(encodingTo);
        boolean noEncodingFrom = isEmpty(encodingFrom);
        if (noEncodingFrom && noEncodingTo) {
            return data;
        } else {
            if (noEncodingTo) {
                encodingTo = "UTF-8";
            }
            if (noEncodingFrom) {
                encodingFrom = "UTF-8";
            }
            if (encodingFrom.equals(encodingTo)) {
                return data;
            }
            try {
                data = new String(data.getBytes(encodingFrom), encodingTo);
            } catch (UnsupportedEncodingException e) {
                LOG.error("Failed to encode: {}", data, e);
            }
            return data;
        }
    }

    public static String getStringVal(Object item) {
        if (item == null) {
            return "";
        }
        return String.valueOf(item);
    }

    public static boolean hasBoolVal(Boolean item) {
        if (item == null) {
            return false;
        }
        return item;
    }

    public static int getIntVal(Integer item) {
        if (item == null) {
            return 0;
        }
        return item;
    }

    /**
     * Integer.parseInt does not trim, so " 7" gives 0 just like "abc", with an error logged. Null
     * and blank also give 0, but without logging.
     */
    public static int getIntVal(String item) {
        if (!CommonUtil.isEmpty(item)) {
            try {
                return Integer.parseInt(item);
            } catch (NumberFormatException e) {
                LOG.error("failed to parse number:{}", item);
            }
        }
        return 0;
    }

    /**
     * True when version2 is at least version1 under Maven's version ordering, which compares
     * numeric parts as numbers, so ("5.9", "5.10") gives true. An empty or null argument on either
     * side gives false.
     */
    public static boolean v2HigherEqualThenV1(String version1, String version2) {
        version1 = CommonUtil.getStringVal(version1);
        version2 = CommonUtil.getStringVal(version2);
        if (version1.isEmpty() || version2.isEmpty()) {
            return false;
        }
        return new DefaultArtifactVersion(version2).compareTo(new DefaultArtifactVersion(version1)) >= 0;
    }

    /**
     * Inserts dashes into any value exactly eight characters long, turning yyyyMMdd into
     * yyyy-MM-dd without checking for digits. Other lengths come back as given, and null comes
     * back as "".
     */
    public static String formatPatientBirthDate(String value) {
        String result = getStringVal(value);
        if (!result.trim().isEmpty() && result.length() == 8) {
            return result.substring(0, 4) + "-" + result.substring(4, 6) + "-" + result.substring(6, 8);
        }
        return result;
    }

    /**
     * Both patterns must be non-null, since only their emptiness is checked. A blank date gives
     * "", while text that does not fit formatFrom, or an invalid pattern, is logged and rethrown
     * as the unchecked Dcm4chee5PluginException.
     */
    public static String reFormatDate(String dateString, String formatFrom, String formatTo) {
        dateString = getStringVal(dateString).trim();
        if (dateString.isEmpty() || formatFrom.isEmpty() || formatTo.isEmpty()) {
            return "";
        }
        try {
            LocalDate date = LocalDate.parse(dateString, DateTimeFormatter.ofPattern(formatFrom));
            return date.format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply date reformat from {} to {} for {}", formatFrom, formatTo, dateString);
            throw new Dcm4chee5PluginException("Failed to apply date reformat", e);
        }
    }

    public static String reFormatTime(String timeString, String formatFrom, String formatTo) {
        timeString = getStringVal(timeString).trim();
        if (timeString.isEmpty() || formatFrom.isEmpty() || formatTo.isEmpty()) {
            return "";
        }
        try {
            LocalTime time = LocalTime.parse(timeString, DateTimeFormatter.ofPattern(formatFrom));
            return time.format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to apply time reformat from {} to {} for {}", formatFrom, formatTo, timeString);
            throw new Dcm4chee5PluginException("Failed to apply time reformat", e);
        }
    }

    /**
     * Picks a dateFormats key matching the start of the string and a timeFormats key matching its
     * end. The pair is accepted only if together they cover the whole string, either adjacent or
     * split by one space, so "yyyyMMdd" plus "HHmmss.SSS" yields "yyyyMMdd HHmmss.SSS" for a
     * spaced value. Any other case, including a missing date or time part, gives "".
     */
    private static String getFormat(String dateTime) {

        String formatTime = "";
        String formatDate = "";

        String formatTimePattern = "";
        String formatDatePattern = "";

        for (Map.Entry<String, String> dateFormat : dateFormats.entrySet()) {
            formatDatePattern = dateFormat.getKey();
            if (dateTime.matches(formatDatePattern + "(.+|)")) {
                formatDate = dateFormat.getValue();
                break;
            }
        }
        for (Map.Entry<String, String> timeFormat : timeFormats.entrySet()) {
            formatTimePattern = timeFormat.getKey();
            if (dateTime.matches("(.+|)" + formatTimePattern)) {
                formatTime = timeFormat.getValue();
                break;
            }
        }
        // After a failed search the variable still holds the last key tried, but that key cannot
        // match the string's start or end, so the full-string checks fail.
        if (!formatTime.isEmpty() || !formatDate.isEmpty()) {
            if (dateTime.matches(formatDatePattern + formatTimePattern)) {
                return formatDate + formatTime;
            }
            if (dateTime.matches(formatDatePattern + " " + formatTimePattern)) {
                return formatDate + " " + formatTime;
            }
        }
        return "";
    }

    /**
     * Normalises a recognised value to yyyy-MM-dd HH:mm:ss, dropping the fraction of a second. The
     * input is not trimmed, so surrounding spaces prevent recognition, and unrecognised or
     * unparsable values are returned unchanged.
     */
    public static String removeDateTimeMilliseconds(String dateTime) {
        dateTime = getStringVal(dateTime);
        if (dateTime.isEmpty()) {
            return "";
        }
        String format = getFormat(dateTime);
        if (!format.isEmpty()) {
            try {
                return LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(format))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply date reformat from {} to yyyy-MM-dd HH:mm:ss", format, e);
            }
        }
        return dateTime;
    }

    /**
     * Index -1 or a null tuple gives "". A failed lookup, such as an index out of range, is logged
     * and also gives "". Every "*" in the value is removed.
     */
    public static String getData(Tuple dataMap, int index) {
        try {
            if (index == -1 || dataMap == null) {
                return "";
            }

            return getStringVal(dataMap.get(index)).replace("*", "");

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return "";
    }

    public static byte[] getDataBinary(Tuple dataMap, int index) {
        try {
            if (index == -1 || dataMap == null) {
                return new byte[0];
            }
            return dataMap.get(index, byte[].class);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return new byte[0];
    }

    /**
     * Appends item2 after ", " unless it is blank or already occurs inside item1: ("A", "B") gives
     * "A, B", and ("AB", "B") stays "AB". item1 must be non-null whenever item2 has text.
     */
    public static String combineItems(String item1, String item2) {
        if (!isEmpty(item2) && !item1.contains(item2)) {
            if (!isEmpty(item1)) {
                item1 += ", ";
            }
            item1 += item2;
        }
        return item1;
    }

    /**
     * In DICOM mode the components keep their positions: "A", "" and "P" give "A==P", and "", "I"
     * and "P" give "=I=P". Otherwise each component is cleaned, the parts are joined by spaces and
     * trimmed, so "A^B", "" and "P" give "A B P". reallyEmpty matters only in DICOM mode, where it
     * drops components made solely of "^", "=" and spaces.
     */
    public static String combineNameItems(String alphabeticName,
                                          String ideographicName,
                                          String phoneticName,
                                          boolean dicomPN,
                                          boolean reallyEmpty) {

        String separator = "=";
        if (!dicomPN) {
            separator = " ";
            alphabeticName = getCleanPersonNameComponent(alphabeticName);
            ideographicName = getCleanPersonNameComponent(ideographicName);
            phoneticName = getCleanPersonNameComponent(phoneticName);
        }

        final StringBuilder result = new StringBuilder();
        boolean hasIdeographic = false;
        if (isNotEmptyPersonNameComponent(alphabeticName, reallyEmpty)) {
            result.append(getStringVal(alphabeticName));
        }
        if (isNotEmptyPersonNameComponent(ideographicName, reallyEmpty)) {
            result.append(separator).append(getStringVal(ideographicName));
            hasIdeographic = true;
        }
        if (isNotEmptyPersonNameComponent(phoneticName, reallyEmpty)) {
            // The extra "=" marks the absent ideographic group. In plain-text mode no placeholder
            // is written.
            if ((!hasIdeographic) && (!separator.equals(" "))) {
                result.append(separator);
            }
            result.append(separator)
                    .append(getStringVal(phoneticName));
        }

        if (!dicomPN) {
            return result.toString().trim();
        }

        return result.toString();
    }

    private static boolean isNotEmptyPersonNameComponent(final String value,
                                                         final boolean reallyEmpty) {
        if (reallyEmpty) {
            return !getCleanPersonNameComponent(value).isEmpty();
        }
        return !getStringVal(value).isEmpty();
    }

    /**
     * Inner runs survive the replacement, so "A^^B" becomes "A  B".
     */
    public static String getCleanPersonNameComponent(final String value) {
        return getStringVal(value)
                .replaceAll("[\\^=]", " ")
                .trim();
    }

    /**
     * Check for bad(invalid, not found etc...) UIDs. Not really a robust check but enough to detect some common problems.
     *
     * @param value UID
     * @return true if given uid is bad.
     */
    public static boolean isBadUid(String value) {
        return isEmpty(value) || "-1".equals(value);
    }

    /**
     * Reads the value as local time in the JVM's default zone. Blank input returns 0 rather than
     * defaultValue, while an unrecognised or unparsable value returns defaultValue.
     */
    public static long dateTimeToMillis(String dateTime, long defaultValue) {
        dateTime = getStringVal(dateTime).trim();
        if (dateTime.isEmpty()) {
            return 0L;
        }
        String format = getFormat(dateTime);
        if (!format.isEmpty()) {
            try {
                return LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(format))
                        .atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli();
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply date time reformat from {}", format, e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Prints in the default zone to whole seconds. A value of 0 gives "", which matches the 0 that
     * dateTimeToMillis returns for blank input.
     */
    public static String longFormatToDateTime(long value) {
        if (value == 0) {
            return "";
        }
        return LocalDateTime
                .ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
