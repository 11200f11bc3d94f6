/*
 * Declares what the server's callable statement offers the client. RemoteCall sends each JDBC call
 * to the method with the same name and exact parameter types, here or in the interfaces this one
 * extends. Out parameters are registered by 1-based index before the statement runs and are read
 * back by index afterwards. No getter by parameter name is declared, so such JDBC calls find no
 * match and end in SQLFeatureNotSupportedException.
 */
package com.valsalia.sql.remote;

import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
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

/**
 * A CallableStatement on the server, for the remote client.
 */
public interface RemoteCallableStatement extends RemotePreparedStatement {

    void registerOutParameter(int i, int j) throws RemoteException, SQLException;
    void registerOutParameter(int i, int j, int k) throws RemoteException, SQLException;
    /**
     * Tells whether the last out parameter read was SQL NULL, so it means something only after one
     * of the getters has run.
     */
    boolean wasNull() throws RemoteException, SQLException;
    String getString(int i) throws RemoteException, SQLException;
    boolean getBoolean(int i) throws RemoteException, SQLException;
    byte getByte(int i) throws RemoteException, SQLException;
    short getShort(int i) throws RemoteException, SQLException;
    int getInt(int i) throws RemoteException, SQLException;
    long getLong(int i) throws RemoteException, SQLException;
    float getFloat(int i) throws RemoteException, SQLException;
    double getDouble(int i) throws RemoteException, SQLException;
    /**
     * The form with a scale. The one-argument form below is a separate method, and each is found
     * only by its own parameter types.
     */
    BigDecimal getBigDecimal(int i, int j) throws RemoteException, SQLException;
    byte[] getBytes(int i) throws RemoteException, SQLException;
    Date getDate(int i) throws RemoteException, SQLException;
    Time getTime(int i) throws RemoteException, SQLException;
    Timestamp getTimestamp(int i) throws RemoteException, SQLException;
    Object getObject(int i) throws RemoteException, SQLException;
    int findParameter(String paramString) throws RemoteException, SQLException;
    Timestamp getTimestamp(int parameterIndex, Calendar cal) throws RemoteException, SQLException;
    Date getDate(int parameterIndex, Calendar cal) throws RemoteException, SQLException;
    Time getTime(int parameterIndex, Calendar cal) throws RemoteException, SQLException;
    BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException;
    Array getArray(int parameterIndex) throws RemoteException, SQLException;
    Clob getClob(int parameterIndex) throws RemoteException, SQLException;
    Blob getBlob(int parameterIndex) throws RemoteException, SQLException;
    Ref getRef(int parameterIndex) throws RemoteException, SQLException;
    /**
     * The raw Map here and the raw Class below match the erased JDBC signatures, so the reflective
     * lookup in RemoteCall finds them.
     */
    Object getObject(int parameterIndex, Map typeMap) throws RemoteException, SQLException;
    /**
     * The form for user-named SQL types, alongside the two numeric forms above.
     */
    void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException;
    URL getURL(int parameterIndex) throws RemoteException, SQLException;
    RowId getRowId(int parameterIndex) throws RemoteException, SQLException;
    NClob getNClob(int parameterIndex) throws RemoteException, SQLException;
    String getNString(int parameterIndex) throws RemoteException, SQLException;
    Reader getNCharacterStream(int parameterIndex) throws RemoteException, SQLException;
    Reader getCharacterStream(int parameterIndex) throws RemoteException, SQLException;
    Object getObject(int parameterIndex, Class type) throws RemoteException, SQLException;
}
