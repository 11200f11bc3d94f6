/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.sql.remote;

import com.caigen.msg.ConnectInfo;
import com.caigen.msg.UserLogon;
import com.caigen.msg.remote.SocketBase;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * HXTT's socket transport (not rebuilt, see SocketBase).
 */
public class RemoteConnectionFactory {

    public RemoteConnectionFactory(SocketBase socket) {
    }

    public static RemoteSocketConnection openConnection(RemoteConnectionFactory factory, ConnectInfo info, UserLogon logon)
            throws SQLException {
        throw new SQLFeatureNotSupportedException("The HXTT socket transport is not available: use jdbc:remote:rmi://");
    }
}
