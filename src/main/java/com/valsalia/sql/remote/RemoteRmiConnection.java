package com.valsalia.sql.remote;

import com.caigen.msg.ConnectInfo;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

/**
 * The client side of a connection over RMI: a java.sql.Connection whose calls go to the server's RemoteConnection,
 * and whose statements, result sets and metadata go to their server objects the same way (RemoteCall).
 */
public class RemoteRmiConnection extends DelegatingConnection<Connection>
{
    private final ConnectInfo connectInfo;

    public RemoteRmiConnection(RemoteConnection connection, ConnectInfo connectInfo, Object userLogon)
    {
        // Every Connection call reaches the server's RemoteConnection through this proxy. The
        // statements and result sets it returns reach their server objects the same way.
        super(RemoteCall.wrap(connection, Connection.class));
        this.connectInfo = connectInfo;
    }

    /**
     * Over RMI the server's connection is ready once connect returns: there is nothing more to set up.
     */
    public void initialize()
    {
    }

    @Override
    public String toString()
    {
        // connectInfo must not be null, or toString throws.
        return "RemoteRmiConnection[" + connectInfo.url + "]";
    }
}
