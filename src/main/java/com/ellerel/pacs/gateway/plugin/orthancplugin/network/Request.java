/*
 * Wraps one HttpURLConnection and reads its reply, either as JSON mapped to a type the caller
 * gives or as raw text. Each reader asks for the status code first and picks the stream from it,
 * and close disconnects the connection.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Request implements Closeable {
	private static final Logger LOG = LoggerFactory.getLogger(Request.class);
	private final HttpURLConnection connection;

	public Request(HttpURLConnection connection) {
		this.connection = connection;
	}

	/**
	 * A 204 reply gives null. Any read or mapping failure becomes an OrthancPluginException,
	 * including the IOException the normal input stream throws for an error status.
	 */
	public <T> T getResponse(TypeReference<T> responseType) {
		try (InputStream is = getInputStream()) {
			if (is == null) {
				return null;
			}
			return CommonUtils.getMapperToDeserialize().readValue(is, responseType);
		} catch (Exception e) {
			throw new OrthancPluginException("Failed to map data", e);
		}
	}

	public int getStatus() throws IOException {
		return connection.getResponseCode();
	}

	/**
	 * Reads whichever stream fits the status, so an error reply's body can be logged. Any failure
	 * gives an empty string instead of throwing.
	 */
	public String getOutput() {
		try (InputStream is = getStream()) {
			return CommonUtils.inputStreamToString(is);
		} catch (Exception e) {
			LOG.error("Failed to get request error", e);
			return "";
		}
	}

	/**
	 * Statuses of 400 and above use the error stream, because the connection's normal input stream
	 * throws for them.
	 */
	public InputStream getStream() throws IOException {
		if (getStatus() >= 400) {
			return connection.getErrorStream();
		}
		return getInputStream();
	}

	public InputStream getInputStream() throws IOException {
		// 204 No Content has no body to read
		if (getStatus() != 204) {
			return connection.getInputStream();
		}
		return null;
	}

	@Override
	public void close() {
		connection.disconnect();
	}
}
