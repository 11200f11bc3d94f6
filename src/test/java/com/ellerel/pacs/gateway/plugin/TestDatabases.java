package com.ellerel.pacs.gateway.plugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Makes a new database on the PostgreSQL (POSTGRES_URL, default jdbc:postgresql://127.0.0.1:5432/, user postgres)
 * or MariaDB (MARIADB_URL, default jdbc:mysql://127.0.0.1:3306/, user root) server each run, loads the stand-in
 * schema scripts into it, and gives the plugins the account {@link #USER} / {@link #PASSWORD} on it.
 */
public final class TestDatabases {

    public static final String USER = "gateway";
    public static final String PASSWORD = "gateway-pw";
    static final String POSTGRES = System.getenv().getOrDefault("POSTGRES_URL", "jdbc:postgresql://127.0.0.1:5432/");
    static final String MARIADB = System.getenv().getOrDefault("MARIADB_URL", "jdbc:mysql://127.0.0.1:3306/");

    private TestDatabases() {
    }

    /** A new PostgreSQL database with the scripts loaded; its URL takes dates as text, as the plugins send them. */
    public static String postgres(String database, String... scripts) throws Exception {
        // Runs as postgres with an empty password. The database is dropped first, so each run
        // starts empty. The role is created only when missing, since CREATE ROLE has no IF NOT
        // EXISTS.
        execute(POSTGRES + "postgres", "postgres", "", "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database,
                "DO $$BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '" + USER + "') THEN CREATE ROLE " + USER
                        + " LOGIN PASSWORD '" + PASSWORD + "'; END IF; END$$",
                "ALTER DATABASE " + database + " OWNER TO " + USER);
        // stringtype=unspecified makes the driver send string parameters untyped, so the server
        // can read a date given as text.
        String url = POSTGRES + database + "?stringtype=unspecified";
        for (String script : scripts) {
            // Scripts are split at a semicolon that ends a line. A statement must not have such a
            // semicolon inside a literal or body.
            execute(url, USER, PASSWORD, Files.readString(Path.of(script)).split(";\\s*\\n"));
        }
        return url;
    }

    /** A new MariaDB database with the scripts loaded. */
    public static String mariadb(String database, String... scripts) throws Exception {
        // Runs as root with an empty password. The account is made for both any host and
        // localhost, with grants on this database only.
        execute(MARIADB, "root", "", "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database,
                "CREATE USER IF NOT EXISTS '" + USER + "'@'%' IDENTIFIED BY '" + PASSWORD + "'",
                "CREATE USER IF NOT EXISTS '" + USER + "'@'localhost' IDENTIFIED BY '" + PASSWORD + "'",
                "GRANT ALL ON " + database + ".* TO '" + USER + "'@'%'",
                "GRANT ALL ON " + database + ".* TO '" + USER + "'@'localhost'");
        String url = mariadbUrl(database);
        for (String script : scripts) {
            execute(url, USER, PASSWORD, Files.readString(Path.of(script)).split(";\\s*\\n"));
        }
        return url;
    }

    public static String mariadbUrl(String database) {
        return MARIADB + database;
    }

    public static void execute(String url, String user, String password, String... statements) throws Exception {
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                // Only whole lines starting with -- are removed. A piece left empty after that,
                // such as the text after the last semicolon, is skipped.
                String withoutComments = sql.replaceAll("(?m)^--.*$", "").trim();
                if (!withoutComments.isEmpty()) {
                    statement.execute(withoutComments);
                }
            }
        }
    }
}
