package com.valsalia.sql.admin;

import com.caigen.msg.server.MessageServer;

import java.nio.file.Path;

/**
 * The headless RMI service that HxttDaemon runs: the server manager over the URL configs of the file named by the
 * {@code hxtt.config} system property (default {@code hxtt-server.properties}), serving its auto-run configs.
 */
public class HxttService
{
    static HxttService instance;

    private MessageServer server;

    public void start() throws Exception
    {
        server = new MessageServer(Path.of(System.getProperty("hxtt.config", "hxtt-server.properties")));
        server.start();
    }

    public void stop()
    {
        // Calling stop before start, or after destroy, does nothing.
        if (server != null)
        {
            server.shutdown();
        }
    }

    /**
     * This only drops the reference and does not shut the server down, so call stop first.
     */
    public void destroy()
    {
        server = null;
    }
}
