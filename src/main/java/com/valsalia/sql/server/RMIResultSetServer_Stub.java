/*
 * Forwards result-set operations to a remote object over Java RMI. Each public method boxes its
 * primitive arguments into wrapper objects and passes them, with a cached reflective Method and a
 * fixed long hash, to the RemoteRef inherited from RemoteStub. It then casts or unboxes whatever
 * the call returns. The static initializer must run first, because it looks up all ninety-six
 * Method objects by name and parameter types and caches each loaded Class in a static field so it
 * is resolved once. Apart from those static caches and the ref set by the constructor, no state is
 * kept between calls. Unchecked, remote and declared checked failures reach the caller unchanged,
 * and other checked exceptions are wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Final, and built on RemoteStub, whose protected ref field carries every call. Implementing
 * RemoteResultSet lets callers use this object wherever that interface is expected, without
 * knowing that each call crosses the network.
 */
public final class RMIResultSetServer_Stub extends RemoteStub implements RemoteResultSet, Remote {
    /**
     * Fixes the serialization identity of the stub itself, which matters when the stub is written
     * into a stream, for example as an argument or result of another remote call. Changing it
     * makes streams written with the old value unreadable.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One reflective handle per remote operation, all assigned by the static initializer and
     * handed to RemoteRef.invoke so it knows which parameter and return types to marshal. The
     * numeric suffix keeps overloads such as the two getBigDecimal forms apart.
     */
    private static Method $method_absolute_0;
    private static Method $method_afterLast_1;
    private static Method $method_beforeFirst_2;
    private static Method $method_cancelRowUpdates_3;
    private static Method $method_clearWarnings_4;
    private static Method $method_close_5;
    private static Method $method_deleteRow_6;
    private static Method $method_findColumn_7;
    private static Method $method_first_8;
    private static Method $method_getArray_9;
    private static Method $method_getAsciiStream_10;
    private static Method $method_getBigDecimal_11;
    private static Method $method_getBigDecimal_12;
    private static Method $method_getBinaryStream_13;
    private static Method $method_getBlob_14;
    private static Method $method_getBoolean_15;
    private static Method $method_getByte_16;
    private static Method $method_getBytes_17;
    private static Method $method_getCharacterStream_18;
    private static Method $method_getClob_19;
    private static Method $method_getConcurrency_20;
    private static Method $method_getCurrentRow_21;
    private static Method $method_getCursorName_22;
    private static Method $method_getDate_23;
    private static Method $method_getDate_24;
    private static Method $method_getDouble_25;
    private static Method $method_getFetchDirection_26;
    private static Method $method_getFetchSize_27;
    private static Method $method_getFloat_28;
    private static Method $method_getHoldability_29;
    private static Method $method_getInt_30;
    private static Method $method_getLong_31;
    private static Method $method_getMetaData_32;
    private static Method $method_getNClob_33;
    private static Method $method_getObject_34;
    private static Method $method_getObject_35;
    private static Method $method_getObject_36;
    private static Method $method_getObject_37;
    private static Method $method_getObject_38;
    private static Method $method_getRef_39;
    private static Method $method_getRow_40;
    private static Method $method_getRows_41;
    private static Method $method_getShort_42;
    private static Method $method_getString_43;
    private static Method $method_getTime_44;
    private static Method $method_getTime_45;
    private static Method $method_getTimestamp_46;
    private static Method $method_getTimestamp_47;
    private static Method $method_getType_48;
    private static Method $method_getURL_49;
    private static Method $method_getWarnings_50;
    private static Method $method_insertRow_51;
    private static Method $method_isAfterLast_52;
    private static Method $method_isBeforeFirst_53;
    private static Method $method_isClosed_54;
    private static Method $method_isFirst_55;
    private static Method $method_isLast_56;
    private static Method $method_last_57;
    private static Method $method_moveToCurrentRow_58;
    private static Method $method_moveToInsertRow_59;
    private static Method $method_next_60;
    private static Method $method_previous_61;
    /**
     * Like every other Method field, this one stays null until the static block assigns it, so no
     * call through the stub can work before class initialization finishes.
     */
    private static Method $method_readObject_62;
    private static Method $method_refreshRow_63;
    private static Method $method_relative_64;
    private static Method $method_rowDeleted_65;
    private static Method $method_rowInserted_66;
    private static Method $method_rowUpdated_67;
    private static Method $method_setFetchDirection_68;
    private static Method $method_setFetchSize_69;
    private static Method $method_updateArray_70;
    private static Method $method_updateAsciiStream_71;
    private static Method $method_updateBigDecimal_72;
    private static Method $method_updateBinaryStream_73;
    private static Method $method_updateBlob_74;
    private static Method $method_updateBoolean_75;
    private static Method $method_updateByte_76;
    private static Method $method_updateBytes_77;
    private static Method $method_updateCharacterStream_78;
    private static Method $method_updateClob_79;
    private static Method $method_updateDate_80;
    private static Method $method_updateDouble_81;
    private static Method $method_updateFloat_82;
    private static Method $method_updateInt_83;
    private static Method $method_updateLong_84;
    private static Method $method_updateNull_85;
    private static Method $method_updateObject_86;
    private static Method $method_updateObject_87;
    private static Method $method_updateRef_88;
    private static Method $method_updateRow_89;
    private static Method $method_updateShort_90;
    private static Method $method_updateString_91;
    private static Method $method_updateTime_92;
    private static Method $method_updateTimestamp_93;
    private static Method $method_wasNull_94;
    private static Method $method_writeObject_95;
    /**
     * Lazy Class cache read only by the static initializer. A null value means the named class has
     * not been loaded yet, and the first lookup that needs it fills it through class$.
     */
    static Class class$com$hxtt$sql$remote$o;
    static Class class$java$lang$String;
    static Class class$java$util$Calendar;
    static Class class$java$lang$Class;
    static Class class$java$util$Map;
    static Class class$java$lang$Object;
    static Class class$java$io$ObjectInputStream;
    static Class class$java$sql$Array;
    /**
     * Cache for the byte[] class, which the static block loads by its binary array name and shares
     * between three update lookups.
     */
    static Class array$B;
    static Class class$java$math$BigDecimal;
    static Class class$java$sql$Blob;
    /**
     * Cache for the char[] class, loaded by its binary array name and used by a single lookup.
     */
    static Class array$C;
    static Class class$java$sql$Clob;
    static Class class$java$sql$Date;
    static Class class$java$sql$Ref;
    static Class class$java$sql$Time;
    static Class class$java$sql$Timestamp;
    static Class class$java$io$ObjectOutputStream;

    /**
     * RemoteStub stores the given RemoteRef in the inherited ref field, and every method below
     * sends its call through it. With a null ref, construction still succeeds and the first call
     * fails with a NullPointerException, which passes through the RuntimeException catch
     * unchanged.
     */
    public RMIResultSetServer_Stub(RemoteRef ref) {
        super(ref);
    }

    
    /**
     * Boxes the target row, so absolute(5) sends an argument array holding Integer 5. The boxed
     * Boolean that invoke returns is unwrapped, so a null reply would surface as
     * NullPointerException and a non-Boolean reply as ClassCastException.
     */
    @Override
	public boolean absolute(int row) throws RemoteException, SQLException {
        try {
            // The long literal is the method hash that RemoteRef.invoke sends to identify the
            // operation to the far side. It must stay paired with this Method field, because the
            // receiving side dispatches on that pairing.
            Object result = this.ref.invoke((Remote)this, $method_absolute_0,
                    new Object[] {new Integer(row)}, -3173858350881720178L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Takes no arguments, so null stands for the argument array. The reply is discarded, and
     * success means only that invoke returned without throwing.
     */
    @Override
	public void afterLast() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_afterLast_1, null,
                    4183173046537121416L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same no-argument shape as afterLast but with its own Method and hash. Those two values are
     * all that tell the two operations apart on the wire, so when editing keep each hash beside
     * its own Method field.
     */
    @Override
	public void beforeFirst() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_beforeFirst_2, null,
                    -4266907194736672007L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends only the operation's identity. An SQLException raised remotely comes back through the
     * SQLException catch unchanged, while a transport failure arrives as RemoteException.
     */
    @Override
	public void cancelRowUpdates() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_cancelRowUpdates_3, null,
                    8410572689345169480L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Loads a class by its binary name for the static initializer. It turns ClassNotFoundException
     * into NoClassDefFoundError so the failure can leave a static block without a
     * checked-exception clause. Only the message of the original exception is carried into the
     * error.
     */
    static Class class$(String className) {
        try {
            // Class.forName with one argument uses the loader that defined this stub, so every
            // name passed in must be visible to that loader.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    /**
     * Clears warnings on the remote side only. The stub caches nothing, so a later getWarnings
     * call makes its own round trip and sees whatever the remote object then holds.
     */
    @Override
	public void clearWarnings() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_clearWarnings_4, null,
                    2259553930934852316L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Forwarded as another no-argument remote call. The stub holds nothing to release, and nothing
     * in it blocks later calls, so how those calls behave afterwards depends wholly on the remote
     * object.
     */
    @Override
	public void close() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_close_5, null,
                    -4742752445160157748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * No row number is sent, so which row is affected depends entirely on the remote cursor
     * position set by earlier calls through this ref, such as absolute or next.
     */
    @Override
	public void deleteRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_deleteRow_6, null,
                    -80350771818453604L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * The column name is the only argument, and the boxed Integer reply is unwrapped, so a reply
     * of Integer 3 yields 3. A null name is sent as null, because the stub checks nothing itself.
     */
    @Override
	public int findColumn(String columnName) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_findColumn_7,
                    new Object[] {columnName}, 2401467750446542928L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns the remote positioning result as a primitive. A reply of Boolean.FALSE becomes false
     * without any exception, so callers must test the value rather than expect an exception.
     */
    @Override
	public boolean first() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_first_8, null,
                    -3163577183480313198L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Boxes the column index and casts the reply to java.sql.Array. A reference cast lets null
     * through, so a null reply reaches the caller as null.
     */
    @Override
	public Array getArray(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getArray_9,
                    new Object[] {new Integer(columnIndex)}, -7792963042823488397L);
            return (Array)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns a byte array rather than a stream: only the boxed index is sent, and the reply is
     * cast to byte[]. The whole value therefore arrives in the single reply instead of being read
     * in pieces.
     */
    @Override
	public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getAsciiStream_10, new Object[] {new Integer(columnIndex)},
                    5745746936950447648L);
            return (byte[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
	/**
	 * Reads the inherited ref once into a local before the call, which behaves the same as using
	 * this.ref directly. A null reply passes the BigDecimal cast and reaches the caller as null.
	 */
	public BigDecimal getBigDecimal(int columnIndex)
            throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_getBigDecimal_11, new Object[] {new Integer(columnIndex)},
                    -5154625133273116701L);
            return (BigDecimal)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends index and scale in that order, matching the {int, int} lookup for this Method, so
     * getBigDecimal(4, 2) sends {Integer 4, Integer 2}. Both elements are Integers, so a swapped
     * order would not be detected locally.
     */
    @Override
	public BigDecimal getBigDecimal(int columnIndex, int scale)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getBigDecimal_12,
                    new Object[] {new Integer(columnIndex), new Integer(scale)},
                    -5626884581796122666L);
            return (BigDecimal)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same transport as getAsciiStream but with its own Method and hash. The reply is cast to
     * byte[], and a null reply stays null.
     */
    @Override
	public byte[] getBinaryStream(int columnIndex)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getBinaryStream_13, new Object[] {new Integer(columnIndex)},
                    8666373731518124512L);
            return (byte[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Casts the reply to Blob, so the caller gets whatever object RMI delivered for that
     * interface. A reply that does not implement Blob raises ClassCastException, which the first
     * catch rethrows unchanged.
     */
    @Override
	public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this, $method_getBlob_14,
                    new Object[] {new Integer(columnIndex)}, 5574161282095129302L);
            return (Blob)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Unwraps the boxed reply with booleanValue(). A primitive cannot be null, so a null reply
     * fails here with NullPointerException instead of returning a value.
     */
    @Override
	public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getBoolean_15, new Object[] {new Integer(columnIndex)},
                    -4412255921050944242L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Expects a Byte in the reply, so Byte -7 returns (byte) -7. An Integer reply, even a small
     * one, is not narrowed and fails the cast with ClassCastException.
     */
    @Override
	public byte getByte(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getByte_16,
                    new Object[] {new Integer(columnIndex)}, -1772303693069577240L);
            return ((Byte)result).byteValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Casts the reply to byte[]. A null reply reaches the caller as null, not as an empty array,
     * so callers must handle both cases.
     */
    @Override
	public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getBytes_17,
                    new Object[] {new Integer(columnIndex)}, 8960337841029353676L);
            return (byte[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns the column as one char[] instead of a Reader. The reply is cast directly, so a
     * String reply throws ClassCastException instead of being converted.
     */
    @Override
	public char[] getCharacterStream(int columnIndex)
            throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_getCharacterStream_18,
                    new Object[] {new Integer(columnIndex)}, -4294426777689117515L);
            return (char[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * One boxed index goes out and the reply is cast to Clob. getNClob sends the same argument
     * shape under a different Method and hash.
     */
    @Override
	public Clob getClob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getClob_19,
                    new Object[] {new Integer(columnIndex)}, 754673962981092252L);
            return (Clob)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Takes no arguments. The remote int comes back boxed and is unwrapped with intValue(), so the
     * caller gets the raw code the remote object reports, with no mapping done here.
     */
    @Override
	public int getConcurrency() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getConcurrency_20, null, 1282812432049197299L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Fetches the whole current row as an Object[] in one call, so a caller can read every column
     * with a single round trip instead of one getter call per column. The array cast lets null
     * through.
     */
    @Override
	public Object[] getCurrentRow() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getCurrentRow_21, null, -2337497139966595624L);
            return (Object[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Takes no arguments and casts the reply to String. A null reply is returned as null.
     */
    @Override
	public String getCursorName() throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_getCursorName_22, null, 195548195863659069L);
            return (String)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Casts the reply to java.sql.Date, the Date type imported above, so a reply of any other Date
     * subclass fails the cast.
     */
    @Override
	public Date getDate(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getDate_23,
                    new Object[] {new Integer(columnIndex)}, 1190259894752840637L);
            return (Date)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the Calendar object as the second element next to the boxed index, matching the {int,
     * Calendar} lookup. The stub writes nothing back into the caller's Calendar after the call.
     */
    @Override
	public Date getDate(int columnIndex, Calendar calendar)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getDate_24,
                    new Object[] {new Integer(columnIndex), calendar}, 3667682814855678794L);
            return (Date)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Unwraps a Double reply, so Double 2.5 returns 2.5. A Float reply is not widened and fails
     * the cast instead.
     */
    @Override
	public double getDouble(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getDouble_25,
                    new Object[] {new Integer(columnIndex)}, 1654380363545533473L);
            return ((Double)result).doubleValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Reads the fetch direction held remotely. It pairs with setFetchDirection, which sends the
     * value the other way, and neither method keeps a copy in the stub.
     */
    @Override
	public int getFetchDirection() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getFetchDirection_26, null, -3078175118119056800L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Unboxes the Integer reply. setFetchSize stores nothing locally, so the value seen here comes
     * from the remote object on every call.
     */
    @Override
	public int getFetchSize() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getFetchSize_27, null, -5194896717524842417L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Unboxes a Float reply with floatValue(). A Double reply is not narrowed and fails the cast
     * with ClassCastException.
     */
    @Override
	public float getFloat(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getFloat_28,
                    new Object[] {new Integer(columnIndex)}, -8219364703771114119L);
            return ((Float)result).floatValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * No-argument query. It returns the boxed int the remote side supplies, unwrapped with
     * intValue(), and a null reply would fail with NullPointerException.
     */
    @Override
	public int getHoldability() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getHoldability_29, null, -1712507797786325877L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Both argument and reply are Integers: getInt(2) sends {Integer 2}, and a reply of Integer 42
     * returns 42. A Long reply is not narrowed and fails the cast.
     */
    @Override
	public int getInt(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getInt_30,
                    new Object[] {new Integer(columnIndex)}, 5407447468572015483L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the index as an Integer but expects a Long back. A reply of Long 10000000000, which is
     * beyond int range, returns that value intact. An Integer reply fails the cast rather than
     * being widened.
     */
    @Override
	public long getLong(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getLong_31,
                    new Object[] {new Integer(columnIndex)}, -1629083319047967793L);
            return ((Long)result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Casts the reply to RemoteResultSetMetaData. Later calls on the returned object go through
     * that object and not through this stub.
     */
    @Override
	public RemoteResultSetMetaData getMetaData()
            throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_getMetaData_32, null, -5148113021484818163L);
            return (RemoteResultSetMetaData)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same shape as getClob but casts the reply to NClob. A Clob reply that does not also
     * implement NClob fails the cast.
     */
    @Override
	public NClob getNClob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getNClob_33,
                    new Object[] {new Integer(columnIndex)}, 8372846175564934594L);
            return (NClob)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns the reply without any cast, so the caller gets whatever type the remote side
     * produced, null included. It is one of the five getObject forms here that cannot fail with
     * ClassCastException inside the stub.
     */
    @Override
	public Object getObject(int columnIndex) throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this, $method_getObject_34,
                    new Object[] {new Integer(columnIndex)}, -3758744563710569865L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the Class object as the second argument, matching the {int, Class} lookup. The reply
     * is not checked against that class here, so a type mismatch shows up only when the caller
     * casts it.
     */
    @Override
	public Object getObject(int columnIndex, Class type)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getObject_35,
                    new Object[] {new Integer(columnIndex), type},
                    -5897272435527409150L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the map as the second argument. Like the other getObject forms, it returns the result
     * uncast.
     */
    @Override
	public Object getObject(int columnIndex, Map map)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getObject_36,
                    new Object[] {new Integer(columnIndex), map},
                    7327199046149765838L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Puts target first and the boxed index second, matching the {Object, int} lookup. This
     * reverses the argument order of the other getObject overloads, so the array order here must
     * not be "tidied" to match them.
     */
    @Override
	public Object getObject(Object target, int index)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getObject_37,
                    new Object[] {target, new Integer(index)},
                    7304833730008552667L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * The only getObject form keyed by a label String instead of an index. Both arguments are
     * references and are sent exactly as given, nulls included.
     */
    @Override
	public Object getObject(String columnLabel, Class type)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getObject_38,
                    new Object[] {columnLabel, type}, -3583911280967683165L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Boxes the index and casts the reply to Ref. A null reply passes through the cast.
     */
    @Override
	public Ref getRef(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getRef_39,
                    new Object[] {new Integer(columnIndex)}, 9110741791615466032L);
            return (Ref)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns the remote row number unboxed. Nothing here checks its range, so zero or a negative
     * value reaches the caller as sent.
     */
    @Override
	public int getRow() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getRow_40,
                    null, 4602555250045239662L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Requests a block of rows in one call: getRows(10, 5) sends {Integer 10, Integer 5} and casts
     * the reply to Object[][]. The stub does not compare the returned length with count, so a
     * shorter block reaches the caller as it is.
     */
    @Override
	public Object[][] getRows(int start, int count)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getRows_41,
                    new Object[] {new Integer(start), new Integer(count)},
                    -1891187830321298324L);
            return (Object[][])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Expects a Short reply, unwrapped with shortValue(), so Short 300 returns 300. An Integer
     * reply fails the cast.
     */
    @Override
	public short getShort(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getShort_42,
                    new Object[] {new Integer(columnIndex)}, -1863147783098317618L);
            return ((Short)result).shortValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Reads the inherited ref once into a local, then casts the reply to String. A null reply is
     * returned as null.
     */
    @Override
	public String getString(int columnIndex) throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this, $method_getString_43,
                    new Object[] {new Integer(columnIndex)}, -4434556081578011009L);
            return (String)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Single-index form that casts the reply to java.sql.Time. The Calendar overload below uses a
     * separate Method and hash.
     */
    @Override
	public Time getTime(int columnIndex) throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this, $method_getTime_44,
                    new Object[] {new Integer(columnIndex)}, 528775739811492159L);
            return (Time)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends {Integer index, calendar}. With a null calendar the second element is null, and the
     * remote side alone decides how to handle that.
     */
    @Override
	public Time getTime(int columnIndex, Calendar calendar)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getTime_45,
                    new Object[] {new Integer(columnIndex), calendar},
                    -1212845872071587933L);
            return (Time)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Casts the reply to Timestamp. The two-argument overload below differs only in also sending a
     * Calendar, under its own Method and hash.
     */
    @Override
	public Timestamp getTimestamp(int columnIndex)
            throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_getTimestamp_46, new Object[] {new Integer(columnIndex)},
                    430588490300014049L);
            return (Timestamp)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * As with getDate and getTime, the Calendar travels as the second element of the argument
     * array and the reply is cast to Timestamp.
     */
    @Override
	public Timestamp getTimestamp(int columnIndex, Calendar calendar)
            throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_getTimestamp_47, new Object[] {new Integer(columnIndex), calendar},
                    4663340503151994137L);
            return (Timestamp)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns the remote type code unboxed. As with getConcurrency, the stub passes the number
     * through without interpreting it.
     */
    @Override
	public int getType() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getType_48,
                    null, -7030183335631564859L);
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Casts the reply to java.net.URL, a serializable class, so a URL value can travel back in the
     * reply.
     */
    @Override
	public URL getURL(int columnIndex) throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_getURL_49,
                    new Object[] {new Integer(columnIndex)}, 6835407063706474871L);
            return (URL)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Returns the reply cast to SQLWarning, or null when the remote side sends null. The stub
     * keeps no warning chain of its own.
     */
    @Override
	public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_getWarnings_50, null, -5833290953717806512L);
            return (SQLWarning)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends no row data. Whatever the remote side inserts therefore comes from state set by
     * earlier calls on this ref, such as moveToInsertRow and the update methods.
     */
    @Override
	public void insertRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_insertRow_51, null,
                    7277829335834061581L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Pure query with no arguments. The boxed Boolean reply is unwrapped, so a null reply would
     * fail at booleanValue().
     */
    @Override
	public boolean isAfterLast() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_isAfterLast_52, null, 1910746783046267210L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same shape as isAfterLast with its own Method and hash. The result reflects the remote
     * cursor at the moment of the call and is not cached.
     */
    @Override
	public boolean isBeforeFirst() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_isBeforeFirst_53, null, 1855551878793974194L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Asks the remote object instead of tracking close() locally. If the remote side cannot be
     * reached, invoke throws RemoteException and no answer is returned.
     */
    @Override
	public boolean isClosed() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_isClosed_54,
                    null, -5246290278107809943L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * No-argument position query. Its Boolean reply is unwrapped exactly as in isLast.
     */
    @Override
	public boolean isFirst() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_isFirst_55,
                    null, -5802713194924985536L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * No-argument position query with its own hash. It returns the unwrapped Boolean from the
     * remote cursor.
     */
    @Override
	public boolean isLast() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_isLast_56,
                    null, 1123237944383748132L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Moves the remote cursor and returns the remote outcome unwrapped. A false reply is a normal
     * result, not an error.
     */
    @Override
	public boolean last() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_last_57, null,
                    8083948465346624980L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * A no-argument, void remote call. Any failure arrives as an exception, because the reply is
     * ignored.
     */
    @Override
	public void moveToCurrentRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_moveToCurrentRow_58, null,
                    -7418848945341088176L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Switches the remote cursor to its insert row. Later update calls and insertRow act on that
     * remote state, since none of them sends the row position.
     */
    @Override
	public void moveToInsertRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_moveToInsertRow_59, null,
                    -7402346655027176978L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Each call is a full round trip, so reading n rows with next plus k column getters costs n
     * times (1 + k) calls. getRows and getCurrentRow can reduce that.
     */
    @Override
	public boolean next() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_next_60, null,
                    -2079643590015066652L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Mirror of next with its own Method and hash. The Boolean reply is unwrapped in the same way.
     */
    @Override
	public boolean previous() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_previous_61,
                    null, -3964337990428253818L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the given ObjectInputStream as the single argument and ignores the reply. Its throws
     * clause names IOException and ClassNotFoundException instead of SQLException, and the catches
     * below follow that.
     */
    @Override
	public void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException, RemoteException {
        try {
            this.ref.invoke((Remote)this, $method_readObject_62,
                    new Object[] {stream}, 1074013269982917753L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Void, no-argument call. Any refreshed values stay on the remote side until a later getter
     * fetches them.
     */
    @Override
	public void refreshRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_refreshRow_63, null,
                    647574118127219891L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * relative(-2) sends Integer -2. The stub does no sign or range check, and the boxed Boolean
     * reply is unwrapped.
     */
    @Override
	public boolean relative(int rows) throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this, $method_relative_64,
                    new Object[] {new Integer(rows)}, 1670792183463910613L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Status query with no arguments. The unwrapped Boolean comes from the remote object.
     */
    @Override
	public boolean rowDeleted() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this, $method_rowDeleted_65,
                    null, -1746184075272037172L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same shape as rowDeleted with its own Method and hash.
     */
    @Override
	public boolean rowInserted() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_rowInserted_66, null, -1090541170265943590L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same shape as rowInserted with its own Method and hash. A null reply fails at
     * booleanValue().
     */
    @Override
	public boolean rowUpdated() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke((Remote)this,
                    $method_rowUpdated_67, null, 5899031969563389207L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Boxes the direction and sends it. The stub does not check the value, so any rejection comes
     * back as a remote SQLException.
     */
    @Override
	public void setFetchDirection(int direction)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_setFetchDirection_68,
                    new Object[] {new Integer(direction)}, -6479048970646691135L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * setFetchSize(0) sends Integer 0 as it is. Because the stub does no range check, any
     * validation, and the SQLException that goes with it, happens remotely.
     */
    @Override
	public void setFetchSize(int rows) throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_setFetchSize_69,
                    new Object[] {new Integer(rows)}, -5456843570850740908L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends {Integer index, value}. A null value is placed in the array as null, and the remote
     * side decides how to treat it.
     */
    @Override
	public void updateArray(int columnIndex, Array value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateArray_70,
                    new Object[] {new Integer(columnIndex), value}, -4759144013855864222L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the whole byte[] in one request instead of streaming it, so the array must already
     * hold the complete value when this is called.
     */
    @Override
	public void updateAsciiStream(int columnIndex, byte[] value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateAsciiStream_71,
                    new Object[] {new Integer(columnIndex), value}, 2819013992572128565L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the boxed index and the BigDecimal object. A null BigDecimal travels as null.
     */
    @Override
	public void updateBigDecimal(int columnIndex, BigDecimal value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateBigDecimal_72,
                    new Object[] {new Integer(columnIndex), value}, -2915180558037962469L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Same argument shape as updateAsciiStream, a boxed index plus byte[], but with its own Method
     * and hash.
     */
    @Override
	public void updateBinaryStream(int columnIndex, byte[] value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateBinaryStream_73,
                    new Object[] {new Integer(columnIndex), value}, -312567386060462651L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the Blob object as the second argument, matching the {int, Blob} lookup.
     */
    @Override
	public void updateBlob(int columnIndex, Blob value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateBlob_74,
                    new Object[] {new Integer(columnIndex), value}, -2197363032727580334L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Maps the primitive onto the shared Boolean constants, so true becomes Boolean.TRUE. The
     * lookup names Boolean.TYPE, and reflection unwraps the value on the far side.
     */
    @Override
	public void updateBoolean(int columnIndex, boolean value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateBoolean_75, new Object[] {
                    new Integer(columnIndex), value ? Boolean.TRUE : Boolean.FALSE
            }, -1491066047025541766L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Wraps the byte in a Byte, so updateByte(1, (byte) -1) sends {Integer 1, Byte -1}. This
     * matches the Byte.TYPE parameter in the lookup.
     */
    @Override
	public void updateByte(int columnIndex, byte value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateByte_76,
                    new Object[] {new Integer(columnIndex), new Byte(value)},
                    4147376950009482580L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Reads the inherited ref once into a local, then sends the boxed index and the byte[] value.
     */
    @Override
	public void updateBytes(int columnIndex, byte[] value)
            throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            ref.invoke((Remote)this, $method_updateBytes_77,
                    new Object[] {new Integer(columnIndex), value}, -8397651358835382912L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the whole char[] in one request, matching the char[] parameter resolved from its
     * binary name in the static block.
     */
    @Override
	public void updateCharacterStream(int columnIndex, char[] value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateCharacterStream_78,
                    new Object[] {new Integer(columnIndex), value}, 3974707021968841746L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the Clob object alongside the boxed index, matching the {int, Clob} lookup.
     */
    @Override
	public void updateClob(int columnIndex, Clob value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateClob_79,
                    new Object[] {new Integer(columnIndex), value}, -7712515038816226942L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * The fully qualified java.sql.Date here is the same type as the imported Date, matching the
     * lookup's java.sql.Date parameter.
     */
    @Override
	public void updateDate(int columnIndex, java.sql.Date value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateDate_80,
                    new Object[] {new Integer(columnIndex), value}, -8292527189695781074L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Wraps the double in a Double, so updateDouble(3, 2.5) sends {Integer 3, Double 2.5}.
     */
    @Override
	public void updateDouble(int columnIndex, double value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateDouble_81,
                    new Object[] {new Integer(columnIndex), new Double(value)},
                    -1963605231349038814L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Wraps the float in a Float, matching the Float.TYPE parameter in the lookup.
     */
    @Override
	public void updateFloat(int columnIndex, float value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateFloat_82,
                    new Object[] {new Integer(columnIndex), new Float(value)},
                    -7550440998708871073L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Copies the Method field into a local before the call, which has the same effect as passing
     * the field directly. updateInt(2, 7) sends {Integer 2, Integer 7}.
     */
    @Override
	public void updateInt(int columnIndex, int value)
            throws RemoteException, SQLException {
        try {
            Method method = $method_updateInt_83;
            this.ref.invoke((Remote)this, method, new Object[] {
                    new Integer(columnIndex), new Integer(value)
            }, -3809636327789335804L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Wraps the long in a Long, so updateLong(2, 10000000000L) sends {Integer 2, Long 10000000000}
     * without truncation.
     */
    @Override
	public void updateLong(int columnIndex, long value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateLong_84,
                    new Object[] {new Integer(columnIndex), new Long(value)},
                    6470513814544006661L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends only the boxed index. No value element is included, matching the single-int lookup.
     */
    @Override
	public void updateNull(int columnIndex) throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateNull_85,
                    new Object[] {new Integer(columnIndex)}, -9211537477457621716L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the value as given in the second position. Its runtime type is whatever the caller
     * passed, and the stub does not inspect it.
     */
    @Override
	public void updateObject(int columnIndex, Object value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateObject_86,
                    new Object[] {new Integer(columnIndex), value}, -1972106263910670237L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * The three-element array {index, value, scaleOrLength} keeps the order of the {int, Object,
     * int} lookup. updateObject(1, v, 2) sends {Integer 1, v, Integer 2}.
     */
    @Override
	public void updateObject(int columnIndex, Object value, int scaleOrLength)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateObject_87,
                    new Object[] {new Integer(columnIndex), value, new Integer(scaleOrLength)},
                    4366511312942393259L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Reads the inherited ref once into a local, then sends the boxed index and the Ref value.
     */
    @Override
	public void updateRef(int columnIndex, Ref value)
            throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            ref.invoke((Remote)this, $method_updateRef_88,
                    new Object[] {new Integer(columnIndex), value}, 1192477882253224105L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends no data. The remote side applies the values set by earlier update calls on this ref.
     */
    @Override
	public void updateRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateRow_89, null,
                    -6789840052454440176L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Wraps the short in a Short, matching the Short.TYPE parameter. updateShort(1, (short) 300)
     * sends {Integer 1, Short 300}.
     */
    @Override
	public void updateShort(int columnIndex, short value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateShort_90,
                    new Object[] {new Integer(columnIndex), new Short(value)},
                    2823046894223059130L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the boxed index and the String. A null string travels as null.
     */
    @Override
	public void updateString(int columnIndex, String value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateString_91,
                    new Object[] {new Integer(columnIndex), value}, -209160092314606407L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the boxed index and the Time value, matching the {int, Time} lookup.
     */
    @Override
	public void updateTime(int columnIndex, Time value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateTime_92,
                    new Object[] {new Integer(columnIndex), value}, -7444505484088266897L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the boxed index and the Timestamp value, matching the {int, Timestamp} lookup.
     */
    @Override
	public void updateTimestamp(int columnIndex, Timestamp value)
            throws RemoteException, SQLException {
        try {
            this.ref.invoke((Remote)this, $method_updateTimestamp_93,
                    new Object[] {new Integer(columnIndex), value}, 6321025984981636624L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * The answer comes entirely from the remote object's state, so it relates only to getters sent
     * to that same remote object. It costs one more round trip.
     */
    @Override
	public boolean wasNull() throws RemoteException, SQLException {
        try {
            RemoteRef ref = this.ref;
            Object result = ref.invoke((Remote)this,
                    $method_wasNull_94, null, -7446505872734854689L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    
    /**
     * Sends the ObjectOutputStream as the only argument. Only IOException is declared, so this has
     * the shortest catch list in the class.
     */
    @Override
	public void writeObject(ObjectOutputStream stream)
            throws IOException, RemoteException {
        try {
            this.ref.invoke((Remote)this, $method_writeObject_95,
                    new Object[] {stream}, 3270796263359941166L);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // There is no ClassNotFoundException or SQLException catch here, so either one from
            // the far side is wrapped in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    static {
        // Resolves every Method before any call can be made. Each lookup repeats the same null
        // test on the cached Class field, so class$ loads the class during the first lookup and
        // each later lookup reads the field.
        try {
            // getMethod needs the exact parameter types, with Integer.TYPE standing for the
            // primitive int. Asking for Integer.class instead would match no absolute(Integer) and
            // throw NoSuchMethodException.
            $method_absolute_0 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("absolute", new Class[] {Integer.TYPE});
            $method_afterLast_1 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("afterLast", new Class[0]);
            $method_beforeFirst_2 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("beforeFirst", new Class[0]);
            $method_cancelRowUpdates_3 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("cancelRowUpdates", new Class[0]);
            $method_clearWarnings_4 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("clearWarnings", new Class[0]);
            $method_close_5 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("close", new Class[0]);
            $method_deleteRow_6 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("deleteRow", new Class[0]);
            // Reference parameter types use the same lazy cache. String is loaded through class$
            // the first time it is needed here, and the field is reused for the getObject(String,
            // Class) and updateString lookups.
            $method_findColumn_7 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("findColumn", new Class[] {
                            class$java$lang$String != null ? class$java$lang$String
                                    : (class$java$lang$String = class$("java.lang.String"))});
            $method_first_8 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("first", new Class[0]);
            $method_getArray_9 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getArray", new Class[] {Integer.TYPE});
            $method_getAsciiStream_10 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getAsciiStream", new Class[] {Integer.TYPE});
            $method_getBigDecimal_11 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getBigDecimal", new Class[] {Integer.TYPE});
            // Two int parameters tell this getBigDecimal apart from the single-int one above.
            // getMethod selects on the full parameter list, not on the name alone.
            $method_getBigDecimal_12 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getBigDecimal", new Class[] {Integer.TYPE, Integer.TYPE});
            $method_getBinaryStream_13 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getBinaryStream", new Class[] {Integer.TYPE});
            $method_getBlob_14 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getBlob", new Class[] {Integer.TYPE});
            $method_getBoolean_15 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getBoolean", new Class[] {Integer.TYPE});
            $method_getByte_16 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getByte", new Class[] {Integer.TYPE});
            $method_getBytes_17 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getBytes", new Class[] {Integer.TYPE});
            $method_getCharacterStream_18 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getCharacterStream", new Class[] {Integer.TYPE});
            $method_getClob_19 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getClob", new Class[] {Integer.TYPE});
            $method_getConcurrency_20 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getConcurrency", new Class[0]);
            $method_getCurrentRow_21 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getCurrentRow", new Class[0]);
            $method_getCursorName_22 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getCursorName", new Class[0]);
            $method_getDate_23 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getDate", new Class[] {Integer.TYPE});
            // The Calendar class is cached on first use here and reused for the getTime and
            // getTimestamp lookups further down.
            $method_getDate_24 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getDate", new Class[] {Integer.TYPE,
                            class$java$util$Calendar != null ? class$java$util$Calendar
                                    : (class$java$util$Calendar = class$("java.util.Calendar"))});
            $method_getDouble_25 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getDouble", new Class[] {Integer.TYPE});
            $method_getFetchDirection_26 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getFetchDirection", new Class[0]);
            $method_getFetchSize_27 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getFetchSize", new Class[0]);
            $method_getFloat_28 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getFloat", new Class[] {Integer.TYPE});
            $method_getHoldability_29 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getHoldability", new Class[0]);
            $method_getInt_30 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getInt", new Class[] {Integer.TYPE});
            $method_getLong_31 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getLong", new Class[] {Integer.TYPE});
            $method_getMetaData_32 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getMetaData", new Class[0]);
            $method_getNClob_33 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getNClob", new Class[] {Integer.TYPE});
            // Five getObject lookups follow, told apart only by their parameter lists: {int},
            // {int, Class}, {int, Map}, {Object, int} and {String, Class}.
            $method_getObject_34 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getObject", new Class[] {Integer.TYPE});
            $method_getObject_35 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getObject", new Class[] {Integer.TYPE,
                            class$java$lang$Class != null ? class$java$lang$Class
                                    : (class$java$lang$Class = class$("java.lang.Class"))});
            $method_getObject_36 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getObject", new Class[] {Integer.TYPE,
                            class$java$util$Map != null ? class$java$util$Map
                                    : (class$java$util$Map = class$("java.util.Map"))});
            // Object comes first here, the reverse of updateObject's {int, Object}, and this must
            // match the order the stub method uses when building its argument array.
            $method_getObject_37 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getObject", new Class[] {
                            class$java$lang$Object != null ? class$java$lang$Object
                                    : (class$java$lang$Object = class$("java.lang.Object")),
                            Integer.TYPE});
            $method_getObject_38 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getObject", new Class[] {
                            class$java$lang$String != null ? class$java$lang$String
                                    : (class$java$lang$String = class$("java.lang.String")),
                            class$java$lang$Class != null ? class$java$lang$Class
                                    : (class$java$lang$Class = class$("java.lang.Class"))});
            $method_getRef_39 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getRef", new Class[] {Integer.TYPE});
            $method_getRow_40 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getRow", new Class[0]);
            $method_getRows_41 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getRows", new Class[] {Integer.TYPE, Integer.TYPE});
            $method_getShort_42 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getShort", new Class[] {Integer.TYPE});
            $method_getString_43 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getString", new Class[] {Integer.TYPE});
            $method_getTime_44 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getTime", new Class[] {Integer.TYPE});
            $method_getTime_45 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getTime", new Class[] {Integer.TYPE,
                            class$java$util$Calendar != null ? class$java$util$Calendar
                                    : (class$java$util$Calendar = class$("java.util.Calendar"))});
            $method_getTimestamp_46 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getTimestamp", new Class[] {Integer.TYPE});
            $method_getTimestamp_47 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getTimestamp", new Class[] {Integer.TYPE,
                            class$java$util$Calendar != null ? class$java$util$Calendar
                                    : (class$java$util$Calendar = class$("java.util.Calendar"))});
            $method_getType_48 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getType", new Class[0]);
            $method_getURL_49 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getURL", new Class[] {Integer.TYPE});
            $method_getWarnings_50 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("getWarnings", new Class[0]);
            $method_insertRow_51 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("insertRow", new Class[0]);
            $method_isAfterLast_52 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("isAfterLast", new Class[0]);
            $method_isBeforeFirst_53 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("isBeforeFirst", new Class[0]);
            $method_isClosed_54 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("isClosed", new Class[0]);
            $method_isFirst_55 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("isFirst", new Class[0]);
            $method_isLast_56 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("isLast", new Class[0]);
            $method_last_57 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("last", new Class[0]);
            $method_moveToCurrentRow_58 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("moveToCurrentRow", new Class[0]);
            $method_moveToInsertRow_59 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("moveToInsertRow", new Class[0]);
            $method_next_60 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("next", new Class[0]);
            $method_previous_61 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("previous", new Class[0]);
            // The stream parameter type is loaded through class$ and cached in its own field,
            // exactly like the other reference parameter types.
            $method_readObject_62 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("readObject", new Class[] {
                            class$java$io$ObjectInputStream != null ? class$java$io$ObjectInputStream
                                    : (class$java$io$ObjectInputStream = class$("java.io.ObjectInputStream"))});
            $method_refreshRow_63 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("refreshRow", new Class[0]);
            $method_relative_64 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("relative", new Class[] {Integer.TYPE});
            $method_rowDeleted_65 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("rowDeleted", new Class[0]);
            $method_rowInserted_66 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("rowInserted", new Class[0]);
            $method_rowUpdated_67 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("rowUpdated", new Class[0]);
            $method_setFetchDirection_68 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("setFetchDirection", new Class[] {Integer.TYPE});
            $method_setFetchSize_69 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("setFetchSize", new Class[] {Integer.TYPE});
            $method_updateArray_70 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateArray", new Class[] {Integer.TYPE,
                            class$java$sql$Array != null ? class$java$sql$Array
                                    : (class$java$sql$Array = class$("java.sql.Array"))});
            // "[B" is the JVM binary name for byte[], which Class.forName accepts. The result is
            // cached in array$B and shared with the updateBinaryStream and updateBytes lookups.
            $method_updateAsciiStream_71 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateAsciiStream", new Class[] {Integer.TYPE,
                            array$B != null ? array$B : (array$B = class$("[B"))});
            $method_updateBigDecimal_72 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateBigDecimal", new Class[] {Integer.TYPE,
                            class$java$math$BigDecimal != null ? class$java$math$BigDecimal
                                    : (class$java$math$BigDecimal = class$("java.math.BigDecimal"))});
            $method_updateBinaryStream_73 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateBinaryStream", new Class[] {Integer.TYPE,
                            array$B != null ? array$B : (array$B = class$("[B"))});
            $method_updateBlob_74 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateBlob", new Class[] {Integer.TYPE,
                            class$java$sql$Blob != null ? class$java$sql$Blob
                                    : (class$java$sql$Blob = class$("java.sql.Blob"))});
            // Primitive wrapper TYPE constants describe primitive parameters: Boolean.TYPE here,
            // and Byte.TYPE, Double.TYPE, Float.TYPE, Long.TYPE and Short.TYPE below.
            $method_updateBoolean_75 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateBoolean", new Class[] {Integer.TYPE, Boolean.TYPE});
            $method_updateByte_76 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateByte", new Class[] {Integer.TYPE, Byte.TYPE});
            $method_updateBytes_77 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateBytes", new Class[] {Integer.TYPE,
                            array$B != null ? array$B : (array$B = class$("[B"))});
            // "[C" is the JVM binary name for char[], cached in array$C for this single use.
            $method_updateCharacterStream_78 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateCharacterStream", new Class[] {Integer.TYPE,
                            array$C != null ? array$C : (array$C = class$("[C"))});
            $method_updateClob_79 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateClob", new Class[] {Integer.TYPE,
                            class$java$sql$Clob != null ? class$java$sql$Clob
                                    : (class$java$sql$Clob = class$("java.sql.Clob"))});
            $method_updateDate_80 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateDate", new Class[] {Integer.TYPE,
                            class$java$sql$Date != null ? class$java$sql$Date
                                    : (class$java$sql$Date = class$("java.sql.Date"))});
            $method_updateDouble_81 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateDouble", new Class[] {Integer.TYPE, Double.TYPE});
            $method_updateFloat_82 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateFloat", new Class[] {Integer.TYPE, Float.TYPE});
            $method_updateInt_83 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateInt", new Class[] {Integer.TYPE, Integer.TYPE});
            $method_updateLong_84 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateLong", new Class[] {Integer.TYPE, Long.TYPE});
            $method_updateNull_85 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateNull", new Class[] {Integer.TYPE});
            $method_updateObject_86 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateObject", new Class[] {Integer.TYPE,
                            class$java$lang$Object != null ? class$java$lang$Object
                                    : (class$java$lang$Object = class$("java.lang.Object"))});
            // The three-parameter updateObject lookup ends with Integer.TYPE for the scale or
            // length, in the same position the stub method puts it in its argument array.
            $method_updateObject_87 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateObject", new Class[] {Integer.TYPE,
                            class$java$lang$Object != null ? class$java$lang$Object
                                    : (class$java$lang$Object = class$("java.lang.Object")),
                            Integer.TYPE});
            $method_updateRef_88 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateRef", new Class[] {Integer.TYPE,
                            class$java$sql$Ref != null ? class$java$sql$Ref
                                    : (class$java$sql$Ref = class$("java.sql.Ref"))});
            $method_updateRow_89 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateRow", new Class[0]);
            $method_updateShort_90 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateShort", new Class[] {Integer.TYPE, Short.TYPE});
            $method_updateString_91 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateString", new Class[] {Integer.TYPE,
                            class$java$lang$String != null ? class$java$lang$String
                                    : (class$java$lang$String = class$("java.lang.String"))});
            $method_updateTime_92 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateTime", new Class[] {Integer.TYPE,
                            class$java$sql$Time != null ? class$java$sql$Time
                                    : (class$java$sql$Time = class$("java.sql.Time"))});
            $method_updateTimestamp_93 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("updateTimestamp", new Class[] {Integer.TYPE,
                            class$java$sql$Timestamp != null ? class$java$sql$Timestamp
                                    : (class$java$sql$Timestamp = class$("java.sql.Timestamp"))});
            $method_wasNull_94 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("wasNull", new Class[0]);
            // This is the last assignment in the block. Only when it succeeds, along with every
            // lookup before it, does class initialization complete and make the stub usable.
            $method_writeObject_95 = (class$com$hxtt$sql$remote$o != null ? class$com$hxtt$sql$remote$o
                    : (class$com$hxtt$sql$remote$o = class$("com.valsalia.sql.remote.o")))
                    .getMethod("writeObject", new Class[] {
                            class$java$io$ObjectOutputStream != null ? class$java$io$ObjectOutputStream
                                    : (class$java$io$ObjectOutputStream = class$("java.io.ObjectOutputStream"))});
        } catch (NoSuchMethodException e) {
            // NoSuchMethodException is checked and cannot leave a static initializer, so it
            // becomes NoSuchMethodError. As an Error it propagates out of class initialization
            // unchanged, later attempts to use the class fail with NoClassDefFoundError, and the
            // original message is not carried over.
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }
}
