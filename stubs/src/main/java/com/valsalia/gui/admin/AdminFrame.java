/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.gui.admin;

import com.caigen.msg.UrlConfig;
import com.caigen.msg.server.MessageServer;
import com.caigen.msg.server.ServerListener;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

/**
 * The logic of the admin window: the URL configs of its server manager, listed by name; adding, changing and deleting
 * them, and starting and stopping their servers.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AdminFrame extends JFrame implements ServerListener {

    protected DefaultListModel configModel = new DefaultListModel();
    private final MessageServer serverManager;

    protected AdminFrame(MessageServer serverManager) {
        this.serverManager = serverManager;
    }

    protected abstract JList getConfigList();

    protected abstract JButton getStartButton();

    protected abstract void updateControls(ListSelectionEvent e);

    public MessageServer getServerManager() {
        return serverManager;
    }

    public UrlConfig getSelectedConfig() {
        Object name = getConfigList().getSelectedValue();
        return name == null ? null : serverManager.getConfig((String) name);
    }

    /** The open monitor window of the config, or null. */
    public Window findMonitor(UrlConfig config) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof Frame
                    && ("Monitor - " + config.getUrlName()).equals(((Frame) window).getTitle())) {
                return window;
            }
        }
        return null;
    }

    /** Adds a config; the error to show, or null. */
    public String addConfig(String urlName, String urlInfo, boolean autoRun, boolean logServerMessage, String logTo,
                            boolean embedded) {
        String error = check(urlName, urlInfo, null);
        if (error != null) {
            return error;
        }
        serverManager.addConfig(new UrlConfig(urlName, urlInfo, autoRun, logServerMessage, logTo, embedded));
        configModel.addElement(urlName);
        getConfigList().setSelectedValue(urlName, true);
        return null;
    }

    /** Changes a config whose server is stopped; the error to show, or null. */
    public String modifyConfig(UrlConfig config, String urlName, String urlInfo, boolean autoRun,
                               boolean logServerMessage, String logTo, boolean embedded) {
        String error = config.isRunning() ? "Stop the server of " + config.getUrlName() + " first"
                : check(urlName, urlInfo, config.getUrlName());
        if (error != null) {
            return error;
        }
        serverManager.modifyConfig(config, new UrlConfig(urlName, urlInfo, autoRun, logServerMessage, logTo, embedded));
        configModel.setElementAt(urlName, configModel.indexOf(config.getUrlName()));
        updateControls(null);
        return null;
    }

    public void deleteSelected() {
        UrlConfig config = getSelectedConfig();
        if (config != null && !config.isRunning()) {
            serverManager.deleteConfig(config);
            configModel.removeElement(config.getUrlName());
            updateControls(null);
        }
    }

    /** Starts the selected config's server, or stops it when it runs. */
    public void startSelected() {
        UrlConfig config = getSelectedConfig();
        if (config == null || config.isEmbedded()) {
            return;
        }
        try {
            if (config.isRunning()) {
                serverManager.stop(config);
            } else {
                serverManager.start(config);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
        updateControls(null);
    }

    @Override
    public void serverChanged() {
        updateControls(null);
    }

    private String check(String urlName, String urlInfo, String oldName) {
        if (urlName.isEmpty() || !urlInfo.startsWith("jdbc:")) {
            return "A URL config needs a name and the JDBC URL of its database";
        }
        if (!urlName.equals(oldName) && serverManager.getConfig(urlName) != null) {
            return "A URL config named " + urlName + " exists already";
        }
        return null;
    }
}
