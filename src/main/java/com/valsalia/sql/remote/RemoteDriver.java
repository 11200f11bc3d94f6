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
        if(!acceptsURL(driverString) || properties == null)
            return null;
        ConnectInfo di = DriverSupport.parseConnectInfo(driverType, driverString, properties);
        if(di.url == null || di.host == null)
            return null;
        switch(di.protocolType) {
            case 3: // RMI
                return connectRmi(di);

            default:
	            return connectSocket(di);		            
        }
    }

    private Connection connectSocket(ConnectInfo di) throws SQLException {
    try
	    {
	        String socketClass = di.properties.getProperty("hxtt.socketclass");
	        if(socketClass == null)
	            try
	            {
	                socketClass = System.getProperty("hxtt.socketclass");
	            }
	            catch(SecurityException ex) { }
	        RemoteSocketConnection remotesocketconnection = connect(di, null, socketClass);
	        try
	        {
	        	remotesocketconnection.initialize();
	        }
	        catch(Throwable _ex) { }
	        return remotesocketconnection;
	    }
	    catch(SQLException sqlexception) {
	        throw ErrorFactory.createException((new StringBuilder()).append("Failed to connect to remote database: ").append(sqlexception.toString()).toString(), 0x8000);		            
	    }
    }
    
private Connection connectRmi(ConnectInfo di) throws SQLException {
	RemoteDriverStub remotedriverstub = lookupRemoteStub(di);
    if(remotedriverstub == null)
        return null;
    try
    {
        RemoteRmiConnection remotermiconnection = new RemoteRmiConnection(remotedriverstub.connect(di.url, di.properties), di, null);
        try
        {
        	remotermiconnection.initialize();
        }
        catch(Throwable _ex) { }
        return remotermiconnection;
    }
    catch(RemoteException remoteexception) {
        throw ErrorFactory.createException((new StringBuilder()).append("Failed to connect to remote database: ").append(remoteexception.toString()).toString(), 0x8000);		            
    }
}
	
    private RemoteDriverStub lookupRemoteStub(ConnectInfo di) throws SQLException
     {
        try
        {
            Registry registry = LocateRegistry.getRegistry(di.host, Integer.parseInt(di.port));
            RemoteDriverStub remotedriverstub = null;
            String bindingName = (new StringBuilder()).append(di.properties.getProperty("hxtt.jdbc.subprotocol")).append(ArgParser.protocolNames[di.protocolType]).append("/").append(di.databasePath.toLowerCase()).toString();
            String fullBindingName = bindingName;
            String path = di.databasePath;
            // Drop trailing path segments until a bound name is found
            do
            {
                try
                {
                    remotedriverstub = (RemoteDriverStub)registry.lookup(bindingName);
                    break;
                }
                catch(NotBoundException _ex) { }
                int i = path.lastIndexOf('/');
                if(i > 0) {
                    path = path.substring(0, i);
                    if(i > 0)
                        bindingName = bindingName.substring(0, bindingName.lastIndexOf('/'));
                }
                else {
                    bindingName = fullBindingName;
                    path = di.databasePath;
                    do
                    {
                        try
                        {
                            remotedriverstub = (RemoteDriverStub)registry.lookup(bindingName);
                            return remotedriverstub;
                        }
                        catch(NotBoundException _ex)
                        {
                            int j = path.lastIndexOf('/');
                            if(j > 0) {
                                path = path.substring(0, j);
                                if(j > 0)
                                    bindingName = bindingName.substring(0, bindingName.lastIndexOf('/'));
                            } else {
                                throw ErrorFactory.createException((new StringBuilder()).append("Failed to find remote database for ").append(di.url).toString(), 0x8000);		            
                            }
                        }
                    } while(true);
                }
            } while(true);
            return remotedriverstub;
        }
        catch(RemoteException remoteexception) {
            throw ErrorFactory.createException((new StringBuilder()).append("Failed to connect to remote database for ").append(di.url).append(" because ").append(remoteexception).toString(), 0x8000);		            
        }
    }


    public static RemoteSocketConnection connect(ConnectInfo connectinfo, UserLogon userlogon, String socketClass) throws SQLException
     {
        int i = ArgParser.parseServerType(connectinfo.properties.getProperty("serverType"));
        int j = 30000;
        String lockTimeout = connectinfo.properties.getProperty("lockTimeout");
        if(lockTimeout != null) {
            j = Integer.parseInt(lockTimeout);
            if(j < 8000)
                j = 8000;
        }
        SocketBase socketbase = SocketBase.create(null, i, connectinfo.host, connectinfo.port, socketClass, j, null);
        RemoteConnectionFactory remoteconnectionfactory = new RemoteConnectionFactory(socketbase);
        return RemoteConnectionFactory.openConnection(remoteconnectionfactory, connectinfo, userlogon);
    }
}
