/*
 * Stateless helpers used across the plugin: null-tolerant emptiness checks, conversion of integer
 * tag keys to hex strings, parsing of comma, semicolon and equals separated settings, DICOM date
 * and time reformatting, deadline computation for polling loops, and recursive directory copy,
 * delete and count. The date, time, map and file helpers log failures and fall back to null, an
 * empty result, false or 0 rather than throwing.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util methods
 */
public final class CommonUtil {
    private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);
    /**
     * Used to cut off a fractional-seconds part so that only the HHmmss portion is parsed.
     */
    private static final Pattern timeMilliseconds = Pattern.compile("\\.");
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String HH_MM_SS = "HH:mm:ss";

    private CommonUtil() {
    }

    /**
     * Whitespace-only strings count as empty, unlike the collection and map overloads, which check
     * only size.
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        return value.trim().isEmpty();
    }

    public static boolean isEmpty(final Collection<?> value) {
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

    public static boolean isEmpty(final Map<?, ?> value) {
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

    /**
     * Null or empty input yields a new empty list; otherwise each tag is converted with
     * Tags.getTagHexString in iteration order.
     */
    public static Collection<String> fieldsToHex(Collection<Integer> fields) {
        if (isEmpty(fields)) {
            return new ArrayList<>(0);
        }
        Collection<String> result = new ArrayList<>(fields.size());
        if (!isEmpty(fields)) {
            for (Integer item : fields) {
                result.add(Tags.getTagHexString(item));
            }
        }
        return result;
    }

    /**
     * Same conversion applied to filter keys; values are carried over as they are.
     */
    public static Map<String, Object> filtersToHex(Map<Integer, Object> filters) {
        if (isEmpty(filters)) {
            return new HashMap<>(0);
        }
        Map<String, Object> result = new HashMap<>(filters.size());
        if (!isEmpty(filters)) {
            for (Map.Entry<Integer, Object> item : filters.entrySet()) {
                result.put(Tags.getTagHexString(item.getKey()), item.getValue());
            }
        }
        return result;
    }

    public static String getString(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Builds a from-to range, using the defaults only when the input is blank. Input ' A - B '
     * gives 'A-B', 'A' gives 'A-', '-B' gives '-B'. Blank input with default start A and null end
     * gives 'A-'. Blank input without defaults, or input '-', which splits to an empty array,
     * returns null.
     */
    public static String getFormattedDate(String currentDate, String defaultStartDate, String defaultEndDate) {
        currentDate = getString(currentDate).trim();
        String dateFrom = getString(defaultStartDate);
        String dateTo = getString(defaultEndDate);
        if (currentDate.isEmpty()) {
            if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
                return dateFrom + "-" + dateTo;
            }
        } else {
            // Once an input is given the defaults are discarded, even for a side the input leaves
            // out.
            dateFrom = ""; dateTo = "";
            String[] dates = currentDate.split("-");
            if (dates.length > 0 && !dates[0].isEmpty()) {
                dateFrom = dates[0].trim();
            }
            if (dates.length > 1 && !dates[1].isEmpty()) {
                dateTo = dates[1].trim();
            }
            if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
                return dateFrom + "-" + dateTo;
            }
        }

        return null;
    }

    /**
     * Returns an absolute deadline in epoch milliseconds; timeout 0 or below gives now plus
     * 2147483647 ms, about 24.8 days.
     */
    public static long getEndTime(long timeout) {
        if (timeout <= 0) {
            timeout = Integer.MAX_VALUE;
        }
        return System.currentTimeMillis() + timeout;
    }

    /**
     * Null for blank input, a blank or invalid pattern, or text that does not match; only the
     * parse failures are logged.
     */
    public static LocalDate toLocalDate(String dateString, String format) {
        if (isEmpty(dateString) || isEmpty(format)) {
            return null;
        }
        try {
            return LocalDate.parse(dateString, DateTimeFormatter.ofPattern(format));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            LOG.error("Failed to reformat date to:{}", format, e);
        }
        return null;
    }

    public static LocalTime toLocalTime(String timeString, String format) {
        if (isEmpty(timeString) || isEmpty(format)) {
            return null;
        }
        // 101530.123456 becomes 101530 before parsing; a string made only of dots splits to an
        // empty array, hence the length check.
        String[] value = timeMilliseconds.split(timeString);
        if (value.length > 0) {
            try {
                return LocalTime.parse(value[0], DateTimeFormatter.ofPattern(format));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to reformat time to:{}", format, e);
            }
        }
        return null;
    }

    /**
     * A yyyyMMdd value comes back as yyyy-MM-dd; text that does not parse is returned unchanged,
     * and null becomes an empty string.
     */
    public static String reformatDate(String dateString) {
        LocalDate localDate = toLocalDate(dateString, "yyyyMMdd");
        if (localDate != null) {
            try {
                return localDate.format(DateTimeFormatter.ofPattern(YYYY_MM_DD));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply format:{} for:{}", YYYY_MM_DD, dateString, e);
            }
        }
        return CommonUtil.getString(dateString);
    }

    /**
     * 101530 or 101530.5 becomes 10:15:30; other text is returned unchanged and null becomes an
     * empty string.
     */
    public static String reformatTime(String timeString) {
        LocalTime localTime = toLocalTime(timeString, "HHmmss");
        if (localTime != null) {
            try {
                return localTime.format(DateTimeFormatter.ofPattern(HH_MM_SS));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                LOG.error("Failed to apply format:{} for:{}", HH_MM_SS, timeString, e);
            }
        }
        return CommonUtil.getString(timeString);
    }

    /**
     * Returns true if path is empty directory
     */
    public static boolean isEmptyDirectory(final Path path) {
        // Any failure, including a missing path or a regular file, gives false, so false does not
        // prove the directory has entries.
        try (DirectoryStream<Path> directory = Files.newDirectoryStream(path)) {
            return !directory.iterator().hasNext();
        } catch (Exception e) {
            LOG.trace("Failed to check if directory not empty", e);
            return false;
        }
    }

    /**
     * Existing paths are left alone; a creation failure is only logged, and a later copy into that
     * directory then fails and is logged on its own.
     */
    private static void createDirectories(Path directoryPath) {
        if (directoryPath != null && !directoryPath.toFile().exists()) {
            try {
                Files.createDirectories(directoryPath);
            } catch (IOException e) {
                LOG.error("Filed to create directories:{}", directoryPath, e);
            }
        }
    }

    /**
     * Copies all directory content including sub directories to the target location
     * @param source - source location
     * @param destination - target location
     */
    public static void copyDirectories(Path source, Path destination) {
        if (!source.toFile().exists()) {
            return;
        }
        createDirectories(destination);
        // The relative part is the text after the source prefix: source /a and file /a/b/c.dcm
        // give destination/b/c.dcm. Parents are created per file, existing files are replaced, and
        // a failed copy is logged while the walk continues.
        try (Stream<Path> stream = Files.walk(source)) {
            stream.filter(Files::isRegularFile)
                    .forEach(filePathSource -> {
                        Path filePathDestination = Paths.get(destination.toString(),
                                filePathSource.toString().substring(source.toString().length()));
                        createDirectories(filePathDestination.getParent());
                        try {
                            Files.copy(filePathSource, filePathDestination, StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            LOG.error("Filed to copy file:{} -> {}", filePathSource, filePathDestination, e);
                        }
                    });
        } catch (Exception e) {
            LOG.error("Failed delete directory with files:{}", destination, e);
        }
    }

    /**
     * Deletes all directory content including sub directories
     * @param directoryPath - target location
     */
    public static int deleteDirectories(Path directoryPath) {
        // Reverse order puts every entry before its parent, so contents go before the directories
        // holding them and the root goes last. The result is 1 whenever the path existed, even if
        // some deletions failed, because File.delete reports failure only by returning false;
        // otherwise it is 0.
        if (directoryPath.toFile().exists()) {
            try (Stream<Path> stream = Files.walk(directoryPath)) {
                stream.sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(File::delete);
            } catch (Exception e) {
                LOG.error("Failed delete directory with files:{}", directoryPath, e);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Returning count of files in directory.
     * @param directoryPath - target location
     */
    public static long fileCount(Path directoryPath) {
        // Counts regular files at every depth; a missing path or a walk error gives 0.
        if (directoryPath.toFile().exists()) {
            try (Stream<Path> stream = Files.walk(directoryPath)) {
                return stream.filter(Files::isRegularFile).count();
            } catch (Exception e) {
                LOG.error("Failed to count files in {}", directoryPath);
            }
        }
        return 0L;
    }

    /**
     * Splits on commas and trims into an insertion-ordered set: 'a, b ,a' gives [a, b]. A middle
     * empty part, as in 'a,,b', stays as an empty string.
     */
    public static Set<String> stringToList(final String value) {
        if (isEmpty(value)) {
            return new LinkedHashSet<>();
        }
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Null or non-numeric text gives -1; surrounding whitespace is ignored.
     */
    public static int getInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            LOG.trace("Failed to parse number:{}", value);
            return -1;
        }
    }

    /**
     * Parses semicolon-separated tag:value pairs with the tag in hex: '1A: X ;2b:Y' maps 26 to X
     * and 43 to Y. Pairs without exactly one colon are skipped, and a bad hex tag stops parsing,
     * keeping the entries read so far.
     */
    public static Map<Integer, String> stringToMap(String value) {
        Map<Integer, String> result = new HashMap<>();
        if (isEmpty(value)) {
            return result;
        }
        try {
            String[] items = value.split(";");
            if (items.length > 0) {
                for(String item: items) {
                    if (!isEmpty(item)) {
                        String[] parts = item.split(":");
                        if (parts.length == 2) {
                            result.put(Integer.parseInt(parts[0].trim(), 16), parts[1].trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to map string:{} to Map", value, e);
        }
        return result;
    }

    /**
     * 'a=b' adds a to b; text without '=' or with nothing after it is ignored, and for 'a=b=c'
     * only b becomes the value.
     */
    public static void parseLocation(String location, Map<String, String> mappedPaths) {
        if (isEmpty(location)) {
            return;
        }
        String[] parts = location.split("=");
        if (parts.length > 1) {
            mappedPaths.put(parts[0], parts[1]);
        }
    }

    /**
     * Splits a tag into group and element using its hex text, which must have at least eight
     * digits: hex 00100020 gives {16, 32}.
     */
    public static int[] getSplitTag(int tag) {
        String hexValue = Tags.getTagHexString(tag);
        return new int[] {Integer.parseInt(hexValue.substring(0, 4), 16),
                Integer.parseInt(hexValue.substring(4, 8), 16)};
    }
}
