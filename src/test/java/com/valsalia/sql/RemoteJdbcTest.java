package com.valsalia.sql;

import com.ellerel.pacs.gateway.plugin.TestDatabases;
import com.valsalia.sql.admin.HxttDaemon;
import com.valsalia.sql.remote.RemoteDriverStub;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The RMI service that HxttDaemon starts, serving a PostgreSQL database (TestDatabases), and the remote driver,
 * data source and row set reaching it.
 */
class RemoteJdbcTest {

    @TempDir
    static Path dir;
    static int port;
    static String url;
    static HxttDaemon daemon = new HxttDaemon();

    @BeforeAll
    static void startService() throws Exception {
        String database = TestDatabases.postgres("valsalia_test");
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path config = Files.writeString(dir.resolve("hxtt-server.properties"), "rmi.port=" + port + "\n"
                + "archive.url=" + database + "\narchive.autoRun=true\n");
        System.setProperty("hxtt.config", config.toString());
        daemon.init(null);
        daemon.start();
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        url = "jdbc:remote:rmi://127.0.0.1:" + port + "/archive?hxtt.jdbc.subprotocol=postgresql";
        try (Connection connection = remote()) {
            connection.createStatement().executeUpdate("CREATE TABLE patient (id integer PRIMARY KEY, name varchar(64))");
        }
    }

    @AfterAll
    static void stopService() throws Exception {
        daemon.stop();
        daemon.destroy();
    }

    static Connection remote() throws SQLException {
        return DriverManager.getConnection(url, TestDatabases.USER, TestDatabases.PASSWORD);
    }

    static List<String> names(ResultSet rows) throws SQLException {
        List<String> names = new ArrayList<>();
        while (rows.next()) {
            names.add(rows.getInt(1) + ":" + rows.getString("name"));
        }
        return names;
    }

    @Test
    void statementsThroughTheRemoteDriver() throws Exception {
        try (Connection connection = remote(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO patient VALUES (1, 'Ann'), (2, 'Bob')");
            assertEquals(1, statement.executeUpdate("UPDATE patient SET name = 'Bobby' WHERE id = 2"));
            assertEquals(List.of("1:Ann", "2:Bobby"), names(statement.executeQuery("SELECT id, name FROM patient WHERE id <= 2 ORDER BY id")));
        }
    }

    @Test
    void preparedStatementWithParameters() throws Exception {
        try (Connection connection = remote()) {
            PreparedStatement insert = connection.prepareStatement("INSERT INTO patient VALUES (?, ?)");
            insert.setInt(1, 10);
            insert.setString(2, "Cid");
            assertEquals(1, insert.executeUpdate());
            PreparedStatement select = connection.prepareStatement("SELECT id, name FROM patient WHERE id = ? AND name LIKE ?");
            select.setInt(1, 10);
            select.setString(2, "C%");
            assertEquals(List.of("10:Cid"), names(select.executeQuery()));
            connection.createStatement().executeUpdate("CREATE TABLE scan (id integer, image bytea)");
            PreparedStatement stream = connection.prepareStatement("INSERT INTO scan VALUES (1, ?)");
            stream.setBinaryStream(1, new ByteArrayInputStream(new byte[] {1, 2, (byte) 0xFF, 4}), 3);
            assertEquals(1, stream.executeUpdate());
            ResultSet scan = connection.createStatement().executeQuery("SELECT image FROM scan");
            assertTrue(scan.next());
            assertArrayEquals(new byte[] {1, 2, (byte) 0xFF}, scan.getBytes(1));
            assertArrayEquals(new byte[] {1, 2, (byte) 0xFF}, scan.getBinaryStream(1).readAllBytes());
        }
    }

    @Test
    void metadataOfTablesAndColumns() throws Exception {
        try (Connection connection = remote()) {
            DatabaseMetaData metaData = connection.getMetaData();
            assertEquals("PostgreSQL", metaData.getDatabaseProductName());
            ResultSet tables = metaData.getTables(null, "public", "patient", null);
            assertTrue(tables.next());
            assertEquals("patient", tables.getString("TABLE_NAME"));
            List<String> columns = new ArrayList<>();
            ResultSet columnRows = metaData.getColumns(null, "public", "patient", null);
            while (columnRows.next()) {
                columns.add(columnRows.getString("COLUMN_NAME"));
            }
            assertEquals(List.of("id", "name"), columns);
            ResultSet schemas = metaData.getSchemas(null, "pub%");
            assertTrue(schemas.next());
            assertEquals("public", schemas.getString("TABLE_SCHEM"));
            ResultSet functions = metaData.getFunctions(null, "pg_catalog", "abs");
            assertTrue(functions.next());
            assertEquals("abs", functions.getString("FUNCTION_NAME"));
            assertEquals("name", connection.createStatement().executeQuery("SELECT id, name FROM patient").getMetaData().getColumnName(2));
        }
    }

    @Test
    void dataSourceAndRowSetOverTheSameUrl() throws Exception {
        HxttDataSource dataSource = new HxttDataSource();
        dataSource.setUrl(url);
        dataSource.setUser("nobody");
        try (Connection connection = dataSource.getConnection(TestDatabases.USER, TestDatabases.PASSWORD)) {
            connection.createStatement().executeUpdate("INSERT INTO patient VALUES (20, 'Dee')");
        }
        HxttRowSet rowSet = new HxttRowSet();
        rowSet.setUrl(url);
        rowSet.setUsername(TestDatabases.USER);
        rowSet.setPassword(TestDatabases.PASSWORD);
        rowSet.setCommand("SELECT id, name FROM patient WHERE id = ?");
        rowSet.setInt(1, 20);
        List<String> events = new ArrayList<>();
        rowSet.addRowSetListener(new RowSetListener() {
            public void rowSetChanged(RowSetEvent event) {
                events.add("executed");
            }

            public void rowChanged(RowSetEvent event) {
                events.add("row");
            }

            public void cursorMoved(RowSetEvent event) {
                events.add("moved");
            }
        });
        rowSet.execute();
        assertTrue(rowSet.next());
        assertEquals("Dee", rowSet.getString("name"));
        assertEquals(List.of("executed", "moved"), events);
        rowSet.setCommand("SELECT name, id FROM patient WHERE id = ?");
        rowSet.setInt(1, 20);
        rowSet.execute();
        assertTrue(rowSet.next());
        assertEquals("Dee", rowSet.getString(1));
        rowSet.close();
    }

    @Test
    void subprotocolIsRequired() throws Exception {
        SQLException notFound = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:remote:rmi://127.0.0.1:" + port + "/archive", new Properties()));
        assertTrue(notFound.getMessage().contains("Failed to find remote database"), notFound.getMessage());
        RemoteDriverStub server = (RemoteDriverStub) LocateRegistry.getRegistry("127.0.0.1", port).lookup("postgresqlrmi/archive");
        RemoteException refused = assertThrows(RemoteException.class, () -> server.connect(url, new Properties()));
        assertTrue(refused.getMessage().contains("No suitable remote access driver"), refused.getMessage());
        assertTrue(server.acceptsURL("jdbc:postgresql://127.0.0.1/archive"));
    }
}
