/*
 * Stand-in for HXTT's server manager (renamed com.caigen, not to be had), written from its callers in com/valsalia:
 * the URL configs and the RMI server each started config runs.
 */
package com.caigen.msg.server;

import com.caigen.msg.UrlConfig;
import com.valsalia.global.DriverSupport;
import com.valsalia.sql.server.HxttDriverServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the URL configs of a config file ({@code rmi.port}, and per config {@code <name>.url}, {@code .autoRun},
 * {@code .logServerMessage}, {@code .logTo}, {@code .embedded}) and runs an RMI registry on 127.0.0.1 in which each
 * started config's HxttDriverServer is bound.
 */
public class MessageServer {

    private static final Logger LOG = LoggerFactory.getLogger(MessageServer.class);

    protected final Path configFile;
    protected final Map<String, UrlConfig> configs = new LinkedHashMap<>();
    private final Map<String, HxttDriverServer> servers = new LinkedHashMap<>();
    private final List<ServerListener> listeners = new CopyOnWriteArrayList<>();
    private int port;
    private Registry registry;

    public MessageServer(Path configFile) throws IOException {
        this.configFile = configFile;
        Properties properties = new Properties();
        if (Files.exists(configFile)) {
            try (Reader reader = Files.newBufferedReader(configFile)) {
                properties.load(reader);
            }
        }
        port = Integer.parseInt(properties.getProperty("rmi.port", "1099"));
        for (String key : properties.stringPropertyNames()) {
            if (key.endsWith(".url")) {
                String name = key.substring(0, key.length() - ".url".length());
                configs.put(name, new UrlConfig(name, properties.getProperty(key),
                        Boolean.parseBoolean(properties.getProperty(name + ".autoRun")),
                        Boolean.parseBoolean(properties.getProperty(name + ".logServerMessage")),
                        properties.getProperty(name + ".logTo", ""),
                        Boolean.parseBoolean(properties.getProperty(name + ".embedded"))));
            }
        }
    }

    /** Starts the manager unless it runs already. */
    public static void startIfNeeded(MessageServer server) {
        if (!server.isReady()) {
            try {
                server.start();
            } catch (RemoteException e) {
                throw new IllegalStateException("Cannot start the RMI registry: " + e.getMessage(), e);
            }
        }
    }

    /** The admin window of this manager: closing it stops the servers. */
    public void registerFrame(JFrame frame) {
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                shutdown();
            }
        });
    }

    public void addListener(ServerListener listener) {
        listeners.add(listener);
    }

    public synchronized void addConfig(UrlConfig config) {
        configs.put(config.getUrlName(), config);
        save();
    }

    public synchronized void modifyConfig(UrlConfig old, UrlConfig config) {
        configs.remove(old.getUrlName());
        configs.put(config.getUrlName(), config);
        save();
    }

    public synchronized void deleteConfig(UrlConfig config) {
        configs.remove(config.getUrlName());
        save();
    }

    private void save() {
        Properties properties = new Properties();
        properties.setProperty("rmi.port", String.valueOf(port));
        for (UrlConfig config : configs.values()) {
            String name = config.getUrlName();
            properties.setProperty(name + ".url", config.getUrlInfo());
            properties.setProperty(name + ".autoRun", String.valueOf(config.isAutoRun()));
            properties.setProperty(name + ".logServerMessage", String.valueOf(config.isLogServerMessage()));
            properties.setProperty(name + ".logTo", config.getLogTo());
            properties.setProperty(name + ".embedded", String.valueOf(config.isEmbedded()));
        }
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            properties.store(writer, "URL configs");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void changed() {
        listeners.forEach(listener -> SwingUtilities.invokeLater(listener::serverChanged));
    }

    public Object[] getConfigs() {
        return configs.values().toArray();
    }

    public UrlConfig getConfig(String name) {
        return configs.get(name);
    }

    public boolean isActive(UrlConfig config) {
        return servers.containsKey(config.getUrlName());
    }

    public boolean isReady() {
        return registry != null;
    }

    /** Starts the registry and the configs that run automatically. */
    public synchronized void start() throws RemoteException {
        System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
        registry = LocateRegistry.createRegistry(port, null,
                p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress()));
        for (UrlConfig config : configs.values()) {
            if (config.isAutoRun() && !config.isEmbedded()) {
                start(config);
            }
        }
        LOG.info("RMI registry on 127.0.0.1:{}, serving {}", port, servers.keySet());
    }

    public synchronized void start(UrlConfig config) throws RemoteException {
        HxttDriverServer server = new HxttDriverServer();
        DriverSupport.serve(config.getUrlName(), config.getUrlInfo());
        registry.rebind(config.getBindingName(), server);
        servers.put(config.getUrlName(), server);
        config.setRunning(true);
        changed();
    }

    public synchronized void stop(UrlConfig config) {
        HxttDriverServer server = servers.remove(config.getUrlName());
        if (server != null) {
            try {
                registry.unbind(config.getBindingName());
                UnicastRemoteObject.unexportObject(server, true);
            } catch (Exception e) {
                LOG.warn("Stopping {}: {}", config, e.toString());
            }
            DriverSupport.withdraw(config.getUrlName());
        }
        config.setRunning(false);
        changed();
    }

    /** Stops every config and the registry. */
    public synchronized void shutdown() {
        configs.values().forEach(this::stop);
        if (registry != null) {
            try {
                UnicastRemoteObject.unexportObject(registry, true);
            } catch (Exception e) {
                LOG.warn("Stopping the registry: {}", e.toString());
            }
            registry = null;
        }
    }
}
