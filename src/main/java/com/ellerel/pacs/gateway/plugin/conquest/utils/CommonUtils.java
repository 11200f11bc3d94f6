/*
 * Static helpers that turn stored values into display text: they read tuple columns with blanks
 * for missing data, parse loose numbers, reinterpret text between charsets, normalise path
 * separators, and reformat compact dates and times. testEncoding runs getEncoded over every pair
 * of installed charsets to find which pair makes a file path exist. Date helpers log bad input and
 * pass it through unchanged, except validDateString, which throws ConquestPluginException.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

import jakarta.persistence.Tuple;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils {

	private final static Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

	/**
	 * Splitting on the dot lets formatToTime keep only the part before the first dot, e.g.
	 * 101530.123 gives 101530.
	 */
	private static final Pattern timeMilliseconds = Pattern.compile("\\.");

	/**
	 * Regexes are tried in insertion order, and the first one that matches the whole value
	 * supplies the parse pattern.
	 */
	private final static Map<String, String> DATE_FORMATS = new LinkedHashMap<>();

	static {
		DATE_FORMATS.put("([0-9]{4})-([0-9]{2})-([0-9]{2})", "yyyy-MM-dd");
		DATE_FORMATS.put("([0-9]{8})", "yyyyMMdd");
	}

	private CommonUtils() {
	}

	/**
	 * Both the marker index and a SQL null come back as an empty string, so callers never receive
	 * null.
	 */
	public static String getData(Tuple dataMap, int index) {
		// -10 marks a field that has no column in the result
		if (index == -10) {
			return "";
		}
		Object data = dataMap.get(index);
		if (data == null) {
			return "";
		}
		return data.toString();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static String updatePathSeparators(String value) {
		if (isEmpty(value)) {
			return value;
		}
		// Both slash kinds become the platform separator, so a\b/c reads a/b/c on Unix. Blank
		// input, including null, is returned exactly as given.
		value = value.trim().replace("\\", File.separator);
		value = value.replace("/", File.separator);
		return value;
	}

	public static String getString(Object value) {
		if (value == null) {
			return "";
		}
		return String.valueOf(value);
	}

	/**
	 * Parsing goes through double, so "3.0" gives 3 and " 12.7 " gives 12. Null, blank or
	 * unparsable input gives 0, and only the unparsable case is logged.
	 */
	public static int getInt(Object value) {
		if (value == null) {
			return 0;
		}
		var val = value.toString().trim();
		if (val.isEmpty()) {
			return 0;
		}
		try {
			return (int) Double.parseDouble(val);
		} catch (NumberFormatException e) {
			LOG.error("Fails parse Series number:{}", value);
		}
		return 0;
	}

	/**
	 * Any blank side falls back to the JVM default charset name.
	 */
	public static String getEncoded(String data, String encodingFrom, String encodingTo) {
		return getEncoded(data, encodingFrom, encodingTo, Charset.defaultCharset().displayName());
	}

	public static String getEncoded(String data, String encodingFrom, String encodingTo, String defaultEncoding) {
		if (isEmpty(data)) {
			return "";
		}
		boolean noEncodingTo = isEmpty(encodingTo);
		boolean noEncodingFrom = isEmpty(encodingFrom);
		String value = data;
		// Nothing is converted when both names are blank. If only one is given, the other takes
		// the default, and equal names return the input untouched.
		if (!noEncodingFrom || !noEncodingTo) {
			if (noEncodingTo) {
				encodingTo = defaultEncoding;
			}
			if (noEncodingFrom) {
				encodingFrom = defaultEncoding;
			}
			if (encodingFrom.equalsIgnoreCase(encodingTo)) {
				return data;
			}
			try {
				// The bytes encoded in encodingFrom are decoded as encodingTo. An unknown charset
				// name is logged as an error and leaves the value unchanged; other failures are
				// only traced.
				value = new String(value.getBytes(encodingFrom), encodingTo);
			} catch (UnsupportedEncodingException e) {
				LOG.error("Failed to encode: {}", data, e);
			} catch (Exception e) {
				LOG.trace("Failed to encode: {}", data, e);
			}
		}
		if (LOG.isTraceEnabled()) {
			LOG.trace("Encode:{}->{}, {}->{}", encodingFrom, encodingTo, data, value);
		}
		return value;
	}

	/**
	 * Runs only when test is true. It tries every ordered pair of available charsets, identical
	 * pairs included, on secondPartPath and logs each pair whose result exists under badPath. With
	 * n charsets this means n×n conversions and file checks.
	 */
	public static void testEncoding(Boolean test, Path badPath, String secondPartPath) {
		if (test == null || !test) {
			return;
		}
		if (LOG.isInfoEnabled()) {
			LOG.info("Default charset:{}, testing path:{}, {}", Charset.defaultCharset().displayName(), badPath, secondPartPath);
		}
		var codes = new ArrayList<>(Charset.availableCharsets().keySet());
		var founded = false;
		for (String codeFrom : codes) {
			for (String codeTo : codes) {
				var result = getEncoded(secondPartPath, codeFrom, codeTo);
				if (testPathExist(badPath, result)) {
					founded = true;
					LOG.info("Test Encoding:{} -> {} = {}", codeFrom, codeTo, result);
				}
			}
		}
		if (!founded) {
			LOG.info("Can't determine encoding for path:{} {}", badPath, secondPartPath);
		}
	}

	/**
	 * Any exception while resolving or checking the path, such as an invalid path string, counts
	 * as not found.
	 */
	private static boolean testPathExist(Path badPath, String result) {
		try {
			return badPath.resolve(result).toFile().exists();
		} catch (Exception e) {
			LOG.trace("Failed to test path:{}, {}", badPath, result, e);
		}
		return false;
	}

	/**
	 * Null becomes an empty string. A trimmed value that parses as yyyyMMdd is returned; a value
	 * such as 2024-01-01 is logged and throws ConquestPluginException.
	 */
	public static String validDateString(String dateString) {
		dateString = getString(dateString).trim();
		if (!dateString.isEmpty()) {
			try {
				LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"));
			} catch (Exception e) {
				LOG.error("Failed to validate date:{} format:yyyyMMdd", dateString);
				throw new ConquestPluginException("Failed to validate date", e);
			}
		}
		return dateString;
	}

	/**
	 * item2 is appended after a comma unless it is blank or already a substring of item1, e.g.
	 * ("CT", "MR") gives "CT, MR" while ("CT, MR", "MR") stays as it is. item1 must be non-null
	 * whenever item2 is non-blank.
	 */
	public static String combineItems(String item1, String item2) {
		if (!isEmpty(item2) && !item1.contains(item2)) {
			if (!isEmpty(item1)) {
				item1 = item1 + ", ";
			}
			item1 = item1 + item2;
		}
		return item1;
	}

	/**
	 * 20240105 becomes 2024-01-05. Dashed, unmatched, blank or null values come back as given, and
	 * a matching value that fails to parse is logged and returned unchanged.
	 */
	public static String formatToDate(String dateString) {
		var formatFrom = getFormat(dateString, DATE_FORMATS);
		var formatTo = "yyyy-MM-dd";
		if (formatFrom.isEmpty() || formatFrom.equals(formatTo)) {
			return dateString;
		}
		try {
			return LocalDate
					.parse(dateString, DateTimeFormatter.ofPattern(formatFrom))
					.format(DateTimeFormatter.ofPattern(formatTo));
		} catch (DateTimeParseException | IllegalArgumentException e) {
			LOG.error("Failed to reformat date from:{} to {}", formatFrom, formatTo, e);
			return dateString;
		}
	}

	/**
	 * Drops any fraction and renders HHmmss as HH:mm:ss, e.g. 101530.25 gives 10:15:30. Null gives
	 * an empty string, and a value such as 1015 is logged and returned trimmed.
	 */
	public static String formatToTime(String dateString) {
		dateString = getString(dateString).trim();
		if (!dateString.isEmpty()) {
			var formatFrom = "HHmmss";
			var formatTo = "HH:mm:ss";
			var value = timeMilliseconds.split(dateString);
			if (value.length > 0) {
				try {
					return LocalTime
							.parse(value[0], DateTimeFormatter.ofPattern(formatFrom))
							.format(DateTimeFormatter.ofPattern(formatTo));
				} catch (DateTimeParseException | IllegalArgumentException e) {
					LOG.error("Failed to reformat time from:{} to {}", formatFrom, formatTo, e);
					return dateString;
				}
			}
		}
		return dateString;
	}

	/**
	 * Returns the parse pattern of the first regex that matches the whole value, or an empty
	 * string when the value is blank or nothing matches.
	 */
	private static String getFormat(String value, Map<String, String> formats) {
		if (!CommonUtils.isEmpty(value)) {
			for (Map.Entry<String, String> format : formats.entrySet()) {
				if (value.matches(format.getKey())) {
					return format.getValue();
				}
			}
		}
		return "";
	}

	/**
	 * Blank values and the literal "-1" both count as having no UID.
	 */
	public static boolean isBadUid(String value) {
		return isEmpty(value) || "-1".equals(value);
	}
}
