/*
 * Drives the admin window against a remote JDBC server set up through a temporary properties file.
 * It picks a free RMI port and writes a config holding one embedded URL. It then uses the window
 * to add a second config, start it, query through the remote driver, stop it and delete it,
 * checking the file or the connection after each step. Swing work runs on the event thread through
 * invokeAndWait, and the window is disposed even when an assertion fails.
 */
package com.valsalia.sql.admin;

import com.caigen.msg.UrlConfig;
import com.ellerel.pacs.gateway.plugin.TestDatabases;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The admin window (on the X display of DISPLAY, Xvfb in CI) and what its buttons do to the URL configs and servers.
 */
class AdminTest {

    @TempDir
    Path dir;

    @Test
    void buttonsAddStartStopAndDeleteAConfig() throws Exception {
        String database = TestDatabases.postgres("valsalia_admin");
        int port;
        // Binding port 0 yields a free port; the socket closes right away so the server can bind
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path config = Files.writeString(dir.resolve("hxtt-server.properties"), "rmi.port=" + port + "\n"
                + "inside.url=" + database + "\ninside.embedded=true\n");
        // Points the admin window and the remote driver at the file just written.
        System.setProperty("hxtt.config", config.toString());
        // Loads the driver class so that DriverManager can resolve the jdbc:remote URL below.
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        String url = "jdbc:remote:rmi://127.0.0.1:" + port + "/archive?hxtt.jdbc.subprotocol=postgresql";

        Admin admin = new Admin();
        try {
            SwingUtilities.invokeAndWait(() -> admin.getConfigList().setSelectedValue("inside", false));
            // With the embedded "inside" config selected, the start button stays disabled.
            assertFalse(admin.getStartButton().isEnabled());

            // addConfig returns null on success and writes archive.url into the config file.
            assertNull(admin.addConfig("archive", database, false, false, "", false));
            assertTrue(Files.readString(config).contains("archive.url"));
            UrlConfig archive = admin.getSelectedConfig();
            assertEquals("archive", archive.getUrlName());
            // The start button toggles: this click starts the archive server so a remote query
            // succeeds, and the second click stops it so connecting fails.
            SwingUtilities.invokeAndWait(() -> admin.getStartButton().doClick());
            assertTrue(archive.isRunning());
            try (Connection connection = DriverManager.getConnection(url, TestDatabases.USER, TestDatabases.PASSWORD)) {
                assertTrue(connection.createStatement().executeQuery("SELECT 1").next());
            }

            SwingUtilities.invokeAndWait(() -> admin.getStartButton().doClick());
            assertFalse(archive.isRunning());
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, TestDatabases.USER, TestDatabases.PASSWORD));
            SwingUtilities.invokeAndWait(admin::deleteSelected);
            assertFalse(Files.readString(config).contains("archive.url"));
        } finally {
            SwingUtilities.invokeAndWait(admin::dispose);
        }
    }
}
