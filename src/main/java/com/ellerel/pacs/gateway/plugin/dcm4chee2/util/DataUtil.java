package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {

    private DataUtil() {
    }

    private static final Logger LOG = LoggerFactory.getLogger(DataUtil.class);

    public static final DateTimeFormatter DB_VALUE_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DB_VALUE_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DB_VALUE_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter FILTER_DB_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static final String UTF8_ENCODING = "UTF-8";

    /**
     * Converts object value to string.
     *
     * @param value - value object
     * @return String object converted value as string. If value is '*' returns '' (empty string).
     */
    public static String convertDbValue(Object value) {
        // " * " also counts as the wildcard. Otherwise the value is returned untrimmed.
        if (value == null || value.toString().trim().equals("*")) {
            return "";
        }
        return value.toString();
    }

    /**
     * Converts object value to string.
     *
     * @param value - value object
     * @return String object converted value as string. If value is '*' returns '' (empty string). All leading and
     * trailing whitespace will be removed
     */
    public static String convertDbValueNoLeadingTrailingSpaces(Object value) {
        return convertDbValue(value).trim();
    }

    /**
     * Gets the DICOM PN or HL7 CX formatted name from provided name components.
     *
     * @param alphabeticValue  the alphabetic component
     * @param ideographicValue the ideographic component
     * @param phoneticValue    the phonetic component
     * @param dicomPN          True if PN format is used, false if CX format.
     * @return The DICOM PN formatted name.
     */
    public static String convertNameDbValue(Object alphabeticValue, Object ideographicValue, Object phoneticValue,
                                            boolean dicomPN) {
        String alphabeticName = convertDbValue(alphabeticValue);
        String ideographicName = convertDbValue(ideographicValue);
        String phoneticName = convertDbValue(phoneticValue);
        // in DICOM PN and HL7 CX the content groups are separated by '='
        String separator = "=";
        if (!dicomPN) {
            // in HL7 the components are separated by space
            separator = " ";
            alphabeticName = getCleanPersonNameComponent(alphabeticName);
            ideographicName = getCleanPersonNameComponent(ideographicName);
            phoneticName = getCleanPersonNameComponent(phoneticName);
        }
        StringBuilder result = new StringBuilder();
        if (isNotEmptyPersonNameComponent(alphabeticName)) {
            result.append(getString(alphabeticName));
        }
        boolean hasIdeographic = false;
        if (isNotEmptyPersonNameComponent(ideographicName)) {
            result.append(separator).append(ideographicName);
            hasIdeographic = true;
        }
        if (isNotEmptyPersonNameComponent(phoneticName)) {
            // Only PN keeps an empty ideographic slot. In CX mode the groups are just joined by
            // spaces.
            if (!hasIdeographic && !separator.equals(" ")) {
                // No components for the component group in between, leave them empty.
                result.append(separator);
            }
            result.append(separator).append(phoneticName);
        }
        // When the alphabetic part is empty in CX mode, the result starts with a space, and trim
        // removes it. PN output is never trimmed, so "=ideographic" keeps its leading separator.
        if (!dicomPN) {
            // remove separator at the end if any
            return result.toString().trim();
        }
        return result.toString();
    }

    private static boolean isNotEmptyPersonNameComponent(String value) {
        return !getString(value).isEmpty();
    }

    private static String getCleanPersonNameComponent(String value) {
        // Caret and equals sign are turned into spaces so they cannot clash with the separators.
        // Repeated carets leave runs of spaces, e.g. "Doe^^John" becomes "Doe  John".
        return getString(value).replaceAll("[\\^=]", " ").trim();
    }

    /**
     * Returns input value or empty for null.
     *
     * @param value String value
     * @return String value or empty string (if original is null)
     */
    public static String getString(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Converts patients date of birth value.
     *
     * @param value date of birth value from query
     * @return converted string in yyyy-MM-dd format
     */
    public static String convertPatientBirthDate(Object value) {
        String result = convertDbValueNoLeadingTrailingSpaces(value);
        // Trims first, so " 19800101 " still becomes "1980-01-01". Any 8 characters are split
        // without checking that they are digits.
        if (result.length() == 8) {
            return result.substring(0, 4) + "-" + result.substring(4, 6) + "-" + result.substring(6, 8);
        }
        return result;
    }

    /**
     * Transforms DOB value to yyyy-MM-dd format. Does nothing if it is
     * not in yyyyMMdd format.
     *
     * @param value DOB value
     * @return transformed value
     */
    public static String formatPatientBirthDate(Object value) {
        String result = convertDbValue(value);
        // The length is checked without trimming, unlike convertPatientBirthDate, so padded values
        // are returned unchanged.
        if (!result.trim().isEmpty() && result.length() == 8) {
            return result.substring(0, 4) + "-" + result.substring(4, 6) + "-" + result.substring(6, 8);
        }
        return result;
    }

    /**
     * Converts {@link java.time.LocalDateTime} to string.
     *
     * @param df    {@link DateTimeFormatter} date formatter instance
     * @param value {@link java.time.LocalDateTime} date/time to be converted
     * @return String converted date/time value
     */
    public static String convertLocalDateTimeToString(DateTimeFormatter df, LocalDateTime value) {
        if (df == null) {
            throw new IllegalArgumentException("Missing date formatter parameter");
        }
        if (value == null) {
            return "";
        }
        String result;
        // A formatter asking for fields that LocalDateTime lacks, such as a zone, throws. That
        // failure is logged and gives "".
        try {
            result = df.format(value);
        } catch (Exception e) {
            LOG.error("Failed to convert date/time value <{}> to string format.", value);
            result = "";
        }
        return result;
    }

    /**
     * Converts String to {@link LocalDateTime}.
     *
     * @param df    {@link DateTimeFormatter} date formatter instance
     * @param value String date/time value to be converted
     * @return {@link java.time.LocalDateTime} converted date/time value
     */
    public static LocalDateTime convertStringToLocalDateTime(DateTimeFormatter df, String value) {
        if (df == null) {
            throw new IllegalArgumentException("Missing date formatter parameter");
        }
        // Blank or whitespace-only input gives null, and so does unparsable input. The formatter
        // must hold both date and time fields: DB_VALUE_DATE_FORMATTER or DB_VALUE_TIME_FORMATTER
        // alone can never produce a LocalDateTime, so they always yield null here.
        if (isEmpty(value)) {
            return null;
        }
        LocalDateTime result;
        try {
            result = LocalDateTime.parse(value, df);
        } catch (Exception e) {
            LOG.error("Failed to convert string <{}> to date/time value.", value);
            result = null;
        }
        return result;
    }

    /**
     * Returns string in unicode format.
     *
     * @param data    string to be transformed
     * @param charset charset to be used in transformation
     * @return unicode string
     */
    public static String getUnicode(String data, String charset) {
        if (!(isEmpty(data) || isEmpty(charset))) {
            try {
                // The text is encoded with the given charset and those bytes are read back as
                // UTF-8. Byte sequences that are not valid UTF-8 become replacement characters. An
                // unsupported charset leaves the input unchanged.
                data = new String(data.getBytes(charset), StandardCharsets.UTF_8);
            } catch (Exception e) {
                LOG.error("Failed to get unicode string [{}]", data);
            }
        }
        return getString(data);
    }

    /**
     * Gets decoded URL value.
     *
     * @param url      encoded value
     * @param encoding encoding to be used
     * @return decoded URL value (if encoding passed to parameter and value not null or empty), otherwise - initial value
     */
    public static String decodeURL(String url, String encoding) {
        // Blank url or encoding skips decoding, and null comes back as "". An unsupported encoding
        // is rethrown as Dcm4chee2PluginException instead of being logged.
        if (!(isEmpty(url) || isEmpty(encoding))) {
            try {
                url = URLDecoder.decode(url, encoding);
            } catch (Exception e) {
                throw new Dcm4chee2PluginException(e);
            }
        }
        return getString(url);
    }

    /**
     * Builds path string using directoryPath and filePath parameters. Expected output: a path string to a file. If
     * resultant path is not absolute, defaultStoragePath parameter is used to transform result path to absolute
     * path. Windows paths will be considered absolute too: paths starting with letter and ":" (colon), or paths
     * starting with backward slash (\).
     *
     * @param dirPath            directory path
     * @param filePath           file path
     * @param defaultStoragePath absolute path used to transform relative path to absolute path
     * @return path string
     */
    public static String buildPathString(String dirPath, String filePath, String defaultStoragePath) {
        String pathString = Paths.get(dirPath, filePath).toString();
        // if path string is not absolute:
        if (!(pathString.charAt(0) == '/' || pathString.charAt(1) == ':' || pathString.startsWith("\\"))) {
            pathString = Paths.get(defaultStoragePath, pathString).toString();
        }

        return pathString;
    }

    /**
     * Gets {@link ExtraParameters} instance mapped to a {@link Map} instance.
     *
     * @param extraParameters {@link ExtraParameters} instance
     * @return {@link Map} instance mapped from {{@link ExtraParameters}
     */
    public static Map<String, Object> extraParamsToReadableMap(ExtraParameters extraParameters) {
        Map<String, Object> result = new HashMap<>();
        if (extraParameters == null || extraParameters.isEmpty()) {
            return result;
        }

        // Keys are the enum constant names. Parameters whose value is null are left out. Each call
        // returns a new mutable map.
        for (ExtraParameters.Parameter item : ExtraParameters.Parameter.values()) {
            Object value = extraParameters.getParameter(item);
            if (value != null) {
                result.put(item.name(), value);
            }
        }

        return result;
    }

    /**
     * Checks if uid too bad.
     *
     * @param value uid
     * @return true if uid too bad
     */
    public static boolean isBadUid(String value) {
        // Only the exact string "-1" is rejected; " -1" is not.
        return value == null || value.trim().isEmpty() || "-1".equals(value);
    }

    /**
     * Checks if string is empty.
     *
     * @param value string
     * @return true if string is empty
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        return value.trim().isEmpty();
    }

    /**
     * Checks if date time1 is before date time2.
     *
     * @param dateTime1 Date time 1
     * @param dateTime2 Date time 2
     * @return true if date time1 is before date time2.
     */
    public static boolean dateTime1IsBeforeDateTime(LocalDateTime dateTime1, LocalDateTime dateTime2) {
        if (dateTime1 == null || dateTime2 == null) {
            return false;
        }
        return dateTime1.isBefore(dateTime2);
    }

    /**
     * Gets date time as string in db format from long value.
     *
     * @param value long value
     * @return Date time as string in db format
     */
    public static String longFormatToDateTime(long value) {
        // Zero is treated as "not set". The output depends on the JVM default time zone, so the
        // same millis can print differently on other hosts.
        if (value == 0) {
            return "";
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault()).format(DB_VALUE_DATETIME_FORMATTER);
    }

}
