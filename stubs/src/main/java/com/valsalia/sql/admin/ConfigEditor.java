/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.sql.admin;

import com.caigen.msg.UrlConfig;
import com.caigen.msg.server.MessageServer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * The monitor of a URL config: its settings and its server's state.
 */
class ConfigEditor extends JFrame {

    private final MessageServer server;
    private final JTextArea text = new JTextArea();

    ConfigEditor(MessageServer server) {
        this.server = server;
        text.setEditable(false);
        getContentPane().add(text, BorderLayout.CENTER);
    }

    void setConfig(UrlConfig config) {
        setTitle("Monitor - " + config.getUrlName());
        text.setText("URL name:    " + config.getUrlName() + "\nDatabase:    " + config.getUrlInfo()
                + "\nBound as:    " + config.getBindingName() + "\nAuto run:    " + config.isAutoRun()
                + "\nEmbedded:    " + config.isEmbedded() + "\nServer:      "
                + (server.isActive(config) ? "running" : "stopped"));
    }
}
