/*
 * Client-side JDBC driver that reaches a database held by a remote server, either over RMI or over
 * a socket. connect checks the URL and properties and parses them into a ConnectInfo. It then
 * branches on the protocol type: case 3 goes through connectRmi, which finds a RemoteDriverStub in
 * the host's RMI registry through lookupRemoteStub. Every other type goes through connectSocket,
 * which builds the connection with the static connect. Both paths call initialize on the new
 * connection and ignore any failure from it, and both rewrap transport errors as an SQLException
 * with code 0x8000.
 */
package com.valsalia.sql.remote;

import com.caigen.global.ErrorFactory;
import com.caigen.msg.ArgParser;
import com.caigen.msg.ConnectInfo;
import com.caigen.msg.UserLogon;
import com.caigen.msg.remote.SocketBase;
import com.valsalia.global.DriverSupport;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RemoteDriver extends HxttDriver
{
    static {
        HxttDriver.register(new RemoteDriver());
    }
    
    public RemoteDriver() {
    	super(0);
    }
    

    @Override
    public Connection connect(String driverString, Properties properties) throws SQLException
    {
        // Returning null instead of throwing follows the JDBC contract for a driver that does not
        // handle a URL, and a null properties object gets the same answer.
        if(!acceptsURL(driverString) || properties == null)
            return null;
        ConnectInfo info = DriverSupport.parseConnectInfo(driverType, driverString, properties);
        // Without a parsed URL and host there is nothing to route to, so this case also yields
        // null rather than an exception.
        if(info.url == null || info.host == null)
            return null;
        switch(info.protocolType) {
            case 3: // RMI
                return connectRmi(info);

            default:
	            return connectSocket(info);		            
        }
    }

    private Connection connectSocket(ConnectInfo info) throws SQLException {
    try
	    {
	        // The connection properties take priority, and the JVM-wide system property is read
	        // only when they give no socket class.
	        String socketClass = info.properties.getProperty("hxtt.socketclass");
	        if(socketClass == null)
	            try
	            {
	                socketClass = System.getProperty("hxtt.socketclass");
	            }
	            catch(SecurityException ex) { }
	        RemoteSocketConnection socketConnection = connect(info, null, socketClass);
	        try
	        {
	        	// Any failure here is discarded, including unchecked ones, so the caller still
	        	// receives the opened connection even if this step did not finish.
	        	socketConnection.initialize();
	        }
	        catch(Throwable ignored) { }
	        return socketConnection;
	    }
	    catch(SQLException e) {
	        // Only an SQLException from opening the connection is rewrapped here, and the original
	        // exception's text is appended to the message.
	        throw ErrorFactory.createException("Failed to connect to remote database: " + e, 0x8000);		            
	    }
    }
    
private Connection connectRmi(ConnectInfo info) throws SQLException {
	RemoteDriverStub driverStub = lookupRemoteStub(info);
    // A null stub ends the attempt with null, the same result connect gives for a URL it does not
    // accept.
    if(driverStub == null)
        return null;
    try
    {
        // The remote driver hands back a RemoteConnection, and wrapping it gives the caller an
        // object of type Connection.
        RemoteRmiConnection rmiConnection = new RemoteRmiConnection(driverStub.connect(info.url, info.properties), info, null);
        try
        {
        	rmiConnection.initialize();
        }
        catch(Throwable ignored) { }
        return rmiConnection;
    }
    catch(RemoteException e) {
        throw ErrorFactory.createException("Failed to connect to remote database: " + e, 0x8000);		            
    }
}
	
    private RemoteDriverStub lookupRemoteStub(ConnectInfo info) throws SQLException
     {
        try
        {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which
            // propagates without being wrapped.
            Registry registry = LocateRegistry.getRegistry(info.host, Integer.parseInt(info.port));
            RemoteDriverStub driverStub = null;
            // The name is the subprotocol property, then the protocol name, then a slash, then the
            // lowercased database path. path keeps the original case but is only used to locate
            // slashes, and its slashes line up with the tail of bindingName.
            String bindingName = info.properties.getProperty("hxtt.jdbc.subprotocol") + ArgParser.protocolNames[info.protocolType] + "/" + info.databasePath.toLowerCase();
            String fullBindingName = bindingName;
            String path = info.databasePath;
            // Drop trailing path segments until a bound name is found
            do
            {
                try
                {
                    driverStub = (RemoteDriverStub)registry.lookup(bindingName);
                    // A successful lookup leaves the loop holding the stub, which is returned
                    // after the loop.
                    break;
                }
                catch(NotBoundException ignored) { }
                // On a miss, one trailing segment is cut from both strings. For databasePath
                // "data/sales/east" the lookups are X/data/sales/east, then X/data/sales, then
                // X/data, where X is the prefix before the first slash.
                int i = path.lastIndexOf('/');
                if(i > 0) {
                    path = path.substring(0, i);
                    if(i > 0)
                        bindingName = bindingName.substring(0, bindingName.lastIndexOf('/'));
                }
                else {
                    // Once path has no slash after its first character, both strings are reset to
                    // the full path and the same prefixes are looked up again. The inner loop
                    // returns the first bound stub, or throws once the shortest prefix is also
                    // unbound; a slash at index 0 does not count.
                    bindingName = fullBindingName;
                    path = info.databasePath;
                    do
                    {
                        try
                        {
                            return (RemoteDriverStub)registry.lookup(bindingName);
                        }
                        catch(NotBoundException ignored)
                        {
                            int j = path.lastIndexOf('/');
                            if(j > 0) {
                                path = path.substring(0, j);
                                if(j > 0)
                                    bindingName = bindingName.substring(0, bindingName.lastIndexOf('/'));
                            } else {
                                throw ErrorFactory.createException("Failed to find remote database for " + info.url, 0x8000);		            
                            }
                        }
                    } while(true);
                }
            } while(true);
            return driverStub;
        }
        catch(RemoteException e) {
            // Registry failures, such as an unreachable host during lookup, become an SQLException
            // with code 0x8000 that carries the RemoteException text.
            throw ErrorFactory.createException("Failed to connect to remote database for " + info.url + " because " + e, 0x8000);		            
        }
    }


    public static RemoteSocketConnection connect(ConnectInfo info, UserLogon logon, String socketClass) throws SQLException
     {
        int serverType = ArgParser.parseServerType(info.properties.getProperty("serverType"));
        // Lock timeout in milliseconds. It is 30000 when the property is absent; otherwise the
        // parsed value is used but raised to at least 8000, so "5000" becomes 8000 and "12000"
        // stays 12000. A non-numeric value throws NumberFormatException.
        int lockTimeoutMillis = 30000;
        String lockTimeout = info.properties.getProperty("lockTimeout");
        if(lockTimeout != null) {
            lockTimeoutMillis = Integer.parseInt(lockTimeout);
            if(lockTimeoutMillis < 8000)
                lockTimeoutMillis = 8000;
        }
        SocketBase socket = SocketBase.create(null, serverType, info.host, info.port, socketClass, lockTimeoutMillis, null);
        RemoteConnectionFactory factory = new RemoteConnectionFactory(socket);
        // connectSocket passes null as the logon here.
        return RemoteConnectionFactory.openConnection(factory, info, logon);
    }
}
