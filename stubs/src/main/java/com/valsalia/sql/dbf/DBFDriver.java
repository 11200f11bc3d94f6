/*
 * Stand-in for HXTT's DBF engine (com.valsalia.sql.dbf.DBFDriver, commercial, not to be had): a JDBC driver for
 * jdbc:dbf:<folder> that reads the folder's .dbf files (javadbf) into an in-memory H2 database and hands out H2
 * connections to it, reloading a table when its file changes. Read only, as its caller (the conquest plugin) needs.
 */
package com.valsalia.sql.dbf;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.valsalia.sql.HxttDriver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class DBFDriver extends HxttDriver {

    private static final String PREFIX = "jdbc:dbf:";
    /** Per .dbf file, the modification time of the copy loaded. */
    private static final Map<Path, Long> LOADED = new ConcurrentHashMap<>();

    static {
        HxttDriver.register(new DBFDriver());
    }

    public DBFDriver() {
        super(1);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Path folder = Path.of(url.substring(PREFIX.length())).toAbsolutePath().normalize();
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:dbf" + Integer.toHexString(folder.hashCode())
                + ";DB_CLOSE_DELAY=-1");
        synchronized (LOADED) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : files.filter(f -> f.getFileName().toString().toLowerCase().endsWith(".dbf")).toList()) {
                    long modified = Files.getLastModifiedTime(file).toMillis();
                    if (!Long.valueOf(modified).equals(LOADED.get(file))) {
                        load(connection, file);
                        LOADED.put(file, modified);
                    }
                }
            } catch (IOException e) {
                connection.close();
                throw new SQLException("Cannot read the DBF files of " + folder, e);
            }
        }
        return connection;
    }

    private static void load(Connection connection, Path file) throws IOException, SQLException {
        String table = file.getFileName().toString().replaceFirst("(?i)\\.dbf$", "");
        try (InputStream in = Files.newInputStream(file); DBFReader reader = new DBFReader(in);
             Statement statement = connection.createStatement()) {
            List<String> columns = new ArrayList<>();
            for (int i = 0; i < reader.getFieldCount(); i++) {
                columns.add(reader.getField(i).getName() + " " + sqlType(reader.getField(i)));
            }
            statement.execute("DROP TABLE IF EXISTS " + table);
            statement.execute("CREATE TABLE " + table + " (" + String.join(", ", columns) + ")");
            String marks = String.join(", ", java.util.Collections.nCopies(columns.size(), "?"));
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
                for (Object[] row = reader.nextRecord(); row != null; row = reader.nextRecord()) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i] instanceof String ? ((String) row[i]).trim() : row[i]);
                    }
                    insert.executeUpdate();
                }
            }
        }
    }

    private static String sqlType(DBFField field) {
        DBFDataType type = field.getType();
        if (type == DBFDataType.NUMERIC || type == DBFDataType.FLOATING_POINT) {
            return "DECIMAL(" + field.getLength() + "," + field.getDecimalCount() + ")";
        } else if (type == DBFDataType.DATE) {
            return "DATE";
        } else if (type == DBFDataType.LOGICAL) {
            return "BOOLEAN";
        }
        return "VARCHAR(" + Math.max(field.getLength(), 1) + ")";
    }
}
