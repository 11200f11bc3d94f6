/*
 * Immutable pair of a base URL and the action template used with it.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

public final class UrlWithAction {
    public final String url;
    public final String action;

    public UrlWithAction(String url, String action) {
        this.url = url;
        this.action = action;
    }
}
