/*
 * Unchecked exception thrown here to reject invalid plugin configuration, with an optional wrapped
 * cause.
 */
package com.ellerel.pacs.gateway.plugin.qr;

public class QRPluginException extends RuntimeException {

    public QRPluginException(String msg) {
        super(msg);
    }

    public QRPluginException(String msg, Throwable e) {
        super(msg, e);
    }
}
