/*
 * Exposes a JDBC PreparedStatement to remote clients over RMI by running each remote call against
 * the wrapped statement. Clients send parameters as three parallel arrays: a per-slot marker, a
 * type code and a value. setParameters binds the marked slots by calling setTypedParameter, which
 * turns each code into the matching JDBC setter call. The execute methods bind the parameters
 * first and then run the statement. Result sets and result metadata are wrapped in server objects
 * before they are returned.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RMIPreparedStatementServer extends RMIStatementServer implements
		RemotePreparedStatement, Unreferenced {
	/**
	 * The same object is passed to the superclass, but it is kept here with its PreparedStatement
	 * type so that the parameter setters and the no-argument execute calls can reach it.
	 */
	private PreparedStatement statement;

	public RMIPreparedStatementServer(PreparedStatement statement)
			throws RemoteException {
		super(statement);
		this.statement = statement;

	}

	/**
	 * RMI calls this once no client holds a remote reference to this object; it only requests a
	 * garbage collection.
	 */
	public void unreferenced() {
		Runtime.getRuntime().gc();
	}

	/**
	 * Array index i binds JDBC parameter i + 1 because JDBC numbers parameters from 1. Only slots
	 * whose marker is 2 are bound, and other slots keep their earlier value. A null paramSet binds
	 * nothing, and the other two arrays must be at least as long as paramSet.
	 */
	public void setParameters(byte[] paramSet, byte[] paramTypes,
			Object[] paramValues) throws RemoteException, SQLException {

		if (paramSet != null) {
			for (int i = 0; i < paramSet.length; i++) {
				if (paramSet[i] == 2)
					setTypedParameter(i + 1, paramTypes[i], paramValues[i]);
			}
		}
	}

	// Sets parameter i from the value object according to its type code.
	private void setTypedParameter(int i, byte type, Object object)
			throws SQLException {
		Object[] o;
		// A type code that matches no case leaves the parameter unchanged, and a value of the
		// wrong class fails the cast with ClassCastException.
		switch (type) {
		case 19:
			statement.setArray(i, (Array) object);
			break;
		case 13:
			byte[] ba = (byte[]) object;
			// The stream length comes from the array, so a 5-byte array is sent as a stream of
			// length 5.
			statement.setAsciiStream(i, new ByteArrayInputStream(ba), ba.length);
			break;
		case 8:
			statement.setBigDecimal(i, (BigDecimal) object);
			break;
		case 15:
			ba = (byte[]) object;
			statement.setBinaryStream(i, new ByteArrayInputStream(ba), ba.length);
			break;
		case 21:
			statement.setBlob(i, (Blob) object);
			break;
		case 1:
			statement.setBoolean(i, ((Boolean) object).booleanValue());
			break;
		case 2:
			statement.setByte(i, ((Byte) object).byteValue());
			break;
		case 10:
			statement.setBytes(i, (byte[]) object);
			break;
		case 27:
			char[] ca = (char[]) object;
			statement.setCharacterStream(i, new CharArrayReader(ca), ca.length);
			break;

		case 20:
			statement.setClob(i, (Clob) object);
			break;
		// The value is either a bare Date or a two-element array holding a Date and a Calendar.
		case 11:
			if (object instanceof Date)
				statement.setDate(i, ((Date) object));
			else {
				o = (Object[]) object;
				statement.setDate(i, (Date) o[0], (Calendar) o[1]);

			}
			break;
		case 7:
			statement.setDouble(i, ((Double) object).doubleValue());
			break;
		case 5:
			statement.setFloat(i, ((Float) object).floatValue());
			break;
		case 4:
			statement.setInt(i, ((Integer) object).intValue());
			break;
		case 6:
			statement.setLong(i, ((Long) object).longValue());
			break;
		// The value is either an Integer SQL type or an array of an Integer type and a String type
		// name.
		case 0:
			if (object instanceof Integer)
				statement.setNull(i, ((Integer) object).intValue());
			else {
				o = (Object[]) object;
				statement.setNull(i, ((Integer) o[0]).intValue(), (String) o[1]);
			}
			break;
		case 16:
			// The array length picks the overload: {v} calls setObject(i, v), {v, 3} calls
			// setObject(i, v, 3), and any longer array uses its first three entries.
			o = (Object[]) object;
			if (o.length == 1 )
				statement.setObject(i, o[0]);			
			else if (o.length == 2 )
				statement.setObject(i, o[0], ((Integer)o[1]).intValue());
			else
				statement.setObject(i, o[0], ((Integer)o[1]).intValue(), ((Integer)o[2]).intValue());
			break;
		case 22:
			statement.setRef(i, (Ref) object);
			break;
		case 3:
			statement.setShort(i, ((Short) object).shortValue());
			break;
		case 9:
			statement.setString(i, (String) object);
			break;
		case 12:
			if (object instanceof Time)
				statement.setTime(i, ((Time) object));
			else {
				o = (Object[]) object;
				statement.setTime(i, (Time) o[0], (Calendar) o[1]);
			}
			break;
		case 14:
			if (object instanceof Timestamp)
				statement.setTimestamp(i, ((Timestamp) object));
			else {
				o = (Object[]) object;
				statement.setTimestamp(i, (Timestamp) o[0],
						(Calendar) o[1]);
			}
			break;
		case 28:
			statement.setURL(i, (URL) object);
			break;
		case 29:
			o = (Object[]) object;
			// The length may be any Number and is narrowed to an int.
			statement.setNCharacterStream(i, (Reader) o[0], ( (Number) o[1]).intValue());
			break;
		case 30:
			statement.setNClob(i, (NClob) object);
			break;
		}
	}

	public RemoteResultSet executeQuery(byte[] paramSet, byte[] paramTypes,
			Object[] parameters) throws RemoteException, SQLException {
		// Binding happens before execution, so the query runs with this request's values, and the
		// JDBC result set is wrapped so the client receives a remote object.
		setParameters(paramSet, paramTypes, parameters);
		return new RMIResultSetServer(statement.executeQuery());
	}

	public int executeUpdate(byte[] paramSet, byte[] paramTypes,
			Object[] parameters) throws RemoteException, SQLException {
		setParameters(paramSet, paramTypes, parameters);
		return statement.executeUpdate();
	}

	public void clearParameters() throws RemoteException, SQLException {
		statement.clearParameters();
	}

	public boolean execute(byte[] paramSet, byte[] paramTypes,
			Object[] parameters) throws RemoteException, SQLException {
		setParameters(paramSet, paramTypes, parameters);
		return statement.execute();
	}

	public RemoteResultSetMetaData getMetaData() throws RemoteException,
			SQLException {
		return new RMIResultSetMetaDataServer(statement.getMetaData());
	}


	/**
	 * No parameters are passed here, so the batch entry uses whatever values are currently bound,
	 * for example by an earlier setParameters call.
	 */
	public void addBatch() throws RemoteException, SQLException {
		statement.addBatch();
	}

	public ParameterMetaData getParameterMetaData() throws RemoteException,
			SQLException {
		// Unlike getMetaData, the metadata is returned without a server wrapper.
		return statement.getParameterMetaData();
	}

	public long executeLargeUpdate(byte[] paramSet, byte[] paramTypes,
			Object[] parameters) throws RemoteException, SQLException {
		setParameters(paramSet, paramTypes, parameters);
		return statement.executeLargeUpdate();

	}


}
