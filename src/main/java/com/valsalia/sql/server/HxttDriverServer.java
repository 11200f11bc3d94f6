/*
 * RMI server object that remote clients call to open database connections on this JVM. connect
 * chooses a local driver from the hxtt.jdbc.subprotocol property, opens a JDBC Connection with it,
 * and returns the connection wrapped in an exported RMIConnectionServer.
 */
package com.valsalia.sql.server;

import com.valsalia.global.DriverSupport;
import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemoteDriverStub;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class HxttDriverServer 
	extends UnicastRemoteObject
    implements RemoteDriverStub, Unreferenced
{
    /**
     * The UnicastRemoteObject constructor exports the object, which is why this constructor can
     * throw RemoteException.
     */
    public HxttDriverServer() throws RemoteException
    {
    }

    @Override
	public void unreferenced() {
    	// RMI calls this once no client holds a reference; all it does is request a garbage
    	// collection.
    	Runtime.getRuntime().gc();
    }
    
    @Override
    public RemoteConnection connect(String subprotocol,
        Properties prop) throws RemoteException, SQLException
    {
        String subprotocolProperty = null;
        if(prop != null)
            subprotocolProperty = prop.getProperty("hxtt.jdbc.subprotocol");
        if(subprotocolProperty != null) {
	            int i = DriverSupport.subprotocolIndex(subprotocolProperty);
            Connection connection = DriverSupport.getConnection(i, subprotocol, prop);
            return new RMIConnectionServer(connection);
        } else {
            // A null properties object and a missing subprotocol property both end here.
            throw new RemoteException("No suitable remote access driver for " + subprotocol);		            
        }
    }


    @Override
    public boolean acceptsURL(String urlString) throws RemoteException, SQLException
    {
        // DriverManager.getDriver throws SQLException when no registered driver accepts the URL,
        // and that exception reaches the remote caller.
        Driver driver = DriverManager.getDriver(urlString);
        return driver != null;
    }

}
