/*
 * Sends authenticated HTTP GET or POST calls and retries only on a 500 reply. makeGet and makePost
 * run runGet or runPost on the caller's executor and wait at most five minutes. Each attempt opens
 * a fresh connection and stores it as the current Request. That request stays open after the loop,
 * so the caller can read it through getRequest and later release it with close.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestBuilder implements AutoCloseable {
	private static final Logger LOG = LoggerFactory.getLogger(RequestBuilder.class);
	private String requestUrl;
	private String userName;
	private String password;
	/**
	 * Holds the last attempt's request. Each retry replaces it, and close disconnects it.
	 */
	private Request request;
	private int repeat;

	/**
	 * The action is appended to the address as it is, and null values become empty strings. A
	 * repeat of zero or less becomes a single attempt.
	 */
	public RequestBuilder(String urlAddress, String action, String userName, String password, int repeat) {
		this.requestUrl = CommonUtils.getString(urlAddress) + action;
		this.userName = CommonUtils.getString(userName);
		this.password = CommonUtils.getString(password);
		this.repeat = CommonUtils.getSize(repeat, 1);
	}

	public Request getRequest() {
		return request;
	}

	/**
	 * Must run before anything reads the status, because the connection's output stream can't be
	 * opened once the response has been requested. A null body opens no output stream, so the
	 * request is sent without content.
	 */
	private static void setConnectionBody(HttpURLConnection connection, Object requestBody) throws IOException {
		if (requestBody != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-type", "application/json");
			String requestBodyString = new ObjectMapper().writeValueAsString(requestBody);
			LOG.debug("Request Body: {}", requestBodyString);
			connection.setRequestProperty("Content-Length", Integer.toString(requestBodyString.length()));
			try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
				wr.write(requestBodyString.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static String getBasicAuthorization(String userName, String password) {
		String userPassword = userName + ":" + password;
		return "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
	}

	private static HttpURLConnection getConnection(String method, String requestUrl, String userName, String password) {
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Authorization", getBasicAuthorization(userName, password));
			connection.setConnectTimeout(60 * 1000);
			connection.setRequestMethod(method);
			return connection;
		} catch (IOException e) {
			// Logs only whether a password is set, not its value.
			LOG.error("Failed {} {}, user: '{}', password: {}", method, requestUrl, userName, !password.isEmpty());
			throw new OrthancPluginException("Failed request", e);
		}
	}

	/**
	 * Returns true to stop retrying. Any non-200 status is logged with its body, but only a 500
	 * leads to another attempt, after count times 300 ms. With repeat 3 and three 500 replies, the
	 * waits are 300, 600 and 900 ms, and the last wait comes just before the loop ends.
	 */
	private boolean success(Request request, int count) {
		try {
			if (request.getStatus() != 200) {
				LOG.error("Failed request:{}, body:{}", requestUrl, request.getOutput());
			}
			// Only an internal server error is retried, with a growing delay
			if (request.getStatus() != 500) {
				return true;
			}
			int wait = count * 300;
			LOG.info("Request:{} will be repeated:{}/{} after {} ms", requestUrl, count, repeat, wait);
			TimeUnit.MILLISECONDS.sleep(wait);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new OrthancPluginException("Interrupted get request status", e);
		} catch (Exception e) {
			throw new OrthancPluginException("Failed get request status", e);
		}
	}

	/**
	 * Blocks the caller until runGet finishes on the pool or five minutes pass. Any other failure
	 * is rethrown wrapping its cause, which for an execution failure is the exception runGet
	 * threw.
	 */
	public void makeGet(ExecutorService poolService) {
		Future<?> item = poolService.submit(this::runGet);
		try {
			item.get(5, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			LOG.error("Interrupted request GET {}", requestUrl);
			Thread.currentThread().interrupt();
			throw new OrthancPluginException(e);
		} catch (Exception e) {
			Throwable cause = e.getCause();
			LOG.error("Failed request GET {}", requestUrl, e);
			throw new OrthancPluginException(cause);
		}
	}

	public void runGet() {
		LOG.debug("GET {}, user:{}, password: {}, repeat:{}", requestUrl, userName, !password.isEmpty(), repeat);
		for (int i = 1; i <= repeat; i++) {
			// Disconnects the previous attempt before replacing it, so only the latest request is
			// left open.
			close();
			request = new Request(getConnection("GET", requestUrl, userName, password));
			if (success(request, i)) {
				break;
			}
		}
	}

	/**
	 * Works like makeGet, but runs runPost with the given body.
	 */
	public void makePost(ExecutorService poolService, Object requestBody) {
		Future<?> item = poolService.submit(() -> runPost(requestBody));
		try {
			item.get(5, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			LOG.error("Interrupted request POST {}", requestUrl);
			throw new OrthancPluginException(e);
		} catch (Exception e) {
			LOG.error("Failed request POST {}", requestUrl, e);
			Throwable cause = e.getCause();
			throw new OrthancPluginException(cause);
		}
	}

	public void runPost(Object requestBody) {
		LOG.debug("POST {}, user:{}, password: {}, repeat:{}", requestUrl, userName, !password.isEmpty(), repeat);
		for (int i = 1; i <= repeat; i++) {
			HttpURLConnection connection = getConnection("POST", requestUrl, userName, password);
			try {
				// If writing the body fails, every remaining attempt is abandoned instead of
				// retried.
				setConnectionBody(connection, requestBody);
			} catch (IOException e) {
				LOG.debug("Failed request to url {}, user: '{}', password: {}, body: {}", requestUrl,
						userName, !password.isEmpty(), requestBody);
				throw new OrthancPluginException("Failed request", e);
			}
			// Closes the previous attempt before the new connection becomes the current request.
			close();
			request = new Request(connection);
			if (success(request, i)) {
				break;
			}
		}
	}

	@Override
	public void close() {
		// Does nothing before the first attempt has been made.
		if (request != null) {
			request.close();
		}
	}
}
