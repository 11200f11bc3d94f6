/*
 * Exposes one JDBC Connection to RMI clients as an exported remote object. The statement-creating
 * calls and getMetaData wrap what the local connection returns in a new exported server object, so
 * the client receives a remote reference and later calls on it run here. The other methods
 * delegate directly to the connection. The wrapped connection is closed on three paths: an
 * explicit close, unreferenced once RMI sees no client holding this object, and finalize at
 * collection. Only finalize also clears the field.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class RMIConnectionServer
	extends UnicastRemoteObject
    implements RemoteConnection, Unreferenced
{
    /**
     * Exporting happens in the implicit UnicastRemoteObject constructor, which runs before the
     * field is assigned.
     */
    public RMIConnectionServer(Connection connection)
        throws RemoteException
    {
        this.connection = connection;
    }


    	@Override
		public void unreferenced() {
	        	// This releases the database connection of a client that dropped its reference
	        	// without calling close. Any failure is only printed to standard error, so the
	        	// callback never throws.
	        	try {
					if (connection != null)
						connection.close();
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
        	Runtime.getRuntime().gc();
        }

        @Override
		protected void finalize()throws Exception 
        { 
         // An exception from close propagates out of finalize, and the JVM ignores exceptions
         // thrown by finalizers.
         if(connection!=null)
          {
          connection.close(); 
          connection=null;
         }
        } 
   
    @Override
    public RemoteStatement createStatement()
        throws RemoteException, SQLException
    {
        // The returned server object is exported, so RMI sends the client a stub for it instead of
        // a copy.
        return new RMIStatementServer(connection.createStatement());
    }

    @Override
    public RemotePreparedStatement prepareStatement(String s)
        throws RemoteException, SQLException
    {
        return new RMIPreparedStatementServer(connection.prepareStatement(s));
    }

    @Override
    public RemoteCallableStatement prepareCall(String s)
        throws RemoteException, SQLException
    {
        // Callable statements get the subclass that maps named parameters to synthetic ids.
        return new RMICallableStatementServer(connection.prepareCall(s));
    }

    @Override
    public String nativeSQL(String s)
        throws RemoteException, SQLException
    {
        return connection.nativeSQL(s);
    }

    @Override
    public void setAutoCommit(boolean flag)
        throws RemoteException, SQLException
    {
        connection.setAutoCommit(flag);
    }

    @Override
    public boolean getAutoCommit()
        throws RemoteException, SQLException
    {
        return connection.getAutoCommit();
    }

    @Override
    public void commit()
        throws RemoteException, SQLException
    {
        connection.commit();
    }

    @Override
    public void rollback()
        throws RemoteException, SQLException
    {
        connection.rollback();
    }

    @Override
    public void close()
        throws RemoteException, SQLException
    {
        // The field is not cleared here, so unreferenced or finalize may later call close again.
        // JDBC defines closing an already closed connection as a no-op.
        if(connection != null)
            connection.close();
    	Runtime.getRuntime().gc();
    }

    @Override
    public boolean isClosed()
        throws RemoteException, SQLException
    {
        return connection.isClosed();
    }

    @Override
    public RemoteDatabaseMetaData getMetaData()
        throws RemoteException, SQLException
    {
        // Metadata is wrapped and exported the same way as statements, so metadata queries also
        // run on this JVM.
        return new RMIDatabaseMetaDataServer(connection.getMetaData());
    }

	@Override
	public void setReadOnly(boolean readOnly) throws RemoteException,
			SQLException {
		connection.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws RemoteException, SQLException {
		return connection.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws RemoteException,
			SQLException {
		connection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws RemoteException, SQLException {
		return connection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws RemoteException,
			SQLException {
		connection.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws RemoteException, SQLException {
		return connection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws RemoteException, SQLException {
		// Results that are not remote objects, such as this warning, are passed by value: RMI
		// serializes them to the client, so their classes must be serializable or the call fails
		// while marshalling the result.
		return connection.getWarnings();
	}

	@Override
	public void clearWarnings() throws RemoteException, SQLException {
		connection.clearWarnings();
	}

	@Override
	public RemoteCallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws RemoteException, SQLException {
		return new RMICallableStatementServer(connection.prepareCall(sql,resultSetType,resultSetConcurrency));
	}

	@Override
	public Map getTypeMap() throws RemoteException, SQLException {
		return connection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map map) throws RemoteException, SQLException {
		connection.setTypeMap(map);
	}

	@Override
	public RemotePreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency)
			throws RemoteException, SQLException {
		return new RMIPreparedStatementServer(connection.prepareStatement(sql,resultSetType,
				resultSetConcurrency));
	}

	@Override
	public RemoteStatement createStatement(int resultSetType,
			int resultSetConcurrency) throws RemoteException, SQLException {
		return new RMIStatementServer(connection.createStatement(resultSetType,resultSetConcurrency));
	}

	@Override
	public void setHoldability(int holdability) throws RemoteException, SQLException {
		connection.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws RemoteException, SQLException {
		return connection.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws RemoteException, SQLException {
		return connection.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws RemoteException, SQLException {
		return connection.setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws RemoteException, SQLException {
		connection.rollback(savepoint);
	}


	@Override
	public void releaseSavepoint(Savepoint savepoint) throws RemoteException,
			SQLException {
		connection.releaseSavepoint(savepoint);
	}		   


	@Override
	public RemoteStatement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws RemoteException, SQLException {
		return new RMIStatementServer(connection.createStatement(resultSetType,resultSetConcurrency,resultSetHoldability));
	}

	@Override
	public RemotePreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws RemoteException, SQLException {
		return new RMIPreparedStatementServer(connection.prepareStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability));
	}

	@Override
	public RemoteCallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws RemoteException, SQLException {
		return new RMICallableStatementServer(connection.prepareCall(sql,resultSetType,resultSetConcurrency,resultSetHoldability));
	}
	 
	@Override
	public RemotePreparedStatement prepareStatement(String sql,
			int autoGeneratedKeys) throws RemoteException, SQLException {
		return new RMIPreparedStatementServer(connection.prepareStatement(sql,autoGeneratedKeys));
	}

	@Override
	public RemotePreparedStatement prepareStatement(String sql,
			int[] columnIndexes) throws RemoteException, SQLException {
		return new RMIPreparedStatementServer(connection.prepareStatement(sql,columnIndexes));
	}

	@Override
	public RemotePreparedStatement prepareStatement(String sql,
			String[] columnNames) throws RemoteException, SQLException {
		return new RMIPreparedStatementServer(connection.prepareStatement(sql,columnNames));
	}

	
	@Override
	public boolean isValid(int timeout) throws RemoteException, SQLException
	{
	   	return connection.isValid(timeout);
    }

	@Override
	public void setClientInfo(String name, String value)
			throws RemoteException, SQLClientInfoException {
	   	connection.setClientInfo(name,value);
    }

	@Override
	public void setClientInfo(Properties properties) throws RemoteException, SQLClientInfoException
	{
	   	connection.setClientInfo(properties);
    }

	
	@Override
	public String getClientInfo(String name) throws RemoteException,
			SQLException {
	   	return connection.getClientInfo(name);
    }


	@Override
	public Properties getClientInfo() throws RemoteException, SQLException
	{
	   	return connection.getClientInfo();
    }


	@Override
	public Array createArrayOf(String typeName, Object[] elements)
			throws RemoteException, SQLException {
	   	return connection.createArrayOf(typeName,elements);
    }

	
	@Override
	public Struct createStruct(String typeName, Object[] attributes)
			throws RemoteException, SQLException 
	{
	   	return connection.createStruct(typeName,attributes);
    }


	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws RemoteException, SQLException {
	   	connection.setNetworkTimeout(executor,milliseconds);
    }

	@Override
	public int getNetworkTimeout() throws RemoteException, SQLException {
	   	return connection.getNetworkTimeout();
    }

	@Override
	public void abort(Executor executor) throws RemoteException, SQLException
	{
	   	connection.abort(executor);
    }
	
	@Override
	public void setSchema(String schema) throws RemoteException, SQLException
	{
	   	connection.setSchema(schema);
    }
	
	@Override
	public String getSchema() throws RemoteException, SQLException
	{
	   	return connection.getSchema();
    }

    /**
     * Set by the constructor and cleared only by finalize. The delegating methods read it without
     * a null check, while close and unreferenced check for null first.
     */
    private Connection connection;

}
