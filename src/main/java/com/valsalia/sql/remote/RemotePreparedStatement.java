package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * A PreparedStatement on the server: parameters travel with each execution as set flags, type codes and values.
 */
public interface RemotePreparedStatement extends RemoteStatement {

    void setParameters(byte[] parameterTypes, byte[] parameterTypes2, Object[] x) throws RemoteException, SQLException;
    RemoteResultSet executeQuery(byte[] parameterType2, byte[] paramTs, Object[] parameters) throws RemoteException, SQLException;
    int executeUpdate(byte[] parameterType2, byte[] paramTs, Object[] parameters) throws RemoteException, SQLException;
    void clearParameters() throws RemoteException, SQLException;
    boolean execute(byte[] parameterType2, byte[] paramTs, Object[] parameters) throws RemoteException, SQLException;
    RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
    void addBatch() throws RemoteException, SQLException;
    ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;
    long executeLargeUpdate(byte[] parameterType, byte[] paramTs, Object[] parameters) throws RemoteException, SQLException;
}
