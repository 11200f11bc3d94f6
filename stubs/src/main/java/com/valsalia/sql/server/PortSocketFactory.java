/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.sql.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * RMI sockets whose exported objects all listen on one fixed port (on 127.0.0.1), for firewalls.
 */
public class PortSocketFactory extends RMISocketFactory {

    private final int port;

    public PortSocketFactory(int port) throws IOException {
        this.port = port;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    @Override
    public ServerSocket createServerSocket(int requested) throws IOException {
        return new ServerSocket(requested == 0 ? port : requested, 50, InetAddress.getLoopbackAddress());
    }
}
