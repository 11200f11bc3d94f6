/*
 * Serves a CallableStatement to RMI clients, adding out-parameter registration and getters to the
 * prepared-statement server it extends. The remote interface addresses parameters by int, so named
 * parameters are mapped to synthetic ids. findParameter issues each name an id of at least
 * 80298029 and records it in paramRegistry. Each translating method treats any index at or above
 * that base as such an id, looks the name back up and calls the by-name JDBC method. Smaller
 * indexes pass through as ordinal positions. A client must get an id from findParameter on this
 * same instance before using it.
 */
package com.valsalia.sql.server;

import com.caigen.global.LookupTable;
import com.valsalia.sql.remote.RemoteCallableStatement;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class RMICallableStatementServer extends RMIPreparedStatementServer 
	implements RemoteCallableStatement, Unreferenced {
	/**
	 * The same statement the superclass receives, kept here under its callable type so the
	 * callable-only methods can be reached without a cast.
	 */
	CallableStatement callableStatement;
	/**
	 * Lower bound of synthetic parameter ids; ordinal positions must stay below it to be passed
	 * through unchanged.
	 */
	private static int paramIndexBase=80298029;
	/**
	 * This counter is static, so every instance in the JVM shares it and ids keep rising across
	 * statements, while each instance keeps its own registry. An id issued by one statement
	 * therefore has no entry in another statement's paramRegistry.
	 */
	private static int nextParamId=paramIndexBase;
	/**
	 * findParameter writes three entries per name: the name maps to its Integer id, the id's
	 * decimal string maps to the name, and the id followed by _paremeterID_ also maps to the name.
	 */
	private LookupTable paramRegistry = new LookupTable(
			30,true);
	public RMICallableStatementServer(CallableStatement callableStatement)
	    throws RemoteException
	{
	    super(callableStatement);
	    this.callableStatement = callableStatement;
	}
		

	@Override
	public void unreferenced() {
    	// Only requests a garbage collection; it does not close the wrapped statement.
    	Runtime.getRuntime().gc();
	}


	@Override
	public void registerOutParameter(int i, int j)
	    throws RemoteException, SQLException
	{
	    // Example: after findParameter("total") returned 80298029, a call with index 80298029
	    // looks up the key "80298029" and registers "total" by name. A call with index 2 uses the
	    // ordinal overload directly.
	    if(i>=paramIndexBase)
	    {
	    	callableStatement.registerOutParameter(
	    			(String)paramRegistry.get(i+""),j);
	    }
	    else
	    	callableStatement.registerOutParameter(i, j);
	}

	@Override
	public void registerOutParameter(int i, int j, int k)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	callableStatement.registerOutParameter(
	    			(String)paramRegistry.get(i+""),j,k);
	    }
	    else
	    	callableStatement.registerOutParameter(i, j, k);
	}

	@Override
	public boolean wasNull()
	    throws RemoteException, SQLException
	{
	    // Refers to the last value read from the wrapped statement, whether that read went through
	    // the ordinal getter or the named one.
	    return callableStatement.wasNull();
	}

	@Override
	public String getString(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getString(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getString(i);
	}

	@Override
	public boolean getBoolean(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getBoolean(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getBoolean(i);
	}

	@Override
	public byte getByte(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getByte(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getByte(i);
	}

	@Override
	public short getShort(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getShort(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getShort(i);
	}

	@Override
	public int getInt(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getInt(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getInt(i);
	}

	@Override
	public long getLong(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getLong(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getLong(i);
	}

	@Override
	public float getFloat(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getFloat(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getFloat(i);
	}

	@Override
	public double getDouble(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getDouble(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getDouble(i);
	}

	@Override
	public BigDecimal getBigDecimal(int i, int j)
	    throws RemoteException, SQLException
	{
	    // The by-name branch calls getBigDecimal(String), which has no scale argument, so j is
	    // used only for ordinal indexes.
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getBigDecimal(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getBigDecimal(i, j);
	}

	@Override
	public byte[] getBytes(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getBytes(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getBytes(i);
	}

	@Override
	public Date getDate(int i) throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getDate(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getDate(i);
	}

	@Override
	public Time getTime(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getTime(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getTime(i);
	}

	@Override
	public Timestamp getTimestamp(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getTimestamp(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getTimestamp(i);
	}

	@Override
	public Object getObject(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return callableStatement.getObject(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return callableStatement.getObject(i);
	}


	@Override
	public int findParameter(String paramString)
		    throws RemoteException, SQLException
	{
	    // Calling again with the same name finds the stored Integer and returns the same id
	    // without drawing a new one from the counter.
	    Object o=paramRegistry.get(paramString);
	    int paramid=0;
	    if(o==null)
	    {
	    	// A name not seen before takes the next counter value. In a JVM where no id has yet
	    	// been issued, the first name gets 80298029 and the next distinct name gets 80298030.
	    	paramid=nextParamId++;
	    	paramRegistry.put(paramString, new Integer(paramid));
	    	// Both reverse keys map to the same name. getTimestamp with a Calendar reads the
	    	// _paremeterID_ key, while the other translating methods read the plain decimal key.
	    	paramRegistry.put(paramid+"_paremeterID_", paramString);
	    	paramRegistry.put(paramid+"", paramString);
	    }
	    else
	    	paramid=((Number)o).intValue();
	    return paramid;
	}


	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getTimestamp(
	    			(String)paramRegistry.get(parameterIndex+"_paremeterID_"),cal);
	    }
	    else
	    	return callableStatement.getTimestamp(parameterIndex,cal);
	}

	@Override
	public Date getDate(int parameterIndex, Calendar cal)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getDate(
	    			(String)paramRegistry.get(parameterIndex+""),cal);
	    }
	    else
	    	return callableStatement.getDate(parameterIndex,cal);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getTime(
	    			(String)paramRegistry.get(parameterIndex+""),cal);
	    }
	    else
	    	return callableStatement.getTime(parameterIndex,cal);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getBigDecimal(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return callableStatement.getBigDecimal(parameterIndex);
	}

	@Override
	public Array getArray(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getArray(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return callableStatement.getArray(parameterIndex);
	}

	@Override
	public Clob getClob(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getClob(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return callableStatement.getClob(parameterIndex);
	}

	@Override
	public Blob getBlob(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getBlob(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return callableStatement.getBlob(parameterIndex);
	}

	@Override
	public Ref getRef(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getRef(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return callableStatement.getRef(parameterIndex);
	}

	@Override
	public Object getObject(int parameterIndex, Map typeMap)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getObject(
	    			(String)paramRegistry.get(parameterIndex+""),typeMap);
	    }
	    else
	    	return callableStatement.getObject(parameterIndex,typeMap);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	callableStatement.registerOutParameter(
	    			(String)paramRegistry.get(parameterIndex+""),
	    			sqlType,typeName);
	    }
	    else
	    	callableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	@Override
	public URL getURL(int parameterIndex) throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return callableStatement.getURL(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return callableStatement.getURL(parameterIndex);
	}

	@Override
	public RowId getRowId(int parameterIndex) throws RemoteException,
			SQLException {
		// This method and the ones below pass parameterIndex straight to the ordinal JDBC call
		// without consulting paramRegistry.
		return callableStatement.getRowId(parameterIndex);
	}

	@Override
	public NClob getNClob(int parameterIndex) throws RemoteException,
			SQLException {
		return callableStatement.getNClob(parameterIndex);
	}

	@Override
	public String getNString(int parameterIndex) throws RemoteException,
			SQLException {
		return callableStatement.getNString(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex)
			throws RemoteException, SQLException {
		return callableStatement.getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(int parameterIndex)
			throws RemoteException, SQLException {
		return callableStatement.getCharacterStream(parameterIndex);
	}

	@Override
	public Object getObject(int parameterIndex, Class type)
			throws RemoteException, SQLException {
		// Delegates to the JDBC overload that converts the value to the requested class.
		return callableStatement.getObject(parameterIndex, type);
	}

}
