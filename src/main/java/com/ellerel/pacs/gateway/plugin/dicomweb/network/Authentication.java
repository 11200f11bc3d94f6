package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import java.net.HttpURLConnection;

/**
 * Each implementation covers one scheme; AuthenticationBuilder.build returns exactly one per
 * configuration.
 */
public interface Authentication {

    /**
     * Configures an already opened connection to authenticate its results.
     * <p>
     * This may use cached credentials. In that case these credentials may be refetched as a side effect of this call.
     *
     * @param connection an already open HTTP connection
     */
    void authenticate(HttpURLConnection connection);
}
