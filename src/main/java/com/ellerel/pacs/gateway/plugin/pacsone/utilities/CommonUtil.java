package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Utility class for commonly needed functions. */
public final class CommonUtil {
    // Longest relative path of standard UIDs below the cache directory:
    private static final int MAX_REL_PATH_LENGTH = 199;
    // Maximum full path length in case of Windows: 260
    private static final int MAX_FULL_PATH_LENGTH = 260;

    private CommonUtil() {
    }

    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    /** Indicates if the provided string is empty or blank, including null. */
    public static boolean isEmpty(String value) {
        // A string made only of whitespace counts as empty.
        return value == null || value.trim().isEmpty();
    }

    /** Indicates if the provided collection item is empty, including null. */
    public static boolean isEmpty(Collection<?> item) {
        if (item == null) {
            return true;
        }
        return item.isEmpty();
    }

    /** Indicates if the provided map item is empty, including null. */
    public static boolean isEmpty(Map<?, ?> item) {
        if (item == null) {
            return true;
        }
        return item.isEmpty();
    }

    /** Transform the string from "from" encoding to "to" encoding. */
    public static String getEncoded(String data, String encodingFrom, String encodingTo) {
        if (isEmpty(data)) {
            return "";
        }
        boolean noEncodingTo = isEmpty(encodingTo);
        boolean noEncodingFrom = isEmpty(encodingFrom);
        // When neither encoding is given, data is returned unchanged, and a missing side defaults
        // to UTF-8. Characters are encoded with encodingFrom and the bytes are decoded as
        // encodingTo. For example, "é" from UTF-8 to ISO-8859-1 becomes "Ã©". An unknown charset
        // name is logged and the input is returned as is.
        if (!noEncodingFrom || !noEncodingTo) { // some encoding was defined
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
                log.error("Failed to encode: {}", data, e);
            }
        }
        return data;
    }

    /** Transform null string values to an empty string. */
    public static String getString(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    /** Transform null object values to an empty string. */
    public static String getString(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /** Transform to int. */
    public static int getInt(Object value) {
        if (value != null) {
            try {
                // Surrounding whitespace is ignored, so " 42 " gives 42. Null, "4.5" or a value
                // outside the int range gives 0.
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                log.error("Failed to parse int: {}", value, e);
            }
        }
        return 0;
    }

    /** Transform the item on the specified index. */
    public static String getData(Object[] dataMap, int index) {
        // A null array or a null element both give "".
        if (dataMap != null) {
            Object item = dataMap[index];
            if (item == null) {
                return "";
            }
            return item.toString();
        }
        return "";
    }

    /** Parse the AE=path definition and add to the collection. */
    public static void parseLocation(String location, Map<String, String> mappedPaths) {
        if (isEmpty(location)) {
            return;
        }
        // Only the first two "=" separated parts are used, so "AE1=/data" maps AE1 to "/data" and
        // "A=b=c" maps A to "b". Input without "=" adds nothing.
        String[] parts = location.split("=");
        if (parts.length > 1) {
            mappedPaths.put(parts[0], parts[1]);
        }
    }

    /** Get plugin specific parameters from the extra parameters collection. */
    public static PluginExtraParameters getParameters(ExtraParameters extraParameters) {
        PluginExtraParameters result = new PluginExtraParameters();
        // With null or empty parameters, the result keeps its default field values.
        if (extraParameters != null && !extraParameters.isEmpty()) {
            // Private viewing is denied only when the view-only-public parameter is exactly
            // Boolean.TRUE. Any other value, including a missing one, allows it.
            result.setViewPrivate(!Boolean.TRUE.equals(extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_VIEW_ONLY_PUBLIC)));
            result.setUserName((String)extraParameters.getParameter(ExtraParameters.Parameter.USERNAME));
            result.setUserFirstName((String)extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME));
            result.setUserLastName((String)extraParameters.getParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME));
        }
        return result;
    }

    /** Indicates if private items are allowed to be viewed based on the extra parameters. */
    public static boolean allowView(PluginExtraParameters extraParameters) {
        // Missing parameters impose no restriction.
        if (extraParameters == null || extraParameters.isEmpty()) {
            return true;
        }
        return extraParameters.isViewPrivate();
    }

    /** Indicates if a study should get allowed to the collection based on some extra parameters checks
     * (private studies are allowed only to their referring or reading physician). */
    public static boolean allowStudy(boolean isPrivate, String referringPhysician, String readingPhysician,
            PluginExtraParameters extraParameters) {
        // Public studies, and users allowed to view private items, pass without a name check.
        if (!isPrivate || allowView(extraParameters)) {
            return true;
        }
        String userName = extraParameters.getUserFirstName();
        String userLastName = extraParameters.getUserLastName();
        if (userName.isEmpty() && userLastName.isEmpty()) {
            return false;
        }
        referringPhysician = CommonUtil.getString(referringPhysician);
        readingPhysician = CommonUtil.getString(readingPhysician);
        // Both names must occur as substrings of the same physician field. For example, first
        // "Ann" and last "Lee" match a referring physician "Lee^Ann".
        return (referringPhysician.contains(userName) && referringPhysician.contains(userLastName))
                || (readingPhysician.contains(userName) && readingPhysician.contains(userLastName));
    }

    /** Check and return a DICOM date string in yyyyMMdd format. */
    public static String validDateString(String dateString) {
        // Null or blank input returns "" without parsing. Otherwise the trimmed input is returned
        // unchanged, not reformatted, once it parses as yyyyMMdd.
        dateString = CommonUtil.getString(dateString).trim();
        if (!dateString.isEmpty()) {
            try {
                LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"));
            } catch (Exception e) {
                log.error("Failed to validate date:{} format:yyyyMMdd", dateString);
                throw new PacsOnePluginException("Failed to validate date", e);
            }
        }
        return dateString;
    }

    /** Check and return a java date in the Date format. */
    public static Date dateStringToDate(String dateString) {
        dateString = CommonUtil.getString(dateString).trim();
        // Blank input yields null instead of an exception.
        if (!dateString.isEmpty()) {
            try {
                return Date.valueOf(LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd")));
            } catch (Exception e) {
                log.error("Failed to format date:{} to format:yyyyMMdd", dateString);
                throw new PacsOnePluginException("Failed to re-format date", e);
            }
        }
        return null;
    }

    /** Check the specified date and return the ISO date in the yyyy-MM-dd format. */
    public static String dateToString(Object date) {
        // Only java.sql.Date values are reformatted to ISO. Other objects fall back to toString,
        // and null gives "".
        if (date != null) {
            if (date instanceof Date) {
                try {
                    return ((Date) date).toLocalDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                } catch (DateTimeException e) {
                    log.error("Failed to apply date format:yyyy-MM-dd", e);
                }
            }
            return date.toString();
        }
        return "";
    }

    /** Combine item2 to item1 only if needed and return the combined string. */
    public static String combineItems(String item1, String item2) {
        // item2 is skipped if it is already a substring of item1. For example, ("CT, MR", "MR")
        // gives "CT, MR", ("CT", "MR") gives "CT, MR", and ("", "MR") gives "MR" without a leading
        // comma.
        if (!isEmpty(item2)) {
            if (item1.contains(item2)) {
                return item1;
            }
            if (!isEmpty(item1)) {
                item1 += ", ";
            }
            item1 += item2;
        }
        return item1;
    }

    /** Check if UID found in the DICOM file is in a valid format. */
    public static boolean isBadUid(String value) {
        // "-1" is treated as a bad UID, the same as a blank value.
        return isEmpty(value) || "-1".equals(value);
    }

    /** Transformed and processed a person name object.
     * Either simple name in alphabetic representation or the complex PN representation.
     * Remove excessive component group separators and cleans white spaces. */
    public static String combineNameItems(String alphabeticName, String ideographicName, String phoneticName, boolean dicomPN) {
        // In DICOM PN mode, the components keep their ^ separators and are joined by "=". In
        // simple mode they are cleaned and joined by spaces. A component holding only separators,
        // such as "^^", counts as empty in both modes.
        String separator = "=";
        if (!dicomPN) { // ideographic and phonetic is not available for simple name
            separator = " ";
            alphabeticName = getCleanPersonNameComponent(alphabeticName);
            ideographicName = getCleanPersonNameComponent(ideographicName);
            phoneticName = getCleanPersonNameComponent(phoneticName);
        }
        StringBuilder result = new StringBuilder();
        if (isNotEmptyPersonNameComponent(alphabeticName)) {
            result.append(CommonUtil.getString(alphabeticName));
        }
        boolean hasIdeographic = false;
        if (isNotEmptyPersonNameComponent(ideographicName)) {
            result.append(separator).append(CommonUtil.getString(ideographicName));
            hasIdeographic = true;
        }
        if (isNotEmptyPersonNameComponent(phoneticName)) {
            // In PN mode, an empty ideographic group still needs its "=" so that the phonetic
            // group stays third. For example, "Doe^John", "" and "dou^jon" give
            // "Doe^John==dou^jon".
            if (!hasIdeographic && !separator.equals(" ")) { // add separator for empty ideographic component
                result.append(separator);
            }
            result.append(separator).append(CommonUtil.getString(phoneticName));
        }
        if (!dicomPN) {
            // Trimming removes the leading space left when the alphabetic name is empty.
            return result.toString().trim();
        }
        return result.toString();
    }

    private static boolean isNotEmptyPersonNameComponent(String value) {
        return !getCleanPersonNameComponent(value).isEmpty();
    }

    /** Return clean version of a string.
     * Turns the ^ and = separators to spaces and trims the value white spaces. */
    public static String getCleanPersonNameComponent(String value) {
        // Inner spaces are not collapsed, so "Doe^^John" becomes "Doe  John".
        return CommonUtil.getString(value).replaceAll("[\\^=]", " ").trim();
    }

    /** Return the root cache directory Path, converting file: URLs to a usual absolute path.
     * Also checks the maximum Path length under Windows against the longest cache directory sub-paths.
     * @param cacheDirectory absolute local cache directory path (supply usual path or a URL starting with file:)
     * @param pluginIdForLogs use when logging the Plugin Instance ID (use cfg.getId())
     * @param isSessionScope true to add the session UID to the path length estimation
     **/
    public static Path getCacheRoot(String cacheDirectory, String pluginIdForLogs, boolean isSessionScope) {
        // A file: URL goes through URI conversion. If that fails, the error is logged and the
        // string is retried as a plain path.
        if (cacheDirectory.startsWith("file:")) {
            try {
                Path result = Paths.get(new URL(cacheDirectory).toURI());
                checkRootDirLength(result, isSessionScope);
                return result;
            } catch (IllegalArgumentException | MalformedURLException | URISyntaxException e) {
                log.error("Invalid path (attempt #1) in dicomCacheDirectory={} of plugin instance {}", cacheDirectory, pluginIdForLogs, e);
            }
        }
        try {
            Path result = Paths.get(cacheDirectory);
            checkRootDirLength(result, isSessionScope);
            return result;
        } catch (InvalidPathException e) {
            log.error("Invalid path (attempt #2) in dicomCacheDirectory={} of plugin instance {}", cacheDirectory, pluginIdForLogs, e);
            throw new PacsOnePluginException("Incorrect dicomCacheDirectory setting");
        }
    }

    /** Warn about maximum Path length under Windows */
    private static void checkRootDirLength(Path setting, boolean isSessionScope) {
        String osName = System.getProperty("os.name");
        // This only warns and never rejects. For example, a 62 character root plus 199 gives 261,
        // which is over 260, so the warning suggests at most 61. With session scope, 33 more are
        // reserved and the suggestion becomes 28.
        if (osName.toLowerCase().contains("windows")) {
            int sessLength = isSessionScope ? 33 : 0; // session UID length plus one separator
            int fullLength = setting.toString().length() + sessLength + MAX_REL_PATH_LENGTH;
            if (fullLength > MAX_FULL_PATH_LENGTH) {
                log.warn("dicomCacheDirectory plus longest standard UIDs yields {} character(s), which exceed the limit of {} character(s) under Windows. "
                        + "Consider using no more than {}.", fullLength, MAX_FULL_PATH_LENGTH, (MAX_FULL_PATH_LENGTH-MAX_REL_PATH_LENGTH-sessLength));
            }
        }
    }
}
