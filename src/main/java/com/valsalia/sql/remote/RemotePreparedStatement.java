/*
 * Matches RemoteCall's handling of prepared statements. A JDBC execute without SQL arrives at one
 * of the three-array overloads, each array indexed by parameter position minus one;
 * clearParameters and addBatch arrive under their own names.
 */
package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * A PreparedStatement on the server: parameters travel with each execution as set flags, type codes and values.
 */
public interface RemotePreparedStatement extends RemoteStatement {

    void setParameters(byte[] paramSet, byte[] paramTypes, Object[] paramValues) throws RemoteException, SQLException;
    RemoteResultSet executeQuery(byte[] paramSet, byte[] paramTypes, Object[] parameters) throws RemoteException, SQLException;
    int executeUpdate(byte[] paramSet, byte[] paramTypes, Object[] parameters) throws RemoteException, SQLException;
    void clearParameters() throws RemoteException, SQLException;
    boolean execute(byte[] paramSet, byte[] paramTypes, Object[] parameters) throws RemoteException, SQLException;
    RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;
    /**
     * Takes no arguments of its own: RemoteCall calls setParameters just before it, so the batch
     * entry uses those values.
     */
    void addBatch() throws RemoteException, SQLException;
    ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;
    long executeLargeUpdate(byte[] paramSet, byte[] paramTypes, Object[] parameters) throws RemoteException, SQLException;
}
