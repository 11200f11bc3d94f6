/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.msg;

import java.util.Properties;

/**
 * A remote URL taken apart: {@code url} as given, the server's host and port, the database path on it, the transport
 * ({@link ArgParser#protocolNames}) and the connection properties.
 */
public class ConnectInfo {
    public String url;
    public String host;
    public String port;
    public String databasePath;
    public int protocolType;
    public Properties properties;
}
