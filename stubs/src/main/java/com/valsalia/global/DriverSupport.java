/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.global;

import com.caigen.global.ErrorFactory;
import com.caigen.msg.ArgParser;
import com.caigen.msg.ConnectInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remote URLs, {@code jdbc:remote:<transport>://host:port/<database>[?name=value&...]}: the client takes them apart; the
 * server opens the database a started URL config serves under that name.
 */
public final class DriverSupport {

    private static final Pattern REMOTE_URL = Pattern.compile("jdbc:(\\w+):(\\w+)://([^:/?]+):(\\d+)/([^?]*)(?:\\?(.*))?");
    private static final Map<String, String> SERVED = new ConcurrentHashMap<>();

    private DriverSupport() {
    }

    public static int subprotocolIndex(String subprotocol) {
        for (int i = 0; i < DriverRegistry.drivers.length; i++) {
            if (DriverRegistry.drivers[i][0].equalsIgnoreCase(subprotocol)) {
                return i;
            }
        }
        return -1;
    }

    public static ConnectInfo parseConnectInfo(int driverType, String url, Properties properties) throws SQLException {
        Matcher matcher = REMOTE_URL.matcher(url);
        if (!matcher.matches() || !matcher.group(1).equals(DriverRegistry.drivers[driverType][0])) {
            throw ErrorFactory.createException("Not a remote URL: " + url, 0x8000);
        }
        ConnectInfo info = new ConnectInfo();
        info.url = url;
        info.protocolType = ArgParser.parseServerType(matcher.group(2));
        info.host = matcher.group(3);
        info.port = matcher.group(4);
        info.databasePath = matcher.group(5);
        info.properties = new Properties();
        info.properties.putAll(properties);
        if (matcher.group(6) != null) {
            for (String pair : matcher.group(6).split("&")) {
                String[] nameValue = pair.split("=", 2);
                info.properties.setProperty(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
        }
        return info;
    }

    /** Server side: the database that the URL config serving the remote URL's database name opens. */
    public static Connection getConnection(int subprotocolIndex, String url, Properties properties) throws SQLException {
        ConnectInfo info = parseConnectInfo(0, url, properties);
        String jdbcUrl = SERVED.get(info.databasePath.toLowerCase());
        if (jdbcUrl == null || subprotocolIndex != subprotocolIndex(jdbcUrl.split(":")[1])) {
            throw ErrorFactory.createException("No database is served as " + info.databasePath + " for "
                    + properties.getProperty("hxtt.jdbc.subprotocol"), 0x8000);
        }
        try {
            // the served database's driver, loaded as HxttDataSource does
            Class.forName(DriverRegistry.drivers[subprotocolIndex][2]);
        } catch (ClassNotFoundException e) {
            throw ErrorFactory.createException("No driver for " + jdbcUrl + ": " + e.getMessage(), 0x8000);
        }
        return DriverManager.getConnection(jdbcUrl, info.properties);
    }

    /** A started URL config serves its database under its name. */
    public static void serve(String name, String jdbcUrl) {
        SERVED.put(name.toLowerCase(), jdbcUrl);
    }

    public static void withdraw(String name) {
        SERVED.remove(name.toLowerCase());
    }
}
