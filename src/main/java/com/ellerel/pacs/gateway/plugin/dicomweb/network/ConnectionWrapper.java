/*
 * Opens HTTP connections to an address using two settings fixed at construction: whether
 * certificate and hostname checks are relaxed for https, and a timeout in seconds. openConnection
 * parses the address, opens the connection object, relaxes verification on that connection alone
 * when asked, and applies the timeout to both connecting and reading. An IOException is logged and
 * replaced by the nested DicomWebPluginConnectionWrapperException, which does not carry it as
 * cause.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages connection to DICOMweb endpoint.
 * <p>
 * Remembers options provided by PluginConfiguration.
 */
public class ConnectionWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionWrapper.class);

    /**
     * When true, only https addresses are relaxed; http addresses are opened unchanged.
     */
    private final boolean disableSslVerification;
    /**
     * Seconds; 0 leaves the connection's own timeouts in place.
     */
    private final int timeout;

    public ConnectionWrapper(boolean disableSslVerification, int timeout) {
        this.disableSslVerification = disableSslVerification;
        this.timeout = timeout;
    }

    /**
     * Opens an HTTP connection, accepting all certificates if SSL verification is disabled
     * @param fullAddress destination address
     * @return HttpURLConnection
     */
    public HttpURLConnection openConnection(String fullAddress) {
        try {
            URL url = new URL(fullAddress);

            LOG.debug("Accessing '{}'", url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The protocol check ensures the cast only meets connections made by the https
            // handler.
            if (disableSslVerification && "https".equals(url.getProtocol())) {
                relaxCertificateVerification((HttpsURLConnection) conn);
            }

            // Example: 30 becomes 30000 ms for both connect and read; a negative value makes
            // setConnectTimeout throw IllegalArgumentException, which this catch does not handle.
            if (timeout != 0) {
                conn.setConnectTimeout(timeout * 1000);
                conn.setReadTimeout(timeout * 1000);
            }

            return conn;
        } catch (IOException e) {
            // The address goes through CommonUtils.getDump before logging, and the IOException
            // appears only in the log.
            LOG.error("Can not connect to {}", CommonUtils.getDump(fullAddress), e);
            throw new DicomWebPluginConnectionWrapperException("Failure connecting to server");
        }
    }

    /**
     * Accept all certificates without validation
     * @param connection connection to setup
     */
    private static void relaxCertificateVerification(HttpsURLConnection connection) {
        // Verifier and socket factory are set on this one connection, not as process-wide
        // defaults.
        try {
            // fake hostname verifier
            HostnameVerifier allHostsValid = new CustomHostnameVerifier();

            connection.setHostnameVerifier(allHostsValid);

            // The empty check methods reject no certificate chain, and no issuers are listed.
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};

            // for uses of self-signed certificates
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // The hostname verifier was already set before this failure, so hostnames stay
            // unchecked while certificates keep default validation.
            LOG.warn("Unable to configure acceptance of self-signed SSL certificates", e);
        }
    }

    /**
     * Trusts all hostnames
     */
    static class CustomHostnameVerifier implements HostnameVerifier {

        /**
         * Returns true for every hostname, whatever the session holds.
         */
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }

    /**
     * Thrown when failing to connect to the endpoint.
     */
    static final class DicomWebPluginConnectionWrapperException extends DicomWebPluginException {
        /**
         * The private constructor means only ConnectionWrapper creates this exception.
         */
        private DicomWebPluginConnectionWrapperException(String message) {
            super(message);
        }
    }
}
