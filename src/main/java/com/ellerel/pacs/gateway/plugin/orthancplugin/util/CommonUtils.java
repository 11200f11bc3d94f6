/*
 * Static helpers shared by the plugin. They cover blank checks that treat null like empty, lenient
 * number and size parsing, reading and writing streams and files, JSON mapping with Jackson,
 * parsing comma and semicolon lists, and reformatting date and time strings. Most helpers catch
 * their own failures, log them and return a neutral value such as an empty string, zero, false or
 * null instead of throwing. getStreamData passes read failures on to the caller instead.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils {
	private static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

	private CommonUtils() {
	}

	/**
	 * Whitespace-only strings count as empty, so "  " is empty here.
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

	/**
	 * A path is empty when it is null or when its text is empty.
	 */
	public static boolean isEmpty(Path item) {
		return item == null || item.toString().isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> item) {
		if (item == null) {
			return true;
		}
		return item.isEmpty();
	}

	public static String getString(Object item) {
		if (item == null) {
			return "";
		}
		return String.valueOf(item);
	}

	/**
	 * Blank or non-numeric input gives 0, so " 12 " gives 12 while "abc" and null both give 0. A
	 * caller can't tell a parsed zero from a failure.
	 */
	public static int getInt(String value) {
		if (!isEmpty(value)) {
			try {
				return Integer.parseInt(value.trim());
			} catch (Exception e) {
				LOG.error("Failed to parse number:{}", value, e);
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Any value of zero or below falls back to the default, so getSize(-5, 1) gives 1.
	 */
	public static int getSize(int size, int defaultSize) {
		if (size <= 0) {
			return defaultSize;
		}
		return size;
	}

	/**
	 * Reads to the end using the platform default charset and leaves the stream open. Null input
	 * or a read failure gives an empty string.
	 */
	public static String inputStreamToString(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
			return result.toString(Charset.defaultCharset().name());
		} catch (Exception e) {
			LOG.error("Failed to get stream output", e);
			return "";
		}
	}

	/**
	 * Builds a new mapper on each call. The mapper turns empty strings and empty arrays into null
	 * and ignores unknown JSON properties.
	 */
	public static ObjectMapper getMapperToDeserialize() {
		final ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
				.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	public static boolean pathExist(Path filePath) {
		if (!isEmpty(filePath)) {
			return filePath.toFile().exists();
		}
		return false;
	}

	/**
	 * Returns the trimmed file text, or an empty string when reading fails.
	 */
	public static String getPathContent(Path filePath) {
		try {
			return Files.readString(filePath).trim();
		} catch (Exception e) {
			LOG.error("Failed to read data:{}", filePath, e);
			return "";
		}
	}

	/**
	 * Returns null when the file is missing, blank or not valid JSON for the type.
	 */
	public static <T> T parseJson(Path filePath, TypeReference<T> responseType) {
		if (pathExist(filePath)) {
			String data = getPathContent(filePath);
			if (!isEmpty(data)) {
				try {
					return getMapperToDeserialize().readValue(data, responseType);
				} catch (Exception e) {
					LOG.error("Failed to parse string for {}", filePath, e);
				}
			}
		}
		return null;
	}

	public static <T> T parseJson(String jsonString, TypeReference<T> responseType) {
		if (!isEmpty(jsonString)) {
			try {
				return getMapperToDeserialize().readValue(jsonString, responseType);
			} catch (Exception e) {
				LOG.error("Failed to parse string for {}", jsonString, e);
			}
		}
		return null;
	}

	/**
	 * Creates the file or overwrites it completely, and syncs each write to storage. Blank data is
	 * refused with false and leaves the file untouched.
	 */
	public static boolean setPathContent(Path filePath, String data) {
		if (!isEmpty(data)) {
			try {
				OpenOption[] myOptions = new OpenOption[]{
						StandardOpenOption.WRITE,
						StandardOpenOption.CREATE,
						StandardOpenOption.TRUNCATE_EXISTING,
						StandardOpenOption.SYNC
				};
				Files.writeString(filePath, data, myOptions);
				return true;
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Serializes without null or empty values, such as empty strings and collections. Null input
	 * or a failure gives an empty string.
	 */
	public static String stringJson(final Object data) {
		if (data != null) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
				objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
				objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
				return objectMapper.writeValueAsString(data);
			} catch (Exception e) {
				LOG.error("Failed get to json string for {}", data, e);
			}
		}
		return "";
	}

	/**
	 * Returns true when the directory already exists or was created. Returns false only when
	 * creation fails with some other IO error.
	 */
	public static boolean createDirectories(Path directoryPath) {
		if (!pathExist(directoryPath)) {
			try {
				Files.createDirectories(directoryPath);
			} catch (FileAlreadyExistsException e) {
				LOG.error("Directories already exist={}", directoryPath, e);
				return true;
			} catch (IOException e) {
				LOG.error("Failed to create directories={}", directoryPath, e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads all bytes as UTF-8 and closes the given stream. Unlike inputStreamToString, it lets
	 * read failures reach the caller.
	 */
	public static String getStreamData(InputStream fileStream) throws IOException {
		if (fileStream != null) {
			try (InputStream configStream = fileStream;
			     final ByteArrayOutputStream result = new ByteArrayOutputStream()) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = configStream.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				return result.toString(StandardCharsets.UTF_8.name());
			}
		}
		return "";
	}

	/**
	 * A UID counts as bad when it is blank or equals "-1".
	 */
	public static boolean isBadUid(String value) {
		return isEmpty(value) || "-1".equals(value);
	}

	/**
	 * Splits on commas and trims each piece into an ordered set, so "a, b,a" gives [a, b]. Empty
	 * pieces, as in "a,,b", stay in the set as an empty string.
	 */
	public static Set<String> stringToList(String value) {
		if (isEmpty(value)) {
			return new LinkedHashSet<>();
		}
		return Arrays.stream(value.split(","))
				.map(String::trim)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Parses entries like "10:abc;20:def" and reads each key as a hexadecimal tag number, here 16
	 * and 32. Entries without exactly one colon are skipped, so a value that contains a colon is
	 * dropped. A bad hex key ends parsing but keeps the entries already read.
	 */
	public static Map<Tags, String> stringToMap(String value) {
		Map<Tags, String> result = new HashMap<>();
		if (isEmpty(value)) {
			return result;
		}
		try {
			String[] items = value.split(";");
			if (items.length > 0) {
				for (String item : items) {
					if (!isEmpty(item)) {
						String[] parts = item.split(":");
						if (parts.length == 2) {
							result.put(SearchAPI.Query.findOrNewTag(Integer.parseInt(parts[0].trim(), 16)), parts[1].trim());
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
	 * Turns yyyyMMdd into yyyy-MM-dd. Input in any other form comes back trimmed but otherwise
	 * unchanged.
	 */
	public static String reFormatDate(String dateString) {
		dateString = getString(dateString).trim();
		if (!dateString.isEmpty()) {
			try {
				return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyyMMdd"))
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
			} catch (DateTimeParseException | IllegalArgumentException e) {
				LOG.trace("Failed to apply date reformat from yyyyMMdd to yyyy-MM-dd for {}", dateString);
			}
		}
		return dateString;
	}

	public static String reFormatTime(String timeString) {
		timeString = getString(timeString).trim();
		if (!timeString.isEmpty()) {
			try {
				// Drops any fractional part first, so "142305.123" becomes "14:23:05". Input such
				// as "1423" fails to parse and is returned as it is.
				return LocalTime.parse(timeString.split("\\.")[0], DateTimeFormatter.ofPattern("HHmmss"))
						.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
			} catch (DateTimeParseException | IllegalArgumentException e) {
				LOG.trace("Failed to apply time reformat from HHmmss to HH:mm:ss for {}", timeString);
			}
		}
		return timeString;
	}
}
