/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.msg.remote;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * HXTT's own socket transport. It is not rebuilt: remote URLs work over RMI ({@code jdbc:remote:rmi://...}).
 */
public class SocketBase {

    public static SocketBase create(Object owner, int serverType, String host, String port, String socketClass,
                                    int timeoutMs, Object logon) throws SQLException {
        throw new SQLFeatureNotSupportedException("The HXTT socket transport is not available: use jdbc:remote:rmi://");
    }
}
