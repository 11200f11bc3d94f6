/*
 * Exports one driver ResultSetMetaData as a remote object and answers each RemoteResultSetMetaData
 * call by forwarding it to that object, with the column index unchanged. Whatever the driver
 * returns or throws goes back to the client as it is, and RemoteCall rethrows an SQLException
 * unchanged. When the RMI runtime finds that no client holds a reference any more, unreferenced
 * asks the JVM for a garbage collection.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * On the server, hands the columns of a ResultSet to the remote client.
 */
public class RMIResultSetMetaDataServer extends UnicastRemoteObject implements RemoteResultSetMetaData, Unreferenced {

    /**
     * Held for the life of this remote object; a column outside 1 to getColumnCount() is for the
     * driver to reject.
     */
    private final ResultSetMetaData metaData;

    /**
     * The implicit no-argument UnicastRemoteObject constructor exports the object on an anonymous
     * port, so it can take calls as soon as this returns; that export is why RemoteException is
     * declared.
     */
    public RMIResultSetMetaDataServer(ResultSetMetaData metaData) throws RemoteException {
        this.metaData = metaData;
    }

    @Override
    public void unreferenced() {
        // Only a request, which the JVM may ignore; nothing here unexports or closes anything.
        Runtime.getRuntime().gc();
    }

    @Override
    public int getColumnCount() throws RemoteException, SQLException {
        return metaData.getColumnCount();
    }

    @Override
    public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
        return metaData.isAutoIncrement(column);
    }

    @Override
    public boolean isCaseSensitive(int column) throws RemoteException, SQLException {
        return metaData.isCaseSensitive(column);
    }

    @Override
    public boolean isSearchable(int column) throws RemoteException, SQLException {
        return metaData.isSearchable(column);
    }

    @Override
    public boolean isCurrency(int column) throws RemoteException, SQLException {
        return metaData.isCurrency(column);
    }

    @Override
    public int isNullable(int column) throws RemoteException, SQLException {
        return metaData.isNullable(column);
    }

    @Override
    public boolean isSigned(int column) throws RemoteException, SQLException {
        return metaData.isSigned(column);
    }

    @Override
    public int getColumnDisplaySize(int column) throws RemoteException, SQLException {
        return metaData.getColumnDisplaySize(column);
    }

    @Override
    public String getColumnLabel(int column) throws RemoteException, SQLException {
        // The label is the title the query gives the column, such as an AS alias; getColumnName
        // below gives the underlying name.
        return metaData.getColumnLabel(column);
    }

    @Override
    public String getColumnName(int column) throws RemoteException, SQLException {
        return metaData.getColumnName(column);
    }

    @Override
    public String getSchemaName(int column) throws RemoteException, SQLException {
        return metaData.getSchemaName(column);
    }

    @Override
    public int getPrecision(int column) throws RemoteException, SQLException {
        return metaData.getPrecision(column);
    }

    @Override
    public int getScale(int column) throws RemoteException, SQLException {
        return metaData.getScale(column);
    }

    @Override
    public String getTableName(int column) throws RemoteException, SQLException {
        return metaData.getTableName(column);
    }

    @Override
    public String getCatalogName(int column) throws RemoteException, SQLException {
        return metaData.getCatalogName(column);
    }

    @Override
    public int getColumnType(int column) throws RemoteException, SQLException {
        return metaData.getColumnType(column);
    }

    @Override
    public String getColumnTypeName(int column) throws RemoteException, SQLException {
        return metaData.getColumnTypeName(column);
    }

    @Override
    public boolean isReadOnly(int column) throws RemoteException, SQLException {
        return metaData.isReadOnly(column);
    }

    @Override
    public boolean isWritable(int column) throws RemoteException, SQLException {
        return metaData.isWritable(column);
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException {
        // Unlike isWritable, true here means that a write to the column will succeed, under the
        // JDBC contract.
        return metaData.isDefinitelyWritable(column);
    }

    @Override
    public String getColumnClassName(int column) throws RemoteException, SQLException {
        return metaData.getColumnClassName(column);
    }
}
