/*
 * Client-side RMI stub that makes a remote statement object look local. Each interface method
 * packs its arguments into an Object array and passes it to the RemoteRef given at construction,
 * together with a pre-resolved Method object and a fixed long hash, then casts or unboxes the
 * Object that comes back into the declared return type. The Method objects are looked up once by
 * reflection in the static initializer, on classes loaded by name, and cached in static fields
 * that the call methods only read. RuntimeException, RemoteException and SQLException reach the
 * caller unchanged, while any other checked exception from the remote call is wrapped in
 * UnexpectedException. The stub holds no per-call state besides the inherited reference, so it
 * imposes no order of calls; any ordering rules apply on the remote side.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteStatement;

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
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * One stub instance can stand in wherever a plain, prepared or callable remote statement is
 * expected, because it implements all three interfaces. RemoteStub supplies the serializable shell
 * and the inherited ref field that every method below calls through.
 */
public final class RMICallableStatementServer_Stub extends RemoteStub
        implements RemoteCallableStatement, RemotePreparedStatement, RemoteStatement, Remote {

    /**
     * Fixes the serialization version of the stub, which travels to clients as a serialized
     * object. If the receiving side's copy of this class declares a different value,
     * deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * Cached reflective handles, one per remote overload. They are assigned only in the static
     * initializer and read by the matching method below. The trailing number keeps overloads
     * apart, such as the two addBatch variants here.
     */
    private static Method addBatchMethod0;
    private static Method addBatchMethod1;
    private static Method cancelMethod2;
    private static Method clearBatchMethod3;
    private static Method clearParametersMethod4;
    private static Method clearWarningsMethod5;
    private static Method closeMethod6;
    private static Method closeOnCompletionMethod7;
    /**
     * execute has five overloads, numbered 8 to 12: String; String with int; String with int[];
     * String with String[]; and byte[], byte[], Object[]. Each method body must pass the field
     * whose parameter types match its own signature.
     */
    private static Method executeMethod8;
    private static Method executeMethod9;
    private static Method executeMethod10;
    private static Method executeMethod11;
    private static Method executeMethod12;
    private static Method executeBatchMethod13;
    private static Method executeLargeBatchMethod14;
    /**
     * Handles 15 to 19 cover the executeLargeUpdate overloads in the same five shapes as execute,
     * and their method bodies unbox a Long instead of a Boolean.
     */
    private static Method executeLargeUpdateMethod15;
    private static Method executeLargeUpdateMethod16;
    private static Method executeLargeUpdateMethod17;
    private static Method executeLargeUpdateMethod18;
    private static Method executeLargeUpdateMethod19;
    private static Method executeQueryMethod20;
    private static Method executeQueryMethod21;
    /**
     * Handles 22 to 26 repeat the five overload shapes for executeUpdate, whose results come back
     * boxed as Integer.
     */
    private static Method executeUpdateMethod22;
    private static Method executeUpdateMethod23;
    private static Method executeUpdateMethod24;
    private static Method executeUpdateMethod25;
    private static Method executeUpdateMethod26;
    private static Method findParameterMethod27;
    private static Method getArrayMethod28;
    private static Method getBigDecimalMethod29;
    private static Method getBigDecimalMethod30;
    private static Method getBlobMethod31;
    private static Method getBooleanMethod32;
    private static Method getByteMethod33;
    private static Method getBytesMethod34;
    private static Method getCharacterStreamMethod35;
    private static Method getClobMethod36;
    private static Method getDateMethod37;
    private static Method getDateMethod38;
    private static Method getDoubleMethod39;
    private static Method getFetchDirectionMethod40;
    private static Method getFetchSizeMethod41;
    private static Method getFloatMethod42;
    private static Method getGeneratedKeysMethod43;
    private static Method getIntMethod44;
    private static Method getLargeMaxRowsMethod45;
    private static Method getLargeUpdateCountMethod46;
    private static Method getLongMethod47;
    private static Method getMaxFieldSizeMethod48;
    private static Method getMaxRowsMethod49;
    private static Method getMetaDataMethod50;
    private static Method getMoreResultsMethod51;
    private static Method getMoreResultsMethod52;
    private static Method getNCharacterStreamMethod53;
    private static Method getNClobMethod54;
    private static Method getNStringMethod55;
    /**
     * Three getObject handles: index only, index with a Class, and index with a Map. The body of
     * each getObject returns the remote result as a plain Object with no cast.
     */
    private static Method getObjectMethod56;
    private static Method getObjectMethod57;
    private static Method getObjectMethod58;
    private static Method getParameterMetaDataMethod59;
    private static Method getQueryTimeoutMethod60;
    private static Method getRefMethod61;
    private static Method getResultSetMethod62;
    private static Method getResultSetConcurrencyMethod63;
    private static Method getResultSetHoldabilityMethod64;
    private static Method getResultSetTypeMethod65;
    private static Method getRowIdMethod66;
    private static Method getShortMethod67;
    private static Method getStringMethod68;
    private static Method getTimeMethod69;
    private static Method getTimeMethod70;
    private static Method getTimestampMethod71;
    private static Method getTimestampMethod72;
    private static Method getURLMethod73;
    private static Method getUpdateCountMethod74;
    private static Method getWarningsMethod75;
    private static Method isCloseOnCompletionMethod76;
    private static Method isClosedMethod77;
    private static Method isPoolableMethod78;
    /**
     * Three registerOutParameter handles differ in their third parameter: none, an int scale, or a
     * String type name.
     */
    private static Method registerOutParameterMethod79;
    private static Method registerOutParameterMethod80;
    private static Method registerOutParameterMethod81;
    private static Method setCursorNameMethod82;
    private static Method setEscapeProcessingMethod83;
    private static Method setFetchDirectionMethod84;
    private static Method setFetchSizeMethod85;
    private static Method setLargeMaxRowsMethod86;
    private static Method setMaxFieldSizeMethod87;
    private static Method setMaxRowsMethod88;
    private static Method setParametersMethod89;
    private static Method setPoolableMethod90;
    private static Method setQueryTimeoutMethod91;
    private static Method wasNullMethod92;

    /**
     * Class caches filled lazily while the static block runs. Each lookup tests the field for null
     * and loads the class by name only on first use, so a class named in dozens of lookups is
     * loaded once. The three statement-related fields hold whatever classes the static block loads
     * from the names it gives, which are different names from the imported interface types.
     */
    static Class class$com$hxtt$sql$remote$RemotePreparedStatement;
    static Class class$com$hxtt$sql$remote$RemoteStatement;
    /**
     * Caches java.lang.String, which appears as a parameter type in many lookups, including every
     * sql-taking overload.
     */
    static Class class$java$lang$String;
    /**
     * Array class caches are loaded through the descriptor-style names that Class.forName expects
     * for arrays, for example "[I" for int[] and "[Ljava.lang.String;" for String[].
     */
    static Class arrayInt;
    static Class arrayString;
    static Class arrayByte;
    static Class arrayObject;
    static Class class$com$hxtt$sql$remote$RemoteCallableStatement;
    /**
     * Caches for Calendar, Class and Map are needed only by the getDate, getTime, getTimestamp and
     * getObject variants that take such an extra argument.
     */
    static Class class$java$util$Calendar;
    static Class class$java$lang$Class;
    static Class class$java$util$Map;

    static {
        // Every lookup follows one shape: take the cached Class or load it, then call getMethod
        // with the exact parameter types. Primitives are given as Integer.TYPE, Long.TYPE or
        // Boolean.TYPE, so execute(String, int) matches a method taking a primitive int rather
        // than one taking Integer.
        try {
            // addBatch with no arguments is resolved on the class cached in the prepared-statement
            // field, whereas addBatch(String) on the next line comes from the plain-statement
            // field. getMethod also finds public methods that the class inherits.
            addBatchMethod0 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("addBatch", new Class[]{});
            // The String cache is filled here on first use; every later lookup that needs String
            // finds it already set and skips classForName.
            addBatchMethod1 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("addBatch", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            cancelMethod2 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("cancel", new Class[]{});
            clearBatchMethod3 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("clearBatch", new Class[]{});
            clearParametersMethod4 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("clearParameters", new Class[]{});
            clearWarningsMethod5 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("clearWarnings", new Class[]{});
            closeMethod6 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("close", new Class[]{});
            closeOnCompletionMethod7 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("closeOnCompletion", new Class[]{});
            // The four sql-taking execute lookups all use the plain-statement class and differ
            // only in the second parameter type. A mismatch between these types and the real
            // remote signature surfaces here as NoSuchMethodException.
            executeMethod8 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            executeMethod9 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), Integer.TYPE});
            // The first appearance of arrayInt loads int[] through "[I"; executeUpdate and
            // executeLargeUpdate later reuse the cached value.
            executeMethod10 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), arrayInt != null ? arrayInt : (arrayInt = classForName("[I"))});
            executeMethod11 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), arrayString != null ? arrayString : (arrayString = classForName("[Ljava.lang.String;"))});
            // The byte[], byte[], Object[] shape is shared by execute, executeLargeUpdate,
            // executeQuery, executeUpdate and setParameters, and all five are resolved on the
            // prepared-statement class. arrayByte appears twice because the signature has two
            // byte[] parameters; the second test finds it already cached.
            executeMethod12 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("execute", new Class[]{arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayObject != null ? arrayObject : (arrayObject = classForName("[Ljava.lang.Object;"))});
            executeBatchMethod13 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeBatch", new Class[]{});
            // executeLargeBatch and the other large-count lookups have the same structure as their
            // int counterparts; only the names differ, since getMethod matches on name and
            // parameter types, not return type.
            executeLargeBatchMethod14 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeBatch", new Class[]{});
            executeLargeUpdateMethod15 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            executeLargeUpdateMethod16 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), Integer.TYPE});
            executeLargeUpdateMethod17 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), arrayInt != null ? arrayInt : (arrayInt = classForName("[I"))});
            executeLargeUpdateMethod18 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), arrayString != null ? arrayString : (arrayString = classForName("[Ljava.lang.String;"))});
            executeLargeUpdateMethod19 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("executeLargeUpdate", new Class[]{arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayObject != null ? arrayObject : (arrayObject = classForName("[Ljava.lang.Object;"))});
            executeQueryMethod20 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeQuery", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            executeQueryMethod21 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("executeQuery", new Class[]{arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayObject != null ? arrayObject : (arrayObject = classForName("[Ljava.lang.Object;"))});
            executeUpdateMethod22 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            executeUpdateMethod23 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), Integer.TYPE});
            executeUpdateMethod24 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), arrayInt != null ? arrayInt : (arrayInt = classForName("[I"))});
            executeUpdateMethod25 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String")), arrayString != null ? arrayString : (arrayString = classForName("[Ljava.lang.String;"))});
            executeUpdateMethod26 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("executeUpdate", new Class[]{arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayObject != null ? arrayObject : (arrayObject = classForName("[Ljava.lang.Object;"))});
            // findParameter and the indexed getters, such as getArray below, are resolved on the
            // class cached in the callable field, and each takes the parameter index as a
            // primitive int.
            findParameterMethod27 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("findParameter", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            getArrayMethod28 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getArray", new Class[]{Integer.TYPE});
            getBigDecimalMethod29 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getBigDecimal", new Class[]{Integer.TYPE});
            // The two-int getBigDecimal overload is told apart from the one-int overload above
            // only by its parameter count.
            getBigDecimalMethod30 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getBigDecimal", new Class[]{Integer.TYPE, Integer.TYPE});
            getBlobMethod31 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getBlob", new Class[]{Integer.TYPE});
            getBooleanMethod32 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getBoolean", new Class[]{Integer.TYPE});
            getByteMethod33 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getByte", new Class[]{Integer.TYPE});
            getBytesMethod34 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getBytes", new Class[]{Integer.TYPE});
            getCharacterStreamMethod35 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getCharacterStream", new Class[]{Integer.TYPE});
            getClobMethod36 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getClob", new Class[]{Integer.TYPE});
            getDateMethod37 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getDate", new Class[]{Integer.TYPE});
            // Overloads with a Calendar add the cached Calendar class as a second parameter type;
            // getTime and getTimestamp follow the same pattern further down.
            getDateMethod38 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getDate", new Class[]{Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = classForName("java.util.Calendar"))});
            getDoubleMethod39 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getDouble", new Class[]{Integer.TYPE});
            // Statement-level settings such as fetch direction and fetch size come from the
            // plain-statement class even though this stub also implements the callable interface.
            getFetchDirectionMethod40 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getFetchDirection", new Class[]{});
            getFetchSizeMethod41 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getFetchSize", new Class[]{});
            getFloatMethod42 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getFloat", new Class[]{Integer.TYPE});
            getGeneratedKeysMethod43 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getGeneratedKeys", new Class[]{});
            getIntMethod44 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getInt", new Class[]{Integer.TYPE});
            getLargeMaxRowsMethod45 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getLargeMaxRows", new Class[]{});
            getLargeUpdateCountMethod46 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getLargeUpdateCount", new Class[]{});
            getLongMethod47 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getLong", new Class[]{Integer.TYPE});
            getMaxFieldSizeMethod48 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getMaxFieldSize", new Class[]{});
            getMaxRowsMethod49 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getMaxRows", new Class[]{});
            // getMetaData and getParameterMetaData are resolved on the prepared-statement class.
            getMetaDataMethod50 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("getMetaData", new Class[]{});
            getMoreResultsMethod51 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getMoreResults", new Class[]{});
            getMoreResultsMethod52 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getMoreResults", new Class[]{Integer.TYPE});
            getNCharacterStreamMethod53 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getNCharacterStream", new Class[]{Integer.TYPE});
            getNClobMethod54 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getNClob", new Class[]{Integer.TYPE});
            getNStringMethod55 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getNString", new Class[]{Integer.TYPE});
            getObjectMethod56 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getObject", new Class[]{Integer.TYPE});
            // getObject(int, Class) names java.lang.Class itself as a parameter type, which is why
            // Class has a cache of its own.
            getObjectMethod57 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getObject", new Class[]{Integer.TYPE, class$java$lang$Class != null ? class$java$lang$Class : (class$java$lang$Class = classForName("java.lang.Class"))});
            getObjectMethod58 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getObject", new Class[]{Integer.TYPE, class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = classForName("java.util.Map"))});
            getParameterMetaDataMethod59 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("getParameterMetaData", new Class[]{});
            getQueryTimeoutMethod60 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getQueryTimeout", new Class[]{});
            getRefMethod61 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getRef", new Class[]{Integer.TYPE});
            getResultSetMethod62 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSet", new Class[]{});
            getResultSetConcurrencyMethod63 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetConcurrency", new Class[]{});
            getResultSetHoldabilityMethod64 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetHoldability", new Class[]{});
            getResultSetTypeMethod65 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetType", new Class[]{});
            getRowIdMethod66 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getRowId", new Class[]{Integer.TYPE});
            getShortMethod67 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getShort", new Class[]{Integer.TYPE});
            getStringMethod68 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getString", new Class[]{Integer.TYPE});
            getTimeMethod69 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getTime", new Class[]{Integer.TYPE});
            getTimeMethod70 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getTime", new Class[]{Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = classForName("java.util.Calendar"))});
            getTimestampMethod71 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getTimestamp", new Class[]{Integer.TYPE});
            getTimestampMethod72 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getTimestamp", new Class[]{Integer.TYPE, class$java$util$Calendar != null ? class$java$util$Calendar : (class$java$util$Calendar = classForName("java.util.Calendar"))});
            getURLMethod73 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("getURL", new Class[]{Integer.TYPE});
            getUpdateCountMethod74 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getUpdateCount", new Class[]{});
            getWarningsMethod75 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("getWarnings", new Class[]{});
            isCloseOnCompletionMethod76 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("isCloseOnCompletion", new Class[]{});
            isClosedMethod77 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("isClosed", new Class[]{});
            isPoolableMethod78 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("isPoolable", new Class[]{});
            // The three registerOutParameter lookups share the leading int, int pair; the third
            // adds either Integer.TYPE for a scale or String for a type name.
            registerOutParameterMethod79 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("registerOutParameter", new Class[]{Integer.TYPE, Integer.TYPE});
            registerOutParameterMethod80 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("registerOutParameter", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE});
            registerOutParameterMethod81 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("registerOutParameter", new Class[]{Integer.TYPE, Integer.TYPE, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            setCursorNameMethod82 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setCursorName", new Class[]{class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = classForName("java.lang.String"))});
            // setEscapeProcessing and setPoolable take primitive booleans, so their lookups use
            // Boolean.TYPE rather than the Boolean wrapper class.
            setEscapeProcessingMethod83 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setEscapeProcessing", new Class[]{Boolean.TYPE});
            setFetchDirectionMethod84 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setFetchDirection", new Class[]{Integer.TYPE});
            setFetchSizeMethod85 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setFetchSize", new Class[]{Integer.TYPE});
            // setLargeMaxRows is the only lookup here with a long parameter, hence Long.TYPE.
            setLargeMaxRowsMethod86 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setLargeMaxRows", new Class[]{Long.TYPE});
            setMaxFieldSizeMethod87 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setMaxFieldSize", new Class[]{Integer.TYPE});
            setMaxRowsMethod88 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setMaxRows", new Class[]{Integer.TYPE});
            setParametersMethod89 = (class$com$hxtt$sql$remote$RemotePreparedStatement != null ? class$com$hxtt$sql$remote$RemotePreparedStatement : (class$com$hxtt$sql$remote$RemotePreparedStatement = classForName("com.valsalia.sql.remote.k"))).getMethod("setParameters", new Class[]{arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayByte != null ? arrayByte : (arrayByte = classForName("[B")), arrayObject != null ? arrayObject : (arrayObject = classForName("[Ljava.lang.Object;"))});
            setPoolableMethod90 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setPoolable", new Class[]{Boolean.TYPE});
            setQueryTimeoutMethod91 = (class$com$hxtt$sql$remote$RemoteStatement != null ? class$com$hxtt$sql$remote$RemoteStatement : (class$com$hxtt$sql$remote$RemoteStatement = classForName("com.valsalia.sql.remote.b"))).getMethod("setQueryTimeout", new Class[]{Integer.TYPE});
            // wasNull is the last lookup. If any earlier lookup throws, the fields after it stay
            // null, but class initialization fails anyway, so no call method runs with a null
            // handle.
            wasNullMethod92 = (class$com$hxtt$sql$remote$RemoteCallableStatement != null ? class$com$hxtt$sql$remote$RemoteCallableStatement : (class$com$hxtt$sql$remote$RemoteCallableStatement = classForName("com.valsalia.sql.remote.h"))).getMethod("wasNull", new Class[]{});
        } catch (NoSuchMethodException e) {
            // Because NoSuchMethodError is an Error, it leaves class initialization unchanged. The
            // class is then marked erroneous, and later attempts to use it throw
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public RMICallableStatementServer_Stub(RemoteRef ref) {
        // RemoteObject stores the reference in the protected ref field that every call method
        // invokes through; the stub adds no state of its own.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of addBatch()
    public void addBatch() throws RemoteException, SQLException {
        // Each remote method has this shape: one invoke call, then four catch clauses that decide
        // which exceptions the caller sees.
        try {
            // No-argument calls pass null instead of an empty array as the parameter list. The
            // long is the method hash that RemoteRef sends so the server-side dispatcher can
            // select the method, so it has to agree with the server's method signature.
            ref.invoke(this, addBatchMethod0, null, 2935608626219641755L);
        } catch (RuntimeException e) {
            // The RuntimeException clause comes before the Exception clause so that unchecked
            // exceptions, including any ClassCastException or NullPointerException from converting
            // a result, reach the caller as they are and are not wrapped.
            throw e;
        } catch (RemoteException e) {
            // Transport and marshalling failures arrive as RemoteException subclasses and are
            // rethrown without wrapping, matching the throws clause of the interface.
            throw e;
        } catch (SQLException e) {
            // An SQLException raised on the remote side arrives after unmarshalling and is
            // rethrown unchanged, so callers see the database error itself.
            throw e;
        } catch (Exception e) {
            // RemoteRef.invoke declares Exception, so any other checked exception ends up here.
            // UnexpectedException is itself a RemoteException, which keeps the method within its
            // declared throws clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of addBatch(String)
    public void addBatch(String sql)
            throws RemoteException, SQLException {
        try {
            // sql is sent as the only element of the parameter array. A null sql travels as a null
            // element; how it is handled is up to the remote implementation, because the stub does
            // not check it.
            ref.invoke(this, addBatchMethod1, new Object[]{sql}, 7619638431406324265L);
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

    // implementation of cancel()
    public void cancel() throws RemoteException, SQLException {
        try {
            // cancel is a separate remote round trip. If the RemoteRef blocks on one call at a
            // time, it only reaches the server while another statement call is running if it comes
            // from another thread.
            ref.invoke(this, cancelMethod2, null, -5791435866744698102L);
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
     * Class.forName here uses the class loader that defined this stub, so the classes named in the
     * static block must be visible to that loader.
     */
    static Class classForName(String n) {
        try {
            // The method is static and has package access because the static initializer calls it
            // inside expressions before any instance exists.
            return Class.forName(n);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes NoClassDefFoundError with the same
            // message, so the static block needs no extra catch for it. The Error then aborts
            // class initialization.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of clearBatch()
    public void clearBatch() throws RemoteException, SQLException {
        try {
            // The call returns nothing, so the Object from invoke is discarded; only an exception
            // carries information back.
            ref.invoke(this, clearBatchMethod3, null, 7498885413679809968L);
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

    // implementation of clearParameters()
    public void clearParameters() throws RemoteException, SQLException {
        try {
            // This call is dispatched with the handle resolved on the prepared-statement class but
            // travels through the same ref as the plain-statement calls. On the wire the hash
            // identifies the method, not the class object.
            ref.invoke(this, clearParametersMethod4, null, -263608659435997163L);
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

    // implementation of clearWarnings()
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            // Clearing warnings happens remotely. Because the stub caches nothing, a later
            // getWarnings call makes a fresh round trip to read the remote state.
            ref.invoke(this, clearWarningsMethod5, null, 2259553930934852316L);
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

    // implementation of close()
    public void close() throws RemoteException, SQLException {
        try {
            // The stub keeps no closed flag. After this call it still forwards further calls, and
            // any refusal comes back from the remote side as an exception. A RemoteException here
            // does not tell whether the remote close ran.
            ref.invoke(this, closeMethod6, null, -4742752445160157748L);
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

    // implementation of closeOnCompletion()
    public void closeOnCompletion() throws RemoteException, SQLException {
        try {
            // This call only forwards a flag to the remote statement. isCloseOnCompletion below
            // reads it back with another round trip instead of from a local copy.
            ref.invoke(this, closeOnCompletionMethod7, null, -2905472497989588038L);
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

    // implementation of execute(String)
    public boolean execute(String sql)
            throws RemoteException, SQLException {
        try {
            // invoke returns the remote boolean boxed as an Object. If a null result came back,
            // booleanValue would throw NullPointerException, which the RuntimeException clause
            // passes through.
            Object result = ref.invoke(this, executeMethod8, new Object[]{sql}, 5532388664782861499L);
            // The cast expects exactly Boolean. Any other object type from the remote side fails
            // with ClassCastException instead of being converted.
            return ((Boolean) result).booleanValue();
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

    // implementation of execute(String, int)
    public boolean execute(String sql, int autoGeneratedKeys)
            throws RemoteException, SQLException {
        try {
            // The int is boxed because the parameter list is an Object array. For example,
            // execute(sql, 1) sends {sql, Integer 1}, and the dispatching side unboxes it to match
            // the int parameter in the looked-up Method.
            Object result = ref.invoke(this, executeMethod9, new Object[]{sql, new Integer(autoGeneratedKeys)}, 6107407633881359335L);
            return ((Boolean) result).booleanValue();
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

    // implementation of execute(String, int[])
    public boolean execute(String sql, int[] columnIndexes)
            throws RemoteException, SQLException {
        try {
            // An array goes in as one element of the parameter list, not spread out. For example,
            // execute(sql, new int[]{1, 2}) sends a two-element Object array whose second element
            // is the int[] itself.
            Object result = ref.invoke(this, executeMethod10, new Object[]{sql, columnIndexes}, -3698447907173699391L);
            return ((Boolean) result).booleanValue();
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

    // implementation of execute(String, String[])
    public boolean execute(String sql, String[] columnNames)
            throws RemoteException, SQLException {
        try {
            // columnNames is marshalled by value like any serializable argument, so changes the
            // remote side makes to its copy do not reach the caller's array.
            Object result = ref.invoke(this, executeMethod11, new Object[]{sql, columnNames}, -3670532465419115051L);
            return ((Boolean) result).booleanValue();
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

    // implementation of execute(byte[], byte[], Object[])
    public boolean execute(byte[] firstBytes, byte[] secondBytes,
                           Object[] objects)
            throws RemoteException, SQLException {
        try {
            // The three arrays are passed through as given, using the Method looked up on the
            // prepared-statement class. The stub neither inspects nor checks their contents or
            // lengths.
            Object result = ref.invoke(this, executeMethod12, new Object[]{firstBytes, secondBytes, objects}, -7554835199114664415L);
            return ((Boolean) result).booleanValue();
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

    // implementation of executeBatch()
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            // Batch results come back as a single int[] object. One round trip returns the counts
            // for the whole batch.
            Object result = ref.invoke(this, executeBatchMethod13, null, -9084742821887616118L);
            // A reference cast lets null through, so a null int[] from the remote side is returned
            // as null. The boxed-primitive methods, by contrast, throw NullPointerException on
            // null.
            return ((int[]) result);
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

    // implementation of executeLargeBatch()
    public long[] executeLargeBatch() throws RemoteException, SQLException {
        try {
            // Same flow as executeBatch, but the result is cast to long[]. A reply of type int[]
            // would fail this cast with ClassCastException.
            Object result = ref.invoke(this, executeLargeBatchMethod14, null, -4722783414650998340L);
            return ((long[]) result);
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

    // implementation of executeLargeUpdate(String)
    public long executeLargeUpdate(String sql)
            throws RemoteException, SQLException {
        try {
            // The count comes back boxed as Long and is unboxed by longValue. Counts above
            // Integer.MAX_VALUE, such as 3000000000, survive here intact, whereas the
            // executeUpdate variants carry an Integer.
            Object result = ref.invoke(this, executeLargeUpdateMethod15, new Object[]{sql}, -5018306279401076908L);
            return ((Long) result).longValue();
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

    // implementation of executeLargeUpdate(String, int)
    public long executeLargeUpdate(String sql, int autoGeneratedKeys)
            throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, executeLargeUpdateMethod16, new Object[]{sql, new Integer(autoGeneratedKeys)}, 8092707419384423644L);
            return ((Long) result).longValue();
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

    // implementation of executeLargeUpdate(String, int[])
    public long executeLargeUpdate(String sql, int[] columnIndexes)
            throws RemoteException, SQLException {
        try {
            // The same marshalling as execute(String, int[]): the index array is one argument and
            // is sent by value.
            Object result = ref.invoke(this, executeLargeUpdateMethod17, new Object[]{sql, columnIndexes}, -5663703516756603494L);
            return ((Long) result).longValue();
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

    // implementation of executeLargeUpdate(String, String[])
    public long executeLargeUpdate(String sql, String[] columnNames)
            throws RemoteException, SQLException {
        try {
            // The column-name array is sent by value; the long count is unboxed from the Long
            // reply.
            Object result = ref.invoke(this, executeLargeUpdateMethod18, new Object[]{sql, columnNames}, -341643408819169192L);
            return ((Long) result).longValue();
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

    // implementation of executeLargeUpdate(byte[], byte[], Object[])
    public long executeLargeUpdate(byte[] firstBytes,
                                   byte[] secondBytes,
                                   Object[] objects) throws RemoteException, SQLException {
        try {
            // This is the prepared form of executeLargeUpdate: three arrays in, a boxed Long out,
            // dispatched through the handle from the prepared-statement class.
            Object result = ref.invoke(this, executeLargeUpdateMethod19, new Object[]{firstBytes, secondBytes, objects}, -6170645773748213914L);
            return ((Long) result).longValue();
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

    // implementation of executeQuery(String)
    public RemoteResultSet executeQuery(String sql)
            throws RemoteException, SQLException {
        try {
            // The reply is cast to RemoteResultSet and returned as is; a null reply is returned as
            // null, and any other type fails the cast.
            Object result = ref.invoke(this, executeQueryMethod20, new Object[]{sql}, 1403833171795453137L);
            return ((RemoteResultSet) result);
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

    // implementation of executeQuery(byte[], byte[], Object[])
    public RemoteResultSet executeQuery(byte[] firstBytes,
                                        byte[] secondBytes, Object[] objects)
            throws RemoteException, SQLException {
        try {
            // This is the prepared form of executeQuery. The two byte arrays and the object array
            // are sent unchanged, and the reply is cast the same way as for executeQuery(String).
            Object result = ref.invoke(this, executeQueryMethod21, new Object[]{firstBytes, secondBytes, objects}, -9074255714016839359L);
            return ((RemoteResultSet) result);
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

    // implementation of executeUpdate(String)
    public int executeUpdate(String sql)
            throws RemoteException, SQLException {
        try {
            // Update counts return as Integer. Unboxing a null reply would throw
            // NullPointerException, which reaches the caller unwrapped.
            Object result = ref.invoke(this, executeUpdateMethod22, new Object[]{sql}, 803751811537573849L);
            return ((Integer) result).intValue();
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

    // implementation of executeUpdate(String, int)
    public int executeUpdate(String sql, int autoGeneratedKeys)
            throws RemoteException, SQLException {
        try {
            // For example, executeUpdate(sql, 2) sends {sql, Integer 2}. The boxing keeps the
            // value; only its form changes for the Object array.
            Object result = ref.invoke(this, executeUpdateMethod23, new Object[]{sql, new Integer(autoGeneratedKeys)}, 4123457203285882024L);
            return ((Integer) result).intValue();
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

    // implementation of executeUpdate(String, int[])
    public int executeUpdate(String sql, int[] columnIndexes)
            throws RemoteException, SQLException {
        try {
            // Index array in, Integer count out; the array is serialized with the call, so later
            // changes to the caller's array do not affect this call.
            Object result = ref.invoke(this, executeUpdateMethod24, new Object[]{sql, columnIndexes}, 2176847357686501261L);
            return ((Integer) result).intValue();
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

    // implementation of executeUpdate(String, String[])
    public int executeUpdate(String sql, String[] columnNames)
            throws RemoteException, SQLException {
        try {
            // Same flow as the int[] variant, with a String[] of column names as the second
            // argument.
            Object result = ref.invoke(this, executeUpdateMethod25, new Object[]{sql, columnNames}, 9028987872242585038L);
            return ((Integer) result).intValue();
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

    // implementation of executeUpdate(byte[], byte[], Object[])
    public int executeUpdate(byte[] firstBytes, byte[] secondBytes,
                             Object[] objects) throws RemoteException, SQLException {
        try {
            // This is the prepared form of executeUpdate: three arrays in through the
            // prepared-statement handle, and a boxed Integer count out.
            Object result = ref.invoke(this, executeUpdateMethod26, new Object[]{firstBytes, secondBytes, objects}, 518004327477746568L);
            return ((Integer) result).intValue();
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

    // implementation of findParameter(String)
    public int findParameter(String parameterName) throws RemoteException, SQLException {
        try {
            // The name lookup runs remotely, and the index comes back boxed as Integer. A
            // parameterName of null travels as a null element, because the stub does not check it.
            Object result = ref.invoke(this, findParameterMethod27, new Object[]{parameterName}, 5663969283117331602L);
            return ((Integer) result).intValue();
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

    // implementation of getArray(int)
    public Array getArray(int parameterIndex) throws RemoteException, SQLException {
        try {
            // parameterIndex is boxed into an Integer. The Array that comes back is whatever
            // object invoke unmarshals, cast without further checks.
            Object result = ref.invoke(this, getArrayMethod28, new Object[]{new Integer(parameterIndex)}, -7792963042823488397L);
            return ((Array) result);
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

    // implementation of getBigDecimal(int)
    public BigDecimal getBigDecimal(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The decimal arrives as a BigDecimal reference, so a null reply is returned as null,
            // not as an exception.
            Object result = ref.invoke(this, getBigDecimalMethod29, new Object[]{new Integer(parameterIndex)}, -5154625133273116701L);
            return ((BigDecimal) result);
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

    // implementation of getBigDecimal(int, int)
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws RemoteException, SQLException {
        try {
            // Index and scale are sent in declaration order. For example, getBigDecimal(3, 2)
            // sends {Integer 3, Integer 2}, matching the Method resolved with two int parameters.
            Object result = ref.invoke(this, getBigDecimalMethod30, new Object[]{new Integer(parameterIndex), new Integer(scale)}, -5626884581796122666L);
            return ((BigDecimal) result);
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

    // implementation of getBlob(int)
    public Blob getBlob(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The Blob reference that comes back is cast and returned. Whether it reads remote
            // data or holds a copy depends on the object the remote side returns.
            Object result = ref.invoke(this, getBlobMethod31, new Object[]{new Integer(parameterIndex)}, 5574161282095129302L);
            return ((Blob) result);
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

    // implementation of getBoolean(int)
    public boolean getBoolean(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The boolean crosses the wire boxed and is unboxed here. Whether it came from a SQL
            // NULL can only be learned through a separate wasNull call.
            Object result = ref.invoke(this, getBooleanMethod32, new Object[]{new Integer(parameterIndex)}, -4412255921050944242L);
            return ((Boolean) result).booleanValue();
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

    // implementation of getByte(int)
    public byte getByte(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The cast expects exactly Byte. A reply boxed as another numeric type, such as
            // Integer, fails with ClassCastException instead of being narrowed.
            Object result = ref.invoke(this, getByteMethod33, new Object[]{new Integer(parameterIndex)}, -1772303693069577240L);
            return ((Byte) result).byteValue();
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

    // implementation of getBytes(int)
    public byte[] getBytes(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The byte array returns as one serialized object. A null reply is returned as null.
            Object result = ref.invoke(this, getBytesMethod34, new Object[]{new Integer(parameterIndex)}, 8960337841029353676L);
            return ((byte[]) result);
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

    // implementation of getCharacterStream(int)
    public java.io.Reader getCharacterStream(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The reply is cast to java.io.Reader. The stream object must have survived
            // marshalling for invoke to return it at all.
            Object result = ref.invoke(this, getCharacterStreamMethod35, new Object[]{new Integer(parameterIndex)}, -923267455790478016L);
            return ((java.io.Reader) result);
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

    // implementation of getClob(int)
    public Clob getClob(int parameterIndex) throws RemoteException, SQLException {
        try {
            // Same pattern as getBlob: a reference cast, with null passed through.
            Object result = ref.invoke(this, getClobMethod36, new Object[]{new Integer(parameterIndex)}, 754673962981092252L);
            return ((Clob) result);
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

    // implementation of getDate(int)
    public Date getDate(int parameterIndex) throws RemoteException, SQLException {
        try {
            // This overload carries only the index; the Calendar overload below sends one more
            // argument and uses its own handle and hash.
            Object result = ref.invoke(this, getDateMethod37, new Object[]{new Integer(parameterIndex)}, 1190259894752840637L);
            return ((Date) result);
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

    // implementation of getDate(int, Calendar)
    public Date getDate(int parameterIndex, Calendar calendar)
            throws RemoteException, SQLException {
        try {
            // The Calendar is marshalled by value, so the remote side works on a copy. Any changes
            // it makes to that copy do not show up in the caller's Calendar.
            Object result = ref.invoke(this, getDateMethod38, new Object[]{new Integer(parameterIndex), calendar}, 3667682814855678794L);
            return ((Date) result);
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

    // implementation of getDouble(int)
    public double getDouble(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The cast expects exactly Double; a boxed Float reply would throw ClassCastException
            // instead of being widened.
            Object result = ref.invoke(this, getDoubleMethod39, new Object[]{new Integer(parameterIndex)}, 1654380363545533473L);
            return ((Double) result).doubleValue();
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

    // implementation of getFetchDirection()
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            // Settings are read remotely on each call. The stub does not remember values passed to
            // setFetchDirection.
            Object result = ref.invoke(this, getFetchDirectionMethod40, null, -3078175118119056800L);
            return ((Integer) result).intValue();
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

    // implementation of getFetchSize()
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            // As with fetch direction, the value comes from the remote statement, so a value set
            // through another stub for the same remote object is visible here.
            Object result = ref.invoke(this, getFetchSizeMethod41, null, -5194896717524842417L);
            return ((Integer) result).intValue();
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

    // implementation of getFloat(int)
    public float getFloat(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The cast expects exactly Float; any other boxed number type from the remote side
            // fails the cast.
            Object result = ref.invoke(this, getFloatMethod42, new Object[]{new Integer(parameterIndex)}, -8219364703771114119L);
            return ((Float) result).floatValue();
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

    // implementation of getGeneratedKeys()
    public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException {
        try {
            // Generated keys come back as a RemoteResultSet reference in the same way as
            // executeQuery results, with null passed through.
            Object result = ref.invoke(this, getGeneratedKeysMethod43, null, 4301312216033099234L);
            return ((RemoteResultSet) result);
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

    // implementation of getInt(int)
    public int getInt(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The parameter index goes out as Integer, and the value comes back as Integer. Both
            // conversions are boxing steps and do not change the value.
            Object result = ref.invoke(this, getIntMethod44, new Object[]{new Integer(parameterIndex)}, 5407447468572015483L);
            return ((Integer) result).intValue();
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

    // implementation of getLargeMaxRows()
    public long getLargeMaxRows() throws RemoteException, SQLException {
        try {
            // The limit is sent back as Long and unboxed; a null reply would raise
            // NullPointerException inside the try.
            Object result = ref.invoke(this, getLargeMaxRowsMethod45, null, 8325503789963426890L);
            return ((Long) result).longValue();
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

    // implementation of getLargeUpdateCount()
    public long getLargeUpdateCount() throws RemoteException, SQLException {
        try {
            // The large update count follows the same Long unboxing as getLargeMaxRows.
            Object result = ref.invoke(this, getLargeUpdateCountMethod46, null, 438143545486105942L);
            return ((Long) result).longValue();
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

    // implementation of getLong(int)
    public long getLong(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The cast expects exactly Long; an Integer reply would fail the cast rather than be
            // widened.
            Object result = ref.invoke(this, getLongMethod47, new Object[]{new Integer(parameterIndex)}, -1629083319047967793L);
            return ((Long) result).longValue();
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

    // implementation of getMaxFieldSize()
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            // A boxed Integer reply is unboxed; values the remote side holds are not cached
            // locally.
            Object result = ref.invoke(this, getMaxFieldSizeMethod48, null, -2168767763294312415L);
            return ((Integer) result).intValue();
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

    // implementation of getMaxRows()
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            // Reads the remote int limit; setMaxRows does not update any field on this stub.
            Object result = ref.invoke(this, getMaxRowsMethod49, null, 5635466899228813792L);
            return ((Integer) result).intValue();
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

    // implementation of getMetaData()
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            // This call goes through the handle from the prepared-statement class. The reply is
            // cast to RemoteResultSetMetaData, and null passes through.
            Object result = ref.invoke(this, getMetaDataMethod50, null, -5148113021484818163L);
            return ((RemoteResultSetMetaData) result);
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

    // implementation of getMoreResults()
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            // Moving to the next result happens remotely. The boolean reply is unboxed and nothing
            // is recorded on the stub.
            Object result = ref.invoke(this, getMoreResultsMethod51, null, 1134324667818227001L);
            return ((Boolean) result).booleanValue();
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

    // implementation of getMoreResults(int)
    public boolean getMoreResults(int current)
            throws RemoteException, SQLException {
        try {
            // current is boxed, so getMoreResults(1) sends {Integer 1}; the handle used takes one
            // int parameter.
            Object result = ref.invoke(this, getMoreResultsMethod52, new Object[]{new Integer(current)}, 3717799946780810989L);
            return ((Boolean) result).booleanValue();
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

    // implementation of getNCharacterStream(int)
    public java.io.Reader getNCharacterStream(int parameterIndex)
            throws RemoteException, SQLException {
        try {
            // Same flow as getCharacterStream, but through its own handle and hash, so the two
            // cannot be confused on the remote side.
            Object result = ref.invoke(this, getNCharacterStreamMethod53, new Object[]{new Integer(parameterIndex)}, -7949354298613787239L);
            return ((java.io.Reader) result);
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

    // implementation of getNClob(int)
    public NClob getNClob(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The reply is cast to NClob, and null passes through the cast.
            Object result = ref.invoke(this, getNClobMethod54, new Object[]{new Integer(parameterIndex)}, 8372846175564934594L);
            return ((NClob) result);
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

    // implementation of getNString(int)
    public String getNString(int parameterIndex) throws RemoteException, SQLException {
        try {
            // String replies need only a reference cast; null is returned as null.
            Object result = ref.invoke(this, getNStringMethod55, new Object[]{new Integer(parameterIndex)}, 3315781073829571401L);
            return ((String) result);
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

    // implementation of getObject(int)
    public Object getObject(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The result is returned with no cast, so any object the remote side sends, including
            // null, reaches the caller untouched.
            Object result = ref.invoke(this, getObjectMethod56, new Object[]{new Integer(parameterIndex)}, -3758744563710569865L);
            // Because no cast is applied, type problems with this result show up only when the
            // caller itself casts it.
            return (result);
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

    // implementation of getObject(int, Class)
    public Object getObject(int parameterIndex, Class type)
            throws RemoteException, SQLException {
        try {
            // The Class argument is serialized as a class descriptor, and the remote side resolves
            // it by name when it unmarshals the call. The result is still returned as a plain
            // Object.
            Object result = ref.invoke(this, getObjectMethod57, new Object[]{new Integer(parameterIndex), type}, -5897272435527409150L);
            return (result);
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

    // implementation of getObject(int, Map)
    public Object getObject(int parameterIndex, Map map)
            throws RemoteException, SQLException {
        try {
            // The Map is marshalled by value together with the boxed index. The remote side reads
            // a copy, and changes to it do not reach the caller's map.
            Object result = ref.invoke(this, getObjectMethod58, new Object[]{new Integer(parameterIndex), map}, 7327199046149765838L);
            return (result);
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

    // implementation of getParameterMetaData()
    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        try {
            // This call goes through the prepared-statement handle and casts the reply to
            // ParameterMetaData, passing null through.
            Object result = ref.invoke(this, getParameterMetaDataMethod59, null, -3593422990218002854L);
            return ((ParameterMetaData) result);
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

    // implementation of getQueryTimeout()
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            // The timeout is read from the remote statement each time as a boxed Integer.
            Object result = ref.invoke(this, getQueryTimeoutMethod60, null, -5292570273248889913L);
            return ((Integer) result).intValue();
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

    // implementation of getRef(int)
    public Ref getRef(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The Ref reply is cast without further checks.
            Object result = ref.invoke(this, getRefMethod61, new Object[]{new Integer(parameterIndex)}, 9110741791615466032L);
            return ((Ref) result);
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

    // implementation of getResultSet()
    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        try {
            // The current result set is fetched remotely each call. Two calls can return two
            // different stub objects for the same remote result.
            Object result = ref.invoke(this, getResultSetMethod62, null, 1991075753817360376L);
            return ((RemoteResultSet) result);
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

    // implementation of getResultSetConcurrency()
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            // Concurrency is returned as the boxed Integer the remote side reports.
            Object result = ref.invoke(this, getResultSetConcurrencyMethod63, null, -4049153649832076392L);
            return ((Integer) result).intValue();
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

    // implementation of getResultSetHoldability()
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            // Holdability follows the same Integer unboxing path as concurrency.
            Object result = ref.invoke(this, getResultSetHoldabilityMethod64, null, -2626371424048287049L);
            return ((Integer) result).intValue();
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

    // implementation of getResultSetType()
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            // The result set type is another remote int read, and it is not cached.
            Object result = ref.invoke(this, getResultSetTypeMethod65, null, -6921553211959228000L);
            return ((Integer) result).intValue();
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

    // implementation of getRowId(int)
    public RowId getRowId(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The RowId reply is cast and returned; null is allowed.
            Object result = ref.invoke(this, getRowIdMethod66, new Object[]{new Integer(parameterIndex)}, 3413478252336416536L);
            return ((RowId) result);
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

    // implementation of getShort(int)
    public short getShort(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The cast expects exactly Short; an Integer reply would throw ClassCastException.
            Object result = ref.invoke(this, getShortMethod67, new Object[]{new Integer(parameterIndex)}, -1863147783098317618L);
            return ((Short) result).shortValue();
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

    // implementation of getString(int)
    public String getString(int parameterIndex) throws RemoteException, SQLException {
        try {
            // This is the counterpart of getNString, with its own handle and hash; null replies
            // are returned as null.
            Object result = ref.invoke(this, getStringMethod68, new Object[]{new Integer(parameterIndex)}, -4434556081578011009L);
            return ((String) result);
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

    // implementation of getTime(int)
    public Time getTime(int parameterIndex) throws RemoteException, SQLException {
        try {
            // Index-only time lookup; the Calendar overload below differs only by the extra
            // marshalled argument.
            Object result = ref.invoke(this, getTimeMethod69, new Object[]{new Integer(parameterIndex)}, 528775739811492159L);
            return ((Time) result);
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

    // implementation of getTime(int, Calendar)
    public Time getTime(int parameterIndex, Calendar calendar)
            throws RemoteException, SQLException {
        try {
            // For example, getTime(2, cal) sends {Integer 2, cal}. cal is a serialized copy, so
            // the caller's Calendar is not changed by the remote side.
            Object result = ref.invoke(this, getTimeMethod70, new Object[]{new Integer(parameterIndex), calendar}, -1212845872071587933L);
            return ((Time) result);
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

    // implementation of getTimestamp(int)
    public Timestamp getTimestamp(int parameterIndex) throws RemoteException, SQLException {
        try {
            // Timestamp replies go through a reference cast; null passes through.
            Object result = ref.invoke(this, getTimestampMethod71, new Object[]{new Integer(parameterIndex)}, 430588490300014049L);
            return ((Timestamp) result);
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

    // implementation of getTimestamp(int, Calendar)
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar)
            throws RemoteException, SQLException {
        try {
            // As with getTime(int, Calendar), the Calendar travels by value together with the
            // boxed index.
            Object result = ref.invoke(this, getTimestampMethod72, new Object[]{new Integer(parameterIndex), calendar}, 4663340503151994137L);
            return ((Timestamp) result);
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

    // implementation of getURL(int)
    public URL getURL(int parameterIndex) throws RemoteException, SQLException {
        try {
            // The URL reply is unmarshalled and cast.
            Object result = ref.invoke(this, getURLMethod73, new Object[]{new Integer(parameterIndex)}, 6835407063706474871L);
            return ((URL) result);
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

    // implementation of getUpdateCount()
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            // The update count is unboxed from Integer. A null reply would raise
            // NullPointerException, which is rethrown as is.
            Object result = ref.invoke(this, getUpdateCountMethod74, null, -3543275723129294490L);
            return ((Integer) result).intValue();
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

    // implementation of getWarnings()
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            // The warning chain comes back as one serialized SQLWarning, so any warnings linked to
            // it arrive in the same reply.
            Object result = ref.invoke(this, getWarningsMethod75, null, -5833290953717806512L);
            return ((SQLWarning) result);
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

    // implementation of isCloseOnCompletion()
    public boolean isCloseOnCompletion() throws RemoteException, SQLException {
        try {
            // This reads back the flag that closeOnCompletion set remotely, by a new round trip.
            Object result = ref.invoke(this, isCloseOnCompletionMethod76, null, 1158927326124205246L);
            return ((Boolean) result).booleanValue();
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

    // implementation of isClosed()
    public boolean isClosed() throws RemoteException, SQLException {
        try {
            // The closed state is asked remotely on every call. The stub has no flag of its own,
            // so it cannot answer if the remote call fails.
            Object result = ref.invoke(this, isClosedMethod77, null, -5246290278107809943L);
            return ((Boolean) result).booleanValue();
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

    // implementation of isPoolable()
    public boolean isPoolable() throws RemoteException, SQLException {
        try {
            // This returns the remote poolable setting; setPoolable leaves nothing on the stub.
            Object result = ref.invoke(this, isPoolableMethod78, null, -2246622631869908592L);
            return ((Boolean) result).booleanValue();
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

    // implementation of registerOutParameter(int, int)
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws RemoteException, SQLException {
        try {
            // Registration happens only on the remote statement. For example,
            // registerOutParameter(1, sqlType) sends {Integer 1, Integer sqlType}, and a later
            // getter reads the value from the remote side.
            ref.invoke(this, registerOutParameterMethod79, new Object[]{new Integer(parameterIndex), new Integer(sqlType)}, 2111261760301515371L);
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

    // implementation of registerOutParameter(int, int, int)
    public void registerOutParameter(int parameterIndex, int sqlType,
                                     int scale) throws RemoteException, SQLException {
        try {
            // Index, type and scale are boxed in order. For example, (2, sqlType, 4) sends
            // {Integer 2, Integer sqlType, Integer 4}.
            ref.invoke(this, registerOutParameterMethod80, new Object[]{new Integer(parameterIndex), new Integer(sqlType), new Integer(scale)}, 1499045283736576572L);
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

    // implementation of registerOutParameter(int, int, String)
    public void registerOutParameter(int parameterIndex, int sqlType,
                                     String typeName) throws RemoteException, SQLException {
        try {
            // Here the third argument is a String type name, sent as is; a null name travels as a
            // null element.
            ref.invoke(this, registerOutParameterMethod81, new Object[]{new Integer(parameterIndex), new Integer(sqlType), typeName}, -1572450688956410223L);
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

    // implementation of setCursorName(String)
    public void setCursorName(String cursorName)
            throws RemoteException, SQLException {
        try {
            // The cursor name is sent as is; the stub does not check or store it.
            ref.invoke(this, setCursorNameMethod82, new Object[]{cursorName}, 83962109329458467L);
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

    // implementation of setEscapeProcessing(boolean)
    public void setEscapeProcessing(boolean enable)
            throws RemoteException, SQLException {
        try {
            // The boolean is sent as one of the two shared Boolean constants, so
            // setEscapeProcessing(true) sends Boolean.TRUE and no new object is created.
            ref.invoke(this, setEscapeProcessingMethod83, new Object[]{(enable ? Boolean.TRUE : Boolean.FALSE)}, 6726159292182129509L);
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

    // implementation of setFetchDirection(int)
    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        try {
            // direction is boxed and sent. Its range is checked, if at all, on the remote side.
            ref.invoke(this, setFetchDirectionMethod84, new Object[]{new Integer(direction)}, -6479048970646691135L);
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

    // implementation of setFetchSize(int)
    public void setFetchSize(int rows) throws RemoteException, SQLException {
        try {
            // Zero and negative sizes are sent unchanged; the stub has no check of its own.
            ref.invoke(this, setFetchSizeMethod85, new Object[]{new Integer(rows)}, -5456843570850740908L);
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

    // implementation of setLargeMaxRows(long)
    public void setLargeMaxRows(long max) throws RemoteException, SQLException {
        try {
            // The only argument boxed as Long: setLargeMaxRows(5000000000L) sends Long 5000000000
            // intact, which the int setMaxRows could not carry.
            ref.invoke(this, setLargeMaxRowsMethod86, new Object[]{new Long(max)}, 6281103878260460314L);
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

    // implementation of setMaxFieldSize(int)
    public void setMaxFieldSize(int max) throws RemoteException, SQLException {
        try {
            // max is boxed as Integer and applied on the remote side only.
            ref.invoke(this, setMaxFieldSizeMethod87, new Object[]{new Integer(max)}, -3270821403985956312L);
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

    // implementation of setMaxRows(int)
    public void setMaxRows(int max) throws RemoteException, SQLException {
        try {
            // The int form of the row limit; values above Integer.MAX_VALUE need setLargeMaxRows
            // instead.
            ref.invoke(this, setMaxRowsMethod88, new Object[]{new Integer(max)}, -6133013557093563493L);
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

    // implementation of setParameters(byte[], byte[], Object[])
    public void setParameters(byte[] firstBytes, byte[] secondBytes,
                              Object[] objects) throws RemoteException, SQLException {
        try {
            // This sends the same three-array shape as the prepared execute calls but returns
            // nothing. A RemoteException here does not tell whether the remote side applied the
            // parameters.
            ref.invoke(this, setParametersMethod89, new Object[]{firstBytes, secondBytes, objects}, 5234691058683998549L);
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

    // implementation of setPoolable(boolean)
    public void setPoolable(boolean poolable) throws RemoteException, SQLException {
        try {
            // Same constant-based boolean boxing as setEscapeProcessing; isPoolable reads the
            // value back remotely.
            ref.invoke(this, setPoolableMethod90, new Object[]{(poolable ? Boolean.TRUE : Boolean.FALSE)}, 1697128660468730840L);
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

    // implementation of setQueryTimeout(int)
    public void setQueryTimeout(int seconds) throws RemoteException, SQLException {
        try {
            // seconds is boxed and sent; zero or negative values reach the remote side unchanged.
            ref.invoke(this, setQueryTimeoutMethod91, new Object[]{new Integer(seconds)}, -6751336869551275110L);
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

    // implementation of wasNull()
    public boolean wasNull() throws RemoteException, SQLException {
        try {
            // The stub keeps no memory of the last getter, so each wasNull call is its own round
            // trip, and its answer depends on the state held remotely.
            Object result = ref.invoke(this, wasNullMethod92, null, -7446505872734854689L);
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            // As in every method, only checked exceptions outside the declared RemoteException and
            // SQLException end up wrapped in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

}
