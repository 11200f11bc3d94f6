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
	CallableStatement statement2;
	private static int paramIndexBase=80298029;
	private static int nextParamId=paramIndexBase;
	private LookupTable paramRegistry = new LookupTable(
			30,true);
	public RMICallableStatementServer(CallableStatement pcallstatement)
	    throws RemoteException
	{
	    super(pcallstatement);
	    statement2 = pcallstatement;
	}
		

	@Override
	public void unreferenced() {
    	Runtime.getRuntime().gc();
	}


	@Override
	public void registerOutParameter(int i, int j)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	statement2.registerOutParameter(
	    			(String)paramRegistry.get(i+""),j);
	    }
	    else
	    	statement2.registerOutParameter(i, j);
	}

	@Override
	public void registerOutParameter(int i, int j, int k)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	statement2.registerOutParameter(
	    			(String)paramRegistry.get(i+""),j,k);
	    }
	    else
	    	statement2.registerOutParameter(i, j, k);
	}

	@Override
	public boolean wasNull()
	    throws RemoteException, SQLException
	{
	    return statement2.wasNull();
	}

	@Override
	public String getString(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getString(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getString(i);
	}

	@Override
	public boolean getBoolean(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getBoolean(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getBoolean(i);
	}

	@Override
	public byte getByte(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getByte(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getByte(i);
	}

	@Override
	public short getShort(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getShort(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getShort(i);
	}

	@Override
	public int getInt(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getInt(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getInt(i);
	}

	@Override
	public long getLong(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getLong(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getLong(i);
	}

	@Override
	public float getFloat(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getFloat(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getFloat(i);
	}

	@Override
	public double getDouble(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getDouble(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getDouble(i);
	}

	@Override
	public BigDecimal getBigDecimal(int i, int j)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getBigDecimal(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getBigDecimal(i, j);
	}

	@Override
	public byte[] getBytes(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getBytes(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getBytes(i);
	}

	@Override
	public Date getDate(int i) throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getDate(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getDate(i);
	}

	@Override
	public Time getTime(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getTime(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getTime(i);
	}

	@Override
	public Timestamp getTimestamp(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getTimestamp(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getTimestamp(i);
	}

	@Override
	public Object getObject(int i)
	    throws RemoteException, SQLException
	{
	    if(i>=paramIndexBase)
	    {
	    	return statement2.getObject(
	    			(String)paramRegistry.get(i+""));
	    }
	    else
	    	return statement2.getObject(i);
	}


	@Override
	public int findParameter(String paramString)
		    throws RemoteException, SQLException
	{
	    Object o=paramRegistry.get(paramString);
	    int paramid=0;
	    if(o==null)
	    {
	    	paramid=nextParamId++;
	    	paramRegistry.put(paramString, new Integer(paramid));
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
	    	return statement2.getTimestamp(
	    			(String)paramRegistry.get(parameterIndex+"_paremeterID_"),cal);
	    }
	    else
	    	return statement2.getTimestamp(parameterIndex,cal);
	}

	@Override
	public Date getDate(int parameterIndex, Calendar cal)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getDate(
	    			(String)paramRegistry.get(parameterIndex+""),cal);
	    }
	    else
	    	return statement2.getDate(parameterIndex,cal);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getTime(
	    			(String)paramRegistry.get(parameterIndex+""),cal);
	    }
	    else
	    	return statement2.getTime(parameterIndex,cal);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getBigDecimal(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return statement2.getBigDecimal(parameterIndex);
	}

	@Override
	public Array getArray(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getArray(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return statement2.getArray(parameterIndex);
	}

	@Override
	public Clob getClob(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getClob(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return statement2.getClob(parameterIndex);
	}

	@Override
	public Blob getBlob(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getBlob(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return statement2.getBlob(parameterIndex);
	}

	@Override
	public Ref getRef(int parameterIndex) throws RemoteException,
			SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getRef(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return statement2.getRef(parameterIndex);
	}

	@Override
	public Object getObject(int parameterIndex, Map typeMap)
			throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getObject(
	    			(String)paramRegistry.get(parameterIndex+""),typeMap);
	    }
	    else
	    	return statement2.getObject(parameterIndex,typeMap);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	statement2.registerOutParameter(
	    			(String)paramRegistry.get(parameterIndex+""),
	    			sqlType,typeName);
	    }
	    else
	    	statement2.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	@Override
	public URL getURL(int parameterIndex) throws RemoteException, SQLException {
	    if(parameterIndex>=paramIndexBase)
	    {
	    	return statement2.getURL(
	    			(String)paramRegistry.get(parameterIndex+""));
	    }
	    else
	    	return statement2.getURL(parameterIndex);
	}

	@Override
	public RowId getRowId(int parameterIndex) throws RemoteException,
			SQLException {
		return statement2.getRowId(parameterIndex);
	}

	@Override
	public NClob getNClob(int parameterIndex) throws RemoteException,
			SQLException {
		return statement2.getNClob(parameterIndex);
	}

	@Override
	public String getNString(int parameterIndex) throws RemoteException,
			SQLException {
		return statement2.getNString(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex)
			throws RemoteException, SQLException {
		return statement2.getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(int parameterIndex)
			throws RemoteException, SQLException {
		return statement2.getCharacterStream(parameterIndex);
	}

	@Override
	public Object getObject(int parameterIndex, Class type)
			throws RemoteException, SQLException {
		return statement2.getObject(parameterIndex, type);
	}

}
