/*
 * Chooses and creates the Authentication for one plugin instance from optional settings that
 * chained with* calls collect before build(). build() checks the Google Cloud config file first,
 * and that setting wins over every other one. Otherwise the login form URL and the Azure URL pick
 * the scheme, and when neither is set, username and password decide between basic and no
 * authentication. Google Cloud and Azure instances come from factories that cache them per config
 * file or per storage id, while basic, form and no authentication are created anew on each call.
 * Invalid combinations are logged and raised as DicomWebPluginException.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import static com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource.isGoogleCloudConfigured;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AzureAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.BasicAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.FormAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.GoogleCloudAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.NoAuthentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs an implementation of {@link Authentication} based on authentication-related parameters.
 */
public final class AuthenticationBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationBuilder.class);

    /**
     * Identifier of the plugin instance; it appears in every log line and error message and is the
     * cache key for Azure authentication.
     */
    private final String storage;
    /**
     * Handed to form and Azure authentication so they can open their own login or token
     * connections.
     */
    private final ConnectionWrapper wrapper;

    private String username;
    private String password;
    private String formUrl;
    private String azureUrl;
    /**
     * Read only when form authentication is built: true puts the login parameters in the URL,
     * false sends them in a POST body.
     */
    private boolean useHttpGet;
    private String cookieName;
    private String googleCloudConfigFile;

    public AuthenticationBuilder(String storage, ConnectionWrapper wrapper) {
        this.storage = storage;
        this.wrapper = wrapper;
    }

    public AuthenticationBuilder withCredentials(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    public AuthenticationBuilder withForm(String url, String cookieName, boolean useHttpGet) {
        this.formUrl = url;
        this.cookieName = cookieName;
        this.useHttpGet = useHttpGet;
        return this;
    }

    public AuthenticationBuilder withAzure(String url) {
        this.azureUrl = url;
        return this;
    }

    public AuthenticationBuilder withGoogleCloud(String configFile) {
        this.googleCloudConfigFile = configFile;
        return this;
    }

    /**
     * The setters only store values, so this can run more than once and always uses the latest
     * values set before the call.
     */
    public Authentication build() {
        if (isGoogleCloudConfigured(googleCloudConfigFile)) {
            LOG.info("Selected Google Cloud authentication for plugin instance {}", getDump(storage));
            return GoogleCloudAuthentication.GoogleCloudAuthenticationFactory.getInstance(googleCloudConfigFile);
        } else {
            return nonGoogleAuthentication();
        }
    }

    private Authentication nonGoogleAuthentication() {
        // Emptiness is judged by isEmpty; a blank username or a blank password counts as missing.
        final boolean someCredentialsMissing = isEmpty(username) || isEmpty(password);

        // Decision table: no form URL and no Azure URL gives basic or no authentication, only an
        // Azure URL gives Azure, only a form URL gives form, and both set is a configuration
        // error.
        if (isEmpty(formUrl)) {
            if (isEmpty(azureUrl)) {
                return basicOrNoAuthentication(someCredentialsMissing);
            } else {
                return azureAuthentication(someCredentialsMissing);
            }
        } else if (isEmpty(azureUrl)) {
            return formAuthentication(someCredentialsMissing);
        } else {
            LOG.error("Incorrect plugin configuration {}: loginUrl={}, azureAuthUrl={}",
                getDump(storage), getDump(formUrl), getDump(azureUrl));
            throw new DicomWebPluginException("Both loginUrl and azureAuthUrl are not empty, in plugin instance "
                + getDump(storage));
        }
    }

    /**
     * Missing credentials are not an error here: for example, a username with an empty password
     * falls back to no authentication without any warning.
     */
    private Authentication basicOrNoAuthentication(boolean someCredentialsMissing) {
        if (someCredentialsMissing) {
            LOG.info("Selected no authentication for plugin instance {}", getDump(storage));
            return new NoAuthentication();
        } else {
            LOG.info("Selected HTTP Basic Authentication for plugin instance {}", getDump(storage));
            return new BasicAuthentication(username, password);
        }
    }

    private Authentication formAuthentication(boolean someCredentialsMissing) {
        if (someCredentialsMissing) {
            // For the password, only whether it is empty is logged, never its value.
            LOG.error("Incorrect plugin configuration {}: loginUrl={}, username={}, pass={}",
                getDump(storage), getDump(formUrl), getDump(username), isEmpty(password));
            throw new DicomWebPluginException(
                "Not empty loginUrl=" + getDump(formUrl) + " also requires not empty 'username' and 'password', in plugin instance "
                    + getDump(storage));
        } else {
            LOG.info("Selected custom form authentication for plugin instance {}", getDump(storage));
            return new FormAuthentication(formUrl, useHttpGet, cookieName, username, password, wrapper);
        }
    }

    private Authentication azureAuthentication(boolean someCredentialsMissing) {
        if (someCredentialsMissing) {
            LOG.error("Incorrect plugin configuration {}: azureAuthUrl={}, username={}, pass={}",
                getDump(storage), getDump(azureUrl), getDump(username), isEmpty(password));
            throw new DicomWebPluginException("Not empty azureAuthUrl=" + getDump(azureUrl)
                + " also requires not empty 'username' and 'password', in plugin instance " + getDump(storage));
        } else {
            LOG.info("Selected Azure authentication for plugin instance {}", getDump(storage));
            // If an instance already exists for this storage id, that instance is returned even
            // when the URL or credentials passed now differ.
            return AzureAuthentication.AzureAuthenticationFactory.getInstance(storage, azureUrl, username, password, wrapper);
        }
    }
}
