/*
 * Sends a prepared connection's request and turns the response into a parsed JSON object or a raw
 * stream. getSuccessResponseInputStream reads the status: 200 yields the body wrapped for error
 * filtering, logging and, when multipart/related, unpacking; 204 yields null; other codes log
 * headers and up to 1024 chars of body, then throw. getSuccessResponse feeds that stream through
 * InputStreamUtf8Filter into a lenient Jackson mapper and dumps the collected bytes when parsing
 * fails. Subclasses read the protected connection directly, and close disconnects it.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.InputStreamExceptionFilter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.InputStreamUtf8Filter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an established connection.
 * <p>
 * Sends the request and processes response.
 */
public class Request implements Closeable {
    /**
     * Type token for one JSON object whose keys map to AttributeElement, with key order kept by
     * LinkedHashMap.
     */
    public static final TypeReference<LinkedHashMap<String, AttributeElement>> DICOM_ATTRIBUTES_MAP =
            new TypeReference<LinkedHashMap<String, AttributeElement>>() {
            };

    /**
     * Type token for a JSON array of such objects, kept in order.
     */
    public static final TypeReference<LinkedList<LinkedHashMap<String, AttributeElement>>> DICOM_ATTRIBUTES_LIST =
            new TypeReference<LinkedList<LinkedHashMap<String, AttributeElement>>>() {
            };

    private static final Logger LOG = LoggerFactory.getLogger(Request.class);
    private final ObjectMapper mapper;
    protected final HttpURLConnection connection;
    /**
     * Bytes kept for logging; 0 selects the defaults chosen in getLoggedAmountOfResponse.
     */
    private final int logResponseAmount;
    /**
     * Boxed so null can be passed; it is handed unchanged to InputStreamExceptionFilter.
     */
    private final Boolean trackUnexpectedEofByteWise;
    private final boolean badUtf8Filter;

    public Request(HttpURLConnection connection,
                   int logResponseAmount,
                   Boolean trackUnexpectedEofByteWise,
                   boolean badUtf8Filter) {
        this.mapper = new ObjectMapper();
        // These features let the mapper accept leading zeros, trailing commas, raw control
        // characters and NaN or Infinity tokens instead of failing.
        this.mapper.enable(JsonReadFeature.ALLOW_LEADING_ZEROS_FOR_NUMBERS.mappedFeature());
        this.mapper.enable(JsonReadFeature.ALLOW_TRAILING_COMMA.mappedFeature());
        this.mapper.enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature());
        this.mapper.enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature());
        this.connection = connection;
        this.logResponseAmount = logResponseAmount;
        this.trackUnexpectedEofByteWise = trackUnexpectedEofByteWise;
        this.badUtf8Filter = badUtf8Filter;
    }

    /**
     * Inspects response code and delegates response body parsing as JSON.
     *
     * @return Response body as T java object if response code is 200, null if 204, exception otherwise.
     */
    public <T> T getSuccessResponse(TypeReference<T> responseType) {
        // On 204 the stream is null; try-with-resources skips closing it and the inner method
        // returns null.
        try (LoggingInputStream lis = getSuccessResponseInputStream(false)) {
            return getSuccessResponse(responseType, lis);
        } catch (IOException e) {
            // The other calls wrap their own IOExceptions, so this catch only sees one from the
            // automatic close.
            throw new DicomWebPluginRequestException("Request failed", e);
        }
    }

    /**
     * Example: a configured 2048 applies to both kinds; 0 gives 512 bytes for binary and 524288
     * for text.
     */
    private int getLoggedAmountOfResponse(boolean isBinary) {
        if (logResponseAmount != 0) {
            return logResponseAmount;
        }

        if (isBinary) {
            return 512;
        } else {
            return 512 * 1024;   //not too much, not too little
        }
    }

    private <T> T getSuccessResponse(TypeReference<T> responseType, LoggingInputStream in) {
        if (in == null) {
            return null;
        }

        try (InputStreamUtf8Filter filter = new InputStreamUtf8Filter(in, badUtf8Filter)) {
            return mapper.readValue(filter, responseType);
        } catch (IOException e) {
            // Dumps what was read so far, so the malformed part of the body shows in the log.
            in.logCollectedData();

            throw new DicomWebPluginRequestException("Failed to parse JSON format of the response", e);
        }
    }

    /**
     * Inspects response code and returns the response body, logging the error response and throwing otherwise.
     *
     * @return the response body, or null.
     */
    public LoggingInputStream getSuccessResponseInputStream(boolean expectBinaryContent) {

        try {
            // A POST body must be written before this call, because it sends the request.
            int code = connection.getResponseCode();

            LoggingInputStream stream;

            switch (code) {
                case 200:
                    int logSize = getLoggedAmountOfResponse(expectBinaryContent);
                    // LoggingInputStream wraps the raw body before any multipart unpacking, so the
                    // logged bytes include boundaries and part headers.
                    LoggingInputStream lis = new LoggingInputStream(new InputStreamExceptionFilter(connection.getInputStream(), trackUnexpectedEofByteWise), logSize);
                    MultipartDecoder decoder = new MultipartDecoder(connection.getContentType());
                    stream = decoder.decapsulate(lis);
                    break;
                case 204:
                    // Callers must handle null here; getSuccessResponse passes it back as a null
                    // result.
                    return null;
                default:
                    LOG.warn("Response headers: {}", connection.getHeaderFields());

                    // For codes of 400 and above, getInputStream throws IOException, so that
                    // fallback ends in the catch below rather than the response-code exception.
                    InputStream responseBody = connection.getErrorStream();
                    if (responseBody == null) {
                        responseBody = connection.getInputStream();
                    }

                    if (responseBody != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody, StandardCharsets.US_ASCII));

                        char[] errorBuf = new char[1024];
                        // A single read returns at most 1024 chars and may stop short; -1 for an
                        // empty body is logged as the size.
                        int numRead = reader.read(errorBuf);

                        if (numRead > 0) {
                            String errorMessage = new String(errorBuf, 0, numRead);
                            LOG.warn("Response body (might be incomplete): '{}'", errorMessage);
                        } else LOG.warn("Response body is not available (size {})", numRead);
                    }
                    throw new DicomWebPluginRequestException("Unexpected response code " + code + " from URL '" + connection.getURL() + "'");
            }
            return stream;
        } catch (IOException e) {
            // Every IOException here, including one from getResponseCode, is reported with this
            // message.
            throw new DicomWebPluginRequestException("Object download failed", e);
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    /**
     * Thrown when a request fails or its response cannot be processed.
     */
    static final class DicomWebPluginRequestException extends DicomWebPluginException {
        /**
         * Package-private constructors let other classes in this package, such as LoginRequest,
         * throw it.
         */
        DicomWebPluginRequestException(String message, Throwable cause) {
            super(message, cause);
        }

        DicomWebPluginRequestException(String message) {
            super(message);
        }
    }
}
