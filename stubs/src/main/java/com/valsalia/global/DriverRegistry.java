/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.global;

import com.caigen.msg.ParsedUrl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JDBC drivers the HXTT classes know: subprotocol, description, driver class.
 */
public final class DriverRegistry {

    public static final String[][] drivers = {
            {"remote", "Remote database over RMI", "com.valsalia.sql.remote.RemoteDriver"},
            {"dbf", "DBF files", "com.valsalia.sql.dbf.DBFDriver"},
            {"postgresql", "PostgreSQL", "org.postgresql.Driver"},
            {"mysql", "MySQL and MariaDB", "com.mysql.cj.jdbc.Driver"}};

    private static final Pattern URL = Pattern.compile("jdbc:(\\w+):(?:\\w+:)?//([^:/?]+)(?::(\\d+))?/([^?;]*).*");

    private DriverRegistry() {
    }

    /** A {@code jdbc:<subprotocol>:[<transport>:]//host[:port]/database} URL of a known driver, or null. */
    public static ParsedUrl parseUrl(String url) {
        Matcher matcher = URL.matcher(url);
        if (!matcher.matches()) {
            return null;
        }
        for (int i = 0; i < drivers.length; i++) {
            if (drivers[i][0].equalsIgnoreCase(matcher.group(1))) {
                ParsedUrl parsed = new ParsedUrl();
                parsed.driverIndex = i;
                parsed.host = matcher.group(2);
                parsed.port = matcher.group(3);
                parsed.database = matcher.group(4);
                return parsed;
            }
        }
        return null;
    }
}
