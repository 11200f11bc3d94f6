/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.msg;

public final class ArgParser {

    /** The transports of a remote URL; 3 is RMI. */
    public static final String[] protocolNames = {"tcp", "udp", "http", "rmi"};

    private ArgParser() {
    }

    /** The server type of the socket transport, by name ("tcp" when unset). */
    public static int parseServerType(String name) {
        for (int i = 0; i < protocolNames.length; i++) {
            if (protocolNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }
}
