package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The remote driver bound in the RMI registry: opens connections on the server.
 */
public interface RemoteDriverStub extends Remote {

    /**
     * Calls can fail with RemoteException for transport errors as well as with SQLException from
     * the server.
     */
    RemoteConnection connect(String subprotocol, Properties prop) throws RemoteException, SQLException;
    boolean acceptsURL(String urlString) throws RemoteException, SQLException;
}
