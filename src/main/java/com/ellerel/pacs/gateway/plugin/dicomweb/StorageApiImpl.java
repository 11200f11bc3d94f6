/*
 * Uploads DICOM streams to a DICOMweb server, building a fresh Stow for each call. On every store,
 * the plugin configuration is patched with the call's extra parameters. A send URL is then chosen
 * from exactly one of two URL options and an authentication is built. Both go into a
 * RequestBuilder, which Stow posts through. Nothing is kept between calls except the shared plugin
 * configuration.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.InputStream;

public class StorageApiImpl implements StorageAPI {

    private final PluginConfiguration pluginConfiguration;

    public StorageApiImpl(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    /**
     * Uploads a DICOM file to a remote DICOMWeb server. Required SOP Classes and Transfer Syntaxes need to be supported
     * by the server. Unless overridden by uploadUrl configuration option, an STOW-RS request template will be used like
     * https://{stowRsUrl}/{...}/studies/{study} for uploading.
     */
    @Override
    public void store(InputStream dicomInputStream, ExtraParameters extraParameters) {
        getStow(extraParameters).store(dicomInputStream);
    }

    /**
     * Overload with no extra parameters; the null is passed on to patchWith through getStow.
     */
    public void store(InputStream dicomInputStream) {
        store(dicomInputStream, null);
    }

    /**
     * Most authentication settings are read from the unpatched plugin configuration, and only the
     * Google Cloud config file path comes from the patched config. The authentication gets its own
     * ConnectionWrapper, separate from the one the upload request uses.
     */
    Authentication getAuthentication(PatchedConfiguration config) {
        return new AuthenticationBuilder(pluginConfiguration.getId(), new ConnectionWrapper(
            Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()),
            pluginConfiguration.getTimeout()))
            .withCredentials(pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
            .withForm(pluginConfiguration.getLoginUrl(), pluginConfiguration.getLoginCookie(),
                Boolean.TRUE.equals(pluginConfiguration.getLoginWithGET()))
            .withOAuth(pluginConfiguration.getClientId(),
                pluginConfiguration.getClientSecret())
            .withAzure(pluginConfiguration.getAzureAuthUrl())
            .withGoogleCloud(config.getValue("googleCloudConfigFile"))
            .withType(pluginConfiguration.getAuthType()).build();
    }

    UrlWithAction getSendUrl(PatchedConfiguration config) {
        // Emptiness is tested on the unpatched configuration, while the URL itself is read from
        // the patched config in the branches below.
        final boolean specificSetting = !CommonUtils.isEmpty(pluginConfiguration.getStowRsUrl());
        final boolean universalSetting = !CommonUtils.isEmpty(pluginConfiguration.getUploadUrl());

        // Both set, or both empty, is rejected. For example, stowRsUrl set and uploadUrl empty
        // gives true and false, which picks the stowRsUrl branch.
        if (specificSetting == universalSetting) {
            throw new DicomWebPluginException(
                "Storage " + CommonUtils.getDump(pluginConfiguration.getId()) + ": "
                    + "please configure only one of: " + "stowRsUrl = " + CommonUtils.getDump(
                    pluginConfiguration.getStowRsUrl()) + ", " + "uploadUrl = " + CommonUtils.getDump(
                    pluginConfiguration.getUploadUrl()));
        } else if (universalSetting) {
            // uploadUrl is paired with an empty action, while stowRsUrl is paired with the
            // Stow.ACTION template.
            return new UrlWithAction(config.getValue("uploadUrl"), "");
        } else {
            return new UrlWithAction(config.getValue("stowRsUrl"), Stow.ACTION);
        }
    }

    Stow getStow(ExtraParameters extra) {
        // Patching once lets URL selection and authentication see the same per-call values; a new
        // connection, request builder and Stow are created on every store.
        final PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
        final ConnectionWrapper cw = new ConnectionWrapper(
            Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()),
            pluginConfiguration.getTimeout());
        final RequestBuilder rb = new RequestBuilder(getSendUrl(patched), getAuthentication(patched), cw)
            .withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getSendAcceptHeader()))
            .withCustomHeader(pluginConfiguration.getSendCustomHeader())
            .withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
            .withTrackUnexpectedEofByteWise(null)
            .withBadUtf8Filter(false);
        return new Stow(rb, pluginConfiguration);
    }
}
