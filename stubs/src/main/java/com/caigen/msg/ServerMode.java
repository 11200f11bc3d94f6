/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.caigen.msg;

/**
 * How the admin tool runs its server manager: 0 local, 1 TCPSERVER, 2 TCPCLIENT, 3 RMISERVER (a fixed RMI port).
 */
public final class ServerMode {

    private static final String[] MODES = {"LOCAL", "TCPSERVER", "TCPCLIENT", "RMISERVER"};

    private ServerMode() {
    }

    public static int parseMode(String name) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }
}
