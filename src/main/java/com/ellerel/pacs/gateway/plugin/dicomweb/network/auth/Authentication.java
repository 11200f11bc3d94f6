package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth;

import java.net.HttpURLConnection;

/**
 * Interface to authenticate http/s URLConnection object.
 *
 */
public interface Authentication {

    /**
     * Invoke this method to add authentication information to the request.
     * 
     * @param conn - http/s URLConnection
     */
    void authenticate(HttpURLConnection conn);
}
