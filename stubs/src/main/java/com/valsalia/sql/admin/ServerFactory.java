/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.sql.admin;

import com.caigen.msg.server.MessageServer;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Makes the admin tool's server manager. The TCPSERVER/TCPCLIENT remote-control modes belong to HXTT's message
 * server machinery, which is not rebuilt.
 */
final class ServerFactory {

    private ServerFactory() {
    }

    static MessageServer create(int mode, String host, String port, String autoLoginReg, String socketClass,
                                String configFile, ConfigSource source) throws SQLException {
        if (mode == 1 || mode == 2) {
            throw new SQLFeatureNotSupportedException("The remote-control modes are not available");
        }
        try {
            return new MessageServer(configFile == null ? source.getDefaultFile() : Path.of(configFile));
        } catch (IOException e) {
            throw new SQLException("Cannot read the URL configs", e);
        }
    }
}
