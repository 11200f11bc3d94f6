package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic (not plugin-specific) utility methods.
 *
 * <p>
 * The class designed to be used only statically.
 * </p>
 */
public final class CommonUtils {

    private static final String ESCAPES_RAW = "";
    private static final String ESCAPES_CODED = "";

    private static final int MAX_REL_PATH_LENGTH = 199;
    private static final int MAX_FULL_PATH_LENGTH = 260;

    private static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

    // prevent instantiation of this class
    private CommonUtils() {
    }

    // warns when the cache root plus the longest relative path exceeds the Windows path length limit
    private static void checkRootDirLength(Path setting, boolean isSessionScope) {
        String osName = System.getProperty("os.name");

        if (osName.toLowerCase().contains("windows")) {
            int sessLength = isSessionScope ? 33 : 0;
            int fullLength = setting.toString().length() + sessLength + MAX_REL_PATH_LENGTH;

            if (fullLength > MAX_FULL_PATH_LENGTH) {
                LOG.warn("dicomCacheDirectory plus longest standard UIDs yields {} character(s), which exceed the limit" +
                        " of {} character(s) under Windows. Consider using no more than {}.",
                        fullLength, MAX_FULL_PATH_LENGTH, MAX_FULL_PATH_LENGTH - MAX_REL_PATH_LENGTH - sessLength);
            }
        }
    }

    /**
     * Wraps a value into single quotes to make possibly empty Java Strings distinguishable inside bigger ones, like log records.
     *
     * @param value arbitrary String
     * @return wrapped String or the "<code>null</code>" word
     */
    public static String getDump(String value) {
        if (value == null) {
            return("null");
        }
        else {
            return("'" + value + "'");
        }
    }

    /**
     * Escapes known byte sequences.
     *
     * @param bytes arbitrary string in the byte form
     * @return escaped string suitable for text review
     */
    public static String dump(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length);
        int pos;

        for (byte ch : bytes) {
            pos = ESCAPES_RAW.indexOf(ch);
            if (pos >= 0) {
                buf.append('\\');
                buf.append(ESCAPES_CODED.charAt(pos));
            }
            else if (ch > 0x1F) {
                buf.append((char) ch);
            }
            else {
                buf.append("");
                buf.append(String.format("", ch));
            }
        }

        return(buf.toString());
    }

    /**
     * Convenience method, trying to reduce cyclomatic complexity.
     *
     * @param value instance being tested
     * @return <code>true</code> if value is <code>null</code> or a blank <code>String</code>
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return(true);
        }
        return(value.trim().isEmpty());
    }

    /**
     * Convenience method, trying to reduce cyclomatic complexity.
     *
     * @param value instance being tested
     * @return <code>true</code> if value is {@code null} or a {@link java.util.Collection} of zero length
     */
    public static boolean isEmpty(Collection<?> value) {
        if (value == null) {
            return(true);
        }
        return(value.isEmpty());
    }

    /**
     * Convenience method, trying to reduce cyclomatic complexity.
     *
     * @param value instance being tested
     * @return <code>true</code> if value is {@code null} or a {@link java.util.Map} of zero length
     */
    public static boolean isEmpty(Map<?, ?> value) {
        if (value == null) {
            return(true);
        }
        return(value.isEmpty());
    }

    /**
     * Searches for a byte pattern within the given range, see also {@link #bincmp(byte[], int, int, byte[])}.
     *
     * @param data    input
     * @param ofs     range (from) to search
     * @param len     range length to search
     * @param pattern what to search for
     * @return -1 if not found or on invalid arguments,
     * otherwise the offset of the first match within the range.
    */
    public static int binsearch(byte[] data, int ofs, int len, byte[] pattern) {
        int i;
        int j;

        if (data.length == 0 || ofs < 0 || len <= 0 || pattern.length == 0) {
            return(-1);
        }
        for (i = ofs; i + pattern.length <= ofs + len; i++) {
            j = pattern.length - 1;
            while (data[i + j] == pattern[j]) {
                j--;
                if (j < 0) {
                    return(i);
                }
            }
        }

        return(-1);
    }

    /**
     * A method to replace <code>arr1.slice(i1, i1 + len) === arr2</code> (from JavaScript),
     * checking whether the range starts with <code>pattern</code>.
     *
     * @param data    input
     * @param ofs     range (from) to check
     * @param len     range length to check
     * @param pattern what to check for
     * @return  <code>true</code> if found
     */
    public static boolean bincmp(byte[] data, int ofs, int len, byte[] pattern) {
        if (data.length == 0 || ofs < 0 || pattern.length == 0 || len < pattern.length) {
            return(false);
        }
        for (int i = 0; i < pattern.length; i++) {
            if (data[ofs + i] != pattern[i]) {
                return(false);
            }
        }
        return true;
    }

    /**
     * Sanity check for a UID value.
     *
     * @param value UID to check
     * @return <code>true</code> for <code>null</code>, blank or "-1" values
     */
    public static boolean isBadUid(String value) {
        return(value == null || value.trim().isEmpty() || "-1".equals(value));
    }

    /**
     * Handles invalid value situations while providing informative logging.
     *
     * @param cacheDirectory dicomCacheDirectory setting or equivalent
     * @param pluginIdForLogs plug-in instance identifier to be mentioned in the log message
     * @param isSessionScope whether session-specific path components are added for length restrictions
     * @return the result of path resolution
     * @throws DicomWebPluginException if the setting is misconfigured
     */
    public static Path getCacheRoot(String cacheDirectory, String pluginIdForLogs, boolean isSessionScope) {
        if (cacheDirectory.startsWith("file:")) {
            try {
                Path result = Paths.get(new URL(cacheDirectory).toURI());
                checkRootDirLength(result, isSessionScope);
                return(result);
            }
            catch (IllegalArgumentException | MalformedURLException | URISyntaxException e) {
                LOG.error("Invalid path (attempt #1) in dicomCacheDirectory={} of plugin instance {}", getDump(cacheDirectory), getDump(pluginIdForLogs), e);
            }
        }
        try {
            Path result = Paths.get(cacheDirectory);
            checkRootDirLength(result, isSessionScope);
            return(result);
        }
        catch (InvalidPathException e) {
            LOG.error("Invalid path (attempt #2) in dicomCacheDirectory={} of plugin instance {}", getDump(cacheDirectory), getDump(pluginIdForLogs), e);
            throw new DicomWebPluginException("Incorrect dicomCacheDirectory setting");
        }
    }

    /**
     * Meant to be used only with action setting where a list of comma-separated values is expected.
     *
     * @param value either a string or <code>null</code>
     * @return an ordered set of zero or more trimmed String values
     * @see #decStringToList(String)
     */
    public static Set<String> stringToList(String value) {
        if (isEmpty(value)) {
            return(new LinkedHashSet<>());
        }
        return(Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toCollection(LinkedHashSet::new)));
    }

    /**
     * Parses <code>;</code>-separated <code>hexKey:value</code> pairs.
     *
     * @param value either a string or <code>null</code>
     * @return a map of zero or more key-value pairs, with keys in upper case
     */
    public static Map<String,String> hexStringToMap(String value) {
        Map<String,String> result = new HashMap<>();
        String[] items;
        String[] parts;

        if (isEmpty(value)) {
            return(result);
        }

        try {
            items = value.split(";");
            for (String item : items) {
                if (!isEmpty(item)) {
                    parts = item.split(":");
                    if (parts.length == 2) {
                        // validates the key as a hexadecimal number
                        Integer.parseInt(parts[0].trim(), 16);
                        result.put(parts[0].trim().toUpperCase(Locale.getDefault()), parts[1].trim());
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to parse '{}'", value, e);
        }
        return(result);
    }

    /**
     * Meant to be used only with action setting where a list of comma-separated values is expected.
     *
     * @param value either a string or <code>null</code>
     * @return an ordered set of zero or more integer values
     * @see #stringToList(String)
     */
    public static Set<Integer> decStringToList(String value) {
        Set<Integer> result = new LinkedHashSet<>();
        String[] items;

        if (isEmpty(value)) {
            return(result);
        }

        try {
            items = value.split(",");
            for (String item : items) {
                if (!isEmpty(item)) {
                    // may throw NumberFormatException
                    result.add(Integer.parseInt(item.trim()));
                }
            }
        }
        catch (Exception e) {
            LOG.error("Failed to parse '{}'", value, e);
        }

        return(result);
    }
}
