/*
 * Client-side RMI proxy that forwards each JDBC-style statement and prepared-statement call to a
 * server object through the RemoteRef it was built with. A static initializer resolves one
 * reflective Method per operation, once per class load. The operations are numbered 0 to 57 as in
 * the table, and the Methods are looked up on two classes loaded by name, whose Class objects are
 * cached in static fields along the way. Each operation method packs its arguments into an Object
 * array, or passes null when there are none, and hands that array, its cached Method and a fixed
 * 64-bit hash to ref.invoke; it then casts or unboxes the reply. Failures are sorted the same way
 * in every operation: runtime exceptions, RemoteException and SQLException pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException. The class declares no
 * instance fields, so all state lives in the inherited RemoteRef and on the server, while the
 * Method and Class fields are shared by every stub.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Stub class for class: com.valsalia.sql.server.RMIPreparedStatementServer
 *
 * Method numbers and their corresponding operations:
 * 0: {@link com.valsalia.sql.remote.k#addBatch()}
 * 1: {@link com.valsalia.sql.remote.b#addBatch(java.lang.String)}
 * 2: {@link com.valsalia.sql.remote.b#cancel()}
 * 3: {@link com.valsalia.sql.remote.b#clearBatch()}
 * 4: {@link com.valsalia.sql.remote.k#clearParameters()}
 * 5: {@link com.valsalia.sql.remote.b#clearWarnings()}
 * 6: {@link com.valsalia.sql.remote.b#close()}
 * 7: {@link com.valsalia.sql.remote.b#closeOnCompletion()}
 * 8: {@link com.valsalia.sql.remote.b#execute(java.lang.String)}
 * 9: {@link com.valsalia.sql.remote.b#execute(java.lang.String, int)}
 * 10: {@link com.valsalia.sql.remote.b#execute(java.lang.String, int[])}
 * 11: {@link com.valsalia.sql.remote.b#execute(java.lang.String, java.lang.String[])}
 * 12: {@link com.valsalia.sql.remote.k#execute(byte[], byte[], java.lang.Object[])}
 * 13: {@link com.valsalia.sql.remote.b#executeBatch()}
 * 14: {@link com.valsalia.sql.remote.b#executeLargeBatch()}
 * 15: {@link com.valsalia.sql.remote.b#executeLargeUpdate(java.lang.String)}
 * 16: {@link com.valsalia.sql.remote.b#executeLargeUpdate(java.lang.String, int)}
 * 17: {@link com.valsalia.sql.remote.b#executeLargeUpdate(java.lang.String, int[])}
 * 18: {@link com.valsalia.sql.remote.b#executeLargeUpdate(java.lang.String, java.lang.String[])}
 * 19: {@link com.valsalia.sql.remote.k#executeLargeUpdate(byte[], byte[], java.lang.Object[])}
 * 20: {@link com.valsalia.sql.remote.b#executeQuery(java.lang.String)}
 * 21: {@link com.valsalia.sql.remote.k#executeQuery(byte[], byte[], java.lang.Object[])}
 * 22: {@link com.valsalia.sql.remote.b#executeUpdate(java.lang.String)}
 * 23: {@link com.valsalia.sql.remote.b#executeUpdate(java.lang.String, int)}
 * 24: {@link com.valsalia.sql.remote.b#executeUpdate(java.lang.String, int[])}
 * 25: {@link com.valsalia.sql.remote.b#executeUpdate(java.lang.String, java.lang.String[])}
 * 26: {@link com.valsalia.sql.remote.k#executeUpdate(byte[], byte[], java.lang.Object[])}
 * 27: {@link com.valsalia.sql.remote.b#getFetchDirection()}
 * 28: {@link com.valsalia.sql.remote.b#getFetchSize()}
 * 29: {@link com.valsalia.sql.remote.b#getGeneratedKeys()}
 * 30: {@link com.valsalia.sql.remote.b#getLargeMaxRows()}
 * 31: {@link com.valsalia.sql.remote.b#getLargeUpdateCount()}
 * 32: {@link com.valsalia.sql.remote.b#getMaxFieldSize()}
 * 33: {@link com.valsalia.sql.remote.b#getMaxRows()}
 * 34: {@link com.valsalia.sql.remote.k#getMetaData()}
 * 35: {@link com.valsalia.sql.remote.b#getMoreResults()}
 * 36: {@link com.valsalia.sql.remote.b#getMoreResults(int)}
 * 37: {@link com.valsalia.sql.remote.k#getParameterMetaData()}
 * 38: {@link com.valsalia.sql.remote.b#getQueryTimeout()}
 * 39: {@link com.valsalia.sql.remote.b#getResultSet()}
 * 40: {@link com.valsalia.sql.remote.b#getResultSetConcurrency()}
 * 41: {@link com.valsalia.sql.remote.b#getResultSetHoldability()}
 * 42: {@link com.valsalia.sql.remote.b#getResultSetType()}
 * 43: {@link com.valsalia.sql.remote.b#getUpdateCount()}
 * 44: {@link com.valsalia.sql.remote.b#getWarnings()}
 * 45: {@link com.valsalia.sql.remote.b#isCloseOnCompletion()}
 * 46: {@link com.valsalia.sql.remote.b#isClosed()}
 * 47: {@link com.valsalia.sql.remote.b#isPoolable()}
 * 48: {@link com.valsalia.sql.remote.b#setCursorName(java.lang.String)}
 * 49: {@link com.valsalia.sql.remote.b#setEscapeProcessing(boolean)}
 * 50: {@link com.valsalia.sql.remote.b#setFetchDirection(int)}
 * 51: {@link com.valsalia.sql.remote.b#setFetchSize(int)}
 * 52: {@link com.valsalia.sql.remote.b#setLargeMaxRows(long)}
 * 53: {@link com.valsalia.sql.remote.b#setMaxFieldSize(int)}
 * 54: {@link com.valsalia.sql.remote.b#setMaxRows(int)}
 * 55: {@link com.valsalia.sql.remote.k#setParameters(byte[], byte[], java.lang.Object[])}
 * 56: {@link com.valsalia.sql.remote.b#setPoolable(boolean)}
 * 57: {@link com.valsalia.sql.remote.b#setQueryTimeout(int)}
 */
public final class RMIPreparedStatementServer_Stub
    extends RemoteStub
    implements RemotePreparedStatement, RemoteStatement, Remote
{
    /**
     * Fixes the serialization identity of this stub, which is a serializable RemoteStub and can
     * travel by value between JVMs. A receiving side whose stub class declares a different value
     * rejects the stream with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Method for operation 0, resolved against remotePreparedStatementClass with an empty
     * parameter list. Like every Method field here it stays null until the static initializer
     * finishes, and the operation methods read it without a check, so they depend on that
     * initializer having completed.
     */
    private static java.lang.reflect.Method addBatchMethod0;
    
    /**
     * Operation 1, the String overload of addBatch, resolved against remoteStatementClass. Only
     * the numeric suffix separates it from addBatchMethod0 and ties it to its row in the table, so
     * suffixes, table rows and initializer assignments must stay in step.
     */
    private static java.lang.reflect.Method addBatchMethod1;
    
    private static java.lang.reflect.Method cancelMethod2;
    
    private static java.lang.reflect.Method clearBatchMethod3;
    
    private static java.lang.reflect.Method clearParametersMethod4;
    
    private static java.lang.reflect.Method clearWarningsMethod5;
    
    private static java.lang.reflect.Method closeMethod6;
    
    private static java.lang.reflect.Method closeOnCompletionMethod7;
    
    /**
     * First of four execute overloads, 8 to 11, all resolved against remoteStatementClass. Each
     * takes a String followed by nothing, an int, an int array or a String array, and getMethod
     * picks each one by that exact parameter list.
     */
    private static java.lang.reflect.Method executeMethod8;
    
    private static java.lang.reflect.Method executeMethod9;
    
    private static java.lang.reflect.Method executeMethod10;
    
    private static java.lang.reflect.Method executeMethod11;
    
    /**
     * Operation 12 is the execute overload resolved against remotePreparedStatementClass, taking
     * two byte arrays and an Object array. Operations 19, 21, 26 and 55 reuse that same
     * three-parameter shape.
     */
    private static java.lang.reflect.Method executeMethod12;
    
    private static java.lang.reflect.Method executeBatchMethod13;
    
    private static java.lang.reflect.Method executeLargeBatchMethod14;
    
    /**
     * Operations 15 to 18 repeat the four parameter lists of execute overloads 8 to 11 for
     * executeLargeUpdate, and operation 19 adds the three-array form.
     */
    private static java.lang.reflect.Method executeLargeUpdateMethod15;
    
    private static java.lang.reflect.Method executeLargeUpdateMethod16;
    
    private static java.lang.reflect.Method executeLargeUpdateMethod17;
    
    private static java.lang.reflect.Method executeLargeUpdateMethod18;
    
    private static java.lang.reflect.Method executeLargeUpdateMethod19;
    
    private static java.lang.reflect.Method executeQueryMethod20;
    
    private static java.lang.reflect.Method executeQueryMethod21;
    
    private static java.lang.reflect.Method executeUpdateMethod22;
    
    private static java.lang.reflect.Method executeUpdateMethod23;
    
    private static java.lang.reflect.Method executeUpdateMethod24;
    
    private static java.lang.reflect.Method executeUpdateMethod25;
    
    private static java.lang.reflect.Method executeUpdateMethod26;
    
    private static java.lang.reflect.Method getFetchDirectionMethod27;
    
    private static java.lang.reflect.Method getFetchSizeMethod28;
    
    private static java.lang.reflect.Method getGeneratedKeysMethod29;
    
    private static java.lang.reflect.Method getLargeMaxRowsMethod30;
    
    private static java.lang.reflect.Method getLargeUpdateCountMethod31;
    
    private static java.lang.reflect.Method getMaxFieldSizeMethod32;
    
    private static java.lang.reflect.Method getMaxRowsMethod33;
    
    /**
     * Operation 34 is one of the nine lookups made on remotePreparedStatementClass; the other
     * forty-nine use remoteStatementClass.
     */
    private static java.lang.reflect.Method getMetaDataMethod34;
    
    private static java.lang.reflect.Method getMoreResultsMethod35;
    
    private static java.lang.reflect.Method getMoreResultsMethod36;
    
    private static java.lang.reflect.Method getParameterMetaDataMethod37;
    
    private static java.lang.reflect.Method getQueryTimeoutMethod38;
    
    private static java.lang.reflect.Method getResultSetMethod39;
    
    private static java.lang.reflect.Method getResultSetConcurrencyMethod40;
    
    private static java.lang.reflect.Method getResultSetHoldabilityMethod41;
    
    private static java.lang.reflect.Method getResultSetTypeMethod42;
    
    private static java.lang.reflect.Method getUpdateCountMethod43;
    
    private static java.lang.reflect.Method getWarningsMethod44;
    
    private static java.lang.reflect.Method isCloseOnCompletionMethod45;
    
    private static java.lang.reflect.Method isClosedMethod46;
    
    private static java.lang.reflect.Method isPoolableMethod47;
    
    private static java.lang.reflect.Method setCursorNameMethod48;
    
    private static java.lang.reflect.Method setEscapeProcessingMethod49;
    
    private static java.lang.reflect.Method setFetchDirectionMethod50;
    
    private static java.lang.reflect.Method setFetchSizeMethod51;
    
    private static java.lang.reflect.Method setLargeMaxRowsMethod52;
    
    private static java.lang.reflect.Method setMaxFieldSizeMethod53;
    
    private static java.lang.reflect.Method setMaxRowsMethod54;
    
    /**
     * Operation 55 returns nothing but has the same byte-array, byte-array, Object-array
     * parameters as the prepared execute, executeQuery, executeUpdate and executeLargeUpdate
     * overloads.
     */
    private static java.lang.reflect.Method setParametersMethod55;
    
    private static java.lang.reflect.Method setPoolableMethod56;
    
    private static java.lang.reflect.Method setQueryTimeoutMethod57;
    
    /**
     * Holds the class loaded from the name com.valsalia.sql.remote.k. It is null until the first
     * lookup that needs it loads and stores it, and each later lookup on that class reads the
     * stored value instead of loading again.
     */
    static java.lang.Class remotePreparedStatementClass;
    
    /**
     * Same caching for the class loaded from com.valsalia.sql.remote.b, which serves most of the
     * lookups in the initializer.
     */
    static java.lang.Class remoteStatementClass;
    
    /**
     * Caches String.class, loaded through classForName, for every String parameter named in the
     * lookups.
     */
    static java.lang.Class stringClass;
    
    /**
     * Caches the class whose binary name is "[I", that is int[], the second parameter type of
     * operations 10, 17 and 24.
     */
    static java.lang.Class intArrayClass;
    
    /**
     * Caches String[], binary name "[Ljava.lang.String;", the second parameter type of operations
     * 11, 18 and 25.
     */
    static java.lang.Class stringArrayClass;
    
    /**
     * Caches byte[], binary name "[B"; both byte-array parameters of each three-argument lookup
     * read this one field.
     */
    static java.lang.Class byteArrayClass;
    
    /**
     * Caches Object[] for the third parameter of those same three-argument lookups.
     */
    static java.lang.Class objectArrayClass;
    
    static {
        // The lookups run in table order. Each Class operand reads as "use the field if set, else
        // load it and store it", so each class is loaded at most once however many lookups name
        // it. ClassNotFoundException cannot reach this try, because classForName already turns it
        // into NoClassDefFoundError.
        try {
            // First use of remotePreparedStatementClass. The field is still null, so classForName
            // loads the class and the assignment inside the conditional caches it before getMethod
            // searches for a public no-argument addBatch.
            addBatchMethod0 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("addBatch", new java.lang.Class[] {});
            // First use of both remoteStatementClass and stringClass. Both are loaded here, and
            // every later operand naming either one takes the cached branch of its conditional.
            addBatchMethod1 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("addBatch", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
            cancelMethod2 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("cancel", new java.lang.Class[] {});
            clearBatchMethod3 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("clearBatch", new java.lang.Class[] {});
            clearParametersMethod4 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("clearParameters", new java.lang.Class[] {});
            clearWarningsMethod5 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("clearWarnings", new java.lang.Class[] {});
            closeMethod6 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("close", new java.lang.Class[] {});
            closeOnCompletionMethod7 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("closeOnCompletion", new java.lang.Class[] {});
            executeMethod8 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
            // Primitive parameters are matched with the TYPE constants rather than wrapper
            // classes. getMethod compares exact parameter types, so Integer.class would not match
            // an int parameter and this lookup would throw NoSuchMethodException.
            executeMethod9 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), Integer.TYPE });
            // First use of intArrayClass, loaded by its binary array name because an array class
            // has no simple name that Class.forName accepts.
            executeMethod10 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) });
            executeMethod11 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))) });
            // byteArrayClass appears twice in one parameter list. The first occurrence loads and
            // stores it, and the second, evaluated afterwards left to right, finds it already set.
            executeMethod12 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("execute", new java.lang.Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))) });
            executeBatchMethod13 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeBatch", new java.lang.Class[] {});
            executeLargeBatchMethod14 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeBatch", new java.lang.Class[] {});
            executeLargeUpdateMethod15 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
            executeLargeUpdateMethod16 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), Integer.TYPE });
            executeLargeUpdateMethod17 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) });
            executeLargeUpdateMethod18 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))) });
            executeLargeUpdateMethod19 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("executeLargeUpdate", new java.lang.Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))) });
            executeQueryMethod20 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeQuery", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
            executeQueryMethod21 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("executeQuery", new java.lang.Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))) });
            executeUpdateMethod22 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
            executeUpdateMethod23 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), Integer.TYPE });
            executeUpdateMethod24 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))) });
            executeUpdateMethod25 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))) });
            executeUpdateMethod26 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("executeUpdate", new java.lang.Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))) });
            getFetchDirectionMethod27 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getFetchDirection", new java.lang.Class[] {});
            getFetchSizeMethod28 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getFetchSize", new java.lang.Class[] {});
            getGeneratedKeysMethod29 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getGeneratedKeys", new java.lang.Class[] {});
            getLargeMaxRowsMethod30 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getLargeMaxRows", new java.lang.Class[] {});
            getLargeUpdateCountMethod31 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getLargeUpdateCount", new java.lang.Class[] {});
            getMaxFieldSizeMethod32 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMaxFieldSize", new java.lang.Class[] {});
            getMaxRowsMethod33 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMaxRows", new java.lang.Class[] {});
            getMetaDataMethod34 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("getMetaData", new java.lang.Class[] {});
            getMoreResultsMethod35 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMoreResults", new java.lang.Class[] {});
            getMoreResultsMethod36 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMoreResults", new java.lang.Class[] { Integer.TYPE });
            getParameterMetaDataMethod37 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("getParameterMetaData", new java.lang.Class[] {});
            getQueryTimeoutMethod38 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getQueryTimeout", new java.lang.Class[] {});
            getResultSetMethod39 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSet", new java.lang.Class[] {});
            getResultSetConcurrencyMethod40 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetConcurrency", new java.lang.Class[] {});
            getResultSetHoldabilityMethod41 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetHoldability", new java.lang.Class[] {});
            getResultSetTypeMethod42 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetType", new java.lang.Class[] {});
            getUpdateCountMethod43 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getUpdateCount", new java.lang.Class[] {});
            getWarningsMethod44 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getWarnings", new java.lang.Class[] {});
            isCloseOnCompletionMethod45 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("isCloseOnCompletion", new java.lang.Class[] {});
            isClosedMethod46 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("isClosed", new java.lang.Class[] {});
            isPoolableMethod47 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("isPoolable", new java.lang.Class[] {});
            setCursorNameMethod48 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setCursorName", new java.lang.Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
            // Boolean.TYPE stands for a primitive boolean parameter; only this lookup and the one
            // for setPoolable use it.
            setEscapeProcessingMethod49 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setEscapeProcessing", new java.lang.Class[] { Boolean.TYPE });
            setFetchDirectionMethod50 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setFetchDirection", new java.lang.Class[] { Integer.TYPE });
            setFetchSizeMethod51 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setFetchSize", new java.lang.Class[] { Integer.TYPE });
            // Long.TYPE matches the long parameter of setLargeMaxRows, the only long-typed
            // parameter among all the lookups.
            setLargeMaxRowsMethod52 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setLargeMaxRows", new java.lang.Class[] { Long.TYPE });
            setMaxFieldSizeMethod53 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setMaxFieldSize", new java.lang.Class[] { Integer.TYPE });
            setMaxRowsMethod54 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setMaxRows", new java.lang.Class[] { Integer.TYPE });
            setParametersMethod55 = (remotePreparedStatementClass != null ? remotePreparedStatementClass : (remotePreparedStatementClass = classForName("com.valsalia.sql.remote.k"))).getMethod("setParameters", new java.lang.Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))) });
            setPoolableMethod56 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setPoolable", new java.lang.Class[] { Boolean.TYPE });
            setQueryTimeoutMethod57 = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setQueryTimeout", new java.lang.Class[] { Integer.TYPE });
        } catch (java.lang.NoSuchMethodException e) {
            // Any missing method becomes NoSuchMethodError. As an Error it leaves the static
            // initializer unwrapped and marks the class as failed, and later attempts to use the
            // class raise NoClassDefFoundError. As a result, no stub can ever run with a partly
            // filled method table.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * Stores the given RemoteRef through the RemoteStub constructor, and every operation below
     * sends its call through that reference. The constructor itself makes no remote call, so a
     * reference that cannot reach its server only shows up at the first operation.
     */
    public RMIPreparedStatementServer_Stub(final RemoteRef remoteRef) {
        super(remoteRef);
    }
    
    /**
     * Operation 0 is void with no arguments, so whatever ref.invoke returns is discarded. The call
     * still blocks until the server replies or the transport fails.
     */
    public void addBatch() throws RemoteException, SQLException {
        try {
            // With no arguments the parameter array is null rather than empty. The long is the
            // method hash that RMI sends in place of the method name, and the server side looks up
            // the method by it, so it must stay paired with addBatchMethod0 and its signature.
            ref.invoke(this, addBatchMethod0, null, 2935608626219641755L);
        } catch (final RuntimeException e) {
            // RemoteRef.invoke is declared to throw Exception, so each kind the caller may see is
            // caught and rethrown in turn. Unchecked exceptions come first so that none of them
            // reaches the wrapping clause at the end.
            throw e;
        } catch (final RemoteException e) {
            // RemoteException, whether raised by the RMI layer or thrown by the server method, is
            // one of the two checked types this method declares and passes through as is.
            throw e;
        } catch (final SQLException e) {
            // An SQLException that arrives from the call is rethrown unchanged, so the caller can
            // handle it like a local database error.
            throw e;
        } catch (final java.lang.Exception e) {
            // Any other checked exception cannot be thrown under this signature, so it is wrapped
            // in UnexpectedException, a RemoteException subclass, with the original as its cause.
            // This clause must stay last: placed earlier, it would make the narrower clauses above
            // unreachable and the class would not compile.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 1 sends the String overload of addBatch. The string goes out as given, because the
     * stub checks nothing about it.
     */
    public void addBatch(final String s) throws RemoteException, SQLException {
        try {
            // The single String becomes a one-element Object array; a null string is sent as a
            // null element.
            ref.invoke(this, addBatchMethod1, new java.lang.Object[] { s }, 7619638431406324265L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 2 is void with no arguments. ref.invoke returns only once the server replies, so a
     * cancel meant to interrupt a running execute on this stub has to come from a thread other
     * than the one waiting in that execute.
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            // The hash here belongs to cancelMethod2 alone. Reusing another operation's hash with
            // this Method would make the server run a different method.
            ref.invoke(this, cancelMethod2, null, -5791435866744698102L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Loads a class by name with Class.forName, which uses the class loader that defined this
     * stub. It turns ClassNotFoundException into NoClassDefFoundError carrying the same message.
     * Because that is an unchecked Error, the static initializer can call this helper inside
     * expressions without catching anything itself.
     */
    static java.lang.Class classForName(final java.lang.String s) {
        try {
            return java.lang.Class.forName(s);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Operation 3 is void with no arguments and follows the same call and exception path as
     * addBatch().
     */
    public void clearBatch() throws RemoteException, SQLException {
        try {
            ref.invoke(this, clearBatchMethod3, null, 7498885413679809968L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 4 uses clearParametersMethod4, which the initializer resolved against
     * remotePreparedStatementClass. Otherwise the call matches the other void, no-argument
     * operations.
     */
    public void clearParameters() throws RemoteException, SQLException {
        try {
            ref.invoke(this, clearParametersMethod4, null, -263608659435997163L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 5 sends no arguments and expects no result. Anything the server raises reaches the
     * caller through the same catch chain.
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            ref.invoke(this, clearWarningsMethod5, null, 2259553930934852316L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 6 keeps no closed flag in the stub. Later operations are still sent through the
     * RemoteRef, and the outcome of each is whatever the server returns or throws.
     */
    public void close() throws RemoteException, SQLException {
        try {
            ref.invoke(this, closeMethod6, null, -4742752445160157748L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 7 is another void, no-argument call. The stub keeps no copy of the setting, and
     * isCloseOnCompletion asks the server each time.
     */
    public void closeOnCompletion() throws RemoteException, SQLException {
        try {
            ref.invoke(this, closeOnCompletionMethod7, null, -2905472497989588038L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 8 sends one String and returns the server's boolean answer.
     */
    public boolean execute(final String s) throws RemoteException, SQLException {
        try {
            // The reply arrives as a plain Object and must hold a Boolean for the next step to
            // succeed.
            final java.lang.Object invoke = ref.invoke(this, executeMethod8, new java.lang.Object[] { s }, 5532388664782861499L);
            // The cast from Object to boolean first casts to Boolean and then unboxes. A null
            // reply gives NullPointerException and a reply of any other type gives
            // ClassCastException; both are runtime exceptions and leave through the first catch
            // unchanged.
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 9 sends the String plus an int and returns the boolean as in operation 8.
     */
    public boolean execute(final String s, final int i) throws RemoteException, SQLException {
        try {
            // The int is boxed because the argument array holds only objects; for i = 1 the array
            // is { s, Integer 1 }. new Integer allocates a fresh wrapper on every call.
            final java.lang.Object invoke = ref.invoke(this, executeMethod9, new java.lang.Object[] { s, new Integer(i) }, 6107407633881359335L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 10 places the int array into the argument array as a single element rather than
     * spreading it. The array therefore always has two entries, { s, array }, even when the int
     * array is empty or null.
     */
    public boolean execute(final String s, final int[] array) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeMethod10, new java.lang.Object[] { s, array }, -3698447907173699391L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 11 has the same shape as operation 10 with a String array as the second element.
     * The stub hands that array to ref.invoke by reference and makes no copy of its own.
     */
    public boolean execute(final String s, final String[] array) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeMethod11, new java.lang.Object[] { s, array }, -3670532465419115051L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 12 is the prepared form of execute. Its three arrays are passed as three separate
     * elements in the order the initializer gave the parameter types, and the boolean reply is
     * unboxed as in operation 8.
     */
    public boolean execute(final byte[] array, final byte[] array2, final java.lang.Object[] array3) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeMethod12, new java.lang.Object[] { array, array2, array3 }, -7554835199114664415L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 13 returns the server's int array as is. A null reply passes through the reference
     * cast as null rather than failing.
     */
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeBatchMethod13, null, -9084742821887616118L);
            return (int[])invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 14 casts the reply to long[]. An int[] reply would raise ClassCastException here
     * instead of being widened element by element.
     */
    public long[] executeLargeBatch() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeLargeBatchMethod14, null, -4722783414650998340L);
            return (long[])invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 15 casts the reply to long, which needs a Long object. An Integer reply therefore
     * fails the cast with ClassCastException rather than being widened.
     */
    public long executeLargeUpdate(final String s) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeLargeUpdateMethod15, new java.lang.Object[] { s }, -5018306279401076908L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 16 boxes its int second argument as in operation 9, then unboxes a Long reply as
     * in operation 15.
     */
    public long executeLargeUpdate(final String s, final int i) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeLargeUpdateMethod16, new java.lang.Object[] { s, new Integer(i) }, 8092707419384423644L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 17 sends a String and an int array and returns a long. Empty and null arrays are
     * sent as one element each, as in operation 10.
     */
    public long executeLargeUpdate(final String s, final int[] array) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeLargeUpdateMethod17, new java.lang.Object[] { s, array }, -5663703516756603494L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 18 sends a String and a String array and returns the unboxed long.
     */
    public long executeLargeUpdate(final String s, final String[] array) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeLargeUpdateMethod18, new java.lang.Object[] { s, array }, -341643408819169192L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 19 is the prepared executeLargeUpdate: three arguments in declared order, and a
     * long result unboxed from a Long.
     */
    public long executeLargeUpdate(final byte[] array, final byte[] array2, final java.lang.Object[] array3) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeLargeUpdateMethod19, new java.lang.Object[] { array, array2, array3 }, -6170645773748213914L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 20 casts the reply to RemoteResultSet. A null reply stays null; a reply of any
     * other type raises ClassCastException.
     */
    public RemoteResultSet executeQuery(final String s) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeQueryMethod20, new java.lang.Object[] { s }, 1403833171795453137L);
            return (RemoteResultSet)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 21 is the prepared query, taking the same three arrays as operation 12. Its reply
     * is cast to RemoteResultSet under the same null and type rules as operation 20.
     */
    public RemoteResultSet executeQuery(final byte[] array, final byte[] array2, final java.lang.Object[] array3) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeQueryMethod21, new java.lang.Object[] { array, array2, array3 }, -9074255714016839359L);
            return (RemoteResultSet)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 22 unboxes its int result from an Integer. A Long reply would not be narrowed and
     * instead fails the cast.
     */
    public int executeUpdate(final String s) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeUpdateMethod22, new java.lang.Object[] { s }, 803751811537573849L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 23 sends the String plus a boxed int and returns the int unboxed from the reply.
     */
    public int executeUpdate(final String s, final int i) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeUpdateMethod23, new java.lang.Object[] { s, new Integer(i) }, 4123457203285882024L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 24 sends the String plus an int array as two elements and returns an int.
     */
    public int executeUpdate(final String s, final int[] array) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeUpdateMethod24, new java.lang.Object[] { s, array }, 2176847357686501261L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 25 sends the String plus a String array and returns an int.
     */
    public int executeUpdate(final String s, final String[] array) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeUpdateMethod25, new java.lang.Object[] { s, array }, 9028987872242585038L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 26 is the prepared update with the three-array arguments and an int result.
     */
    public int executeUpdate(final byte[] array, final byte[] array2, final java.lang.Object[] array3) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, executeUpdateMethod26, new java.lang.Object[] { array, array2, array3 }, 518004327477746568L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 27 is a no-argument getter. The stub caches nothing, so every call is a new round
     * trip to the server, even right after setFetchDirection.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getFetchDirectionMethod27, null, -3078175118119056800L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 28 fetches the current fetch size from the server on every call. It pairs with
     * setFetchSize, which sends its value without keeping a local copy.
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getFetchSizeMethod28, null, -5194896717524842417L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 29 casts its reply to RemoteResultSet; a null reply passes through.
     */
    public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getGeneratedKeysMethod29, null, 4301312216033099234L);
            return (RemoteResultSet)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 30 unboxes a long reply. It pairs with setLargeMaxRows, which sends its argument
     * boxed as a Long.
     */
    public long getLargeMaxRows() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getLargeMaxRowsMethod30, null, 8325503789963426890L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 31 returns a long unboxed from a no-argument call.
     */
    public long getLargeUpdateCount() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getLargeUpdateCountMethod31, null, 438143545486105942L);
            return (long)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 32 returns an int read from the server. It pairs with setMaxFieldSize, which boxes
     * its argument the same way the other int setters do.
     */
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getMaxFieldSizeMethod32, null, -2168767763294312415L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 33 returns an int reply and pairs with setMaxRows.
     */
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getMaxRowsMethod33, null, 5635466899228813792L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 34 was resolved against remotePreparedStatementClass. Its reply is cast to
     * RemoteResultSetMetaData, and a null reply stays null.
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getMetaDataMethod34, null, -5148113021484818163L);
            return (RemoteResultSetMetaData)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 35 is the no-argument overload, sharing its name with operation 36; getMethod told
     * the two apart by parameter list. The boolean reply is unboxed.
     */
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getMoreResultsMethod35, null, 1134324667818227001L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 36 boxes its int into a one-element argument array before the call.
     */
    public boolean getMoreResults(final int i) throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getMoreResultsMethod36, new java.lang.Object[] { new Integer(i) }, 3717799946780810989L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 37 was resolved against remotePreparedStatementClass. Its reply is cast to
     * java.sql.ParameterMetaData, the only result here typed by a java.sql interface.
     */
    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getParameterMetaDataMethod37, null, -3593422990218002854L);
            return (ParameterMetaData)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 38 returns an int reply and pairs with setQueryTimeout.
     */
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getQueryTimeoutMethod38, null, -5292570273248889913L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 39 returns a RemoteResultSet, or null when the reply is null.
     */
    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getResultSetMethod39, null, 1991075753817360376L);
            return (RemoteResultSet)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 40 returns an int unboxed from the server's Integer reply.
     */
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getResultSetConcurrencyMethod40, null, -4049153649832076392L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 41 returns an int unboxed the same way, with no arguments sent.
     */
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getResultSetHoldabilityMethod41, null, -2626371424048287049L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 42 returns an int and follows the same no-argument pattern.
     */
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getResultSetTypeMethod42, null, -6921553211959228000L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 43 returns an int unboxed from the reply; a null reply would raise
     * NullPointerException in the cast.
     */
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getUpdateCountMethod43, null, -3543275723129294490L);
            return (int)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 44 returns a SQLWarning as a value, not as a thrown exception. It therefore never
     * enters the catch clauses even though SQLWarning extends SQLException, and a null reply
     * passes through the cast as null.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, getWarningsMethod44, null, -5833290953717806512L);
            return (SQLWarning)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 45 returns a boolean unboxed from the reply.
     */
    public boolean isCloseOnCompletion() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, isCloseOnCompletionMethod45, null, 1158927326124205246L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 46 gets its answer from the server on every call, because the stub keeps no state
     * of its own.
     */
    public boolean isClosed() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, isClosedMethod46, null, -5246290278107809943L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 47 returns a boolean read from the server; it pairs with setPoolable.
     */
    public boolean isPoolable() throws RemoteException, SQLException {
        try {
            final java.lang.Object invoke = ref.invoke(this, isPoolableMethod47, null, -2246622631869908592L);
            return (boolean)invoke;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 48 sends one String and returns nothing; a null name is sent as a null element.
     */
    public void setCursorName(final String s) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setCursorNameMethod48, new java.lang.Object[] { s }, 83962109329458467L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 49 takes a boolean argument and returns nothing.
     */
    public void setEscapeProcessing(final boolean b) throws RemoteException, SQLException {
        try {
            // The boolean is boxed by picking one of the two shared Boolean constants instead of
            // allocating, so true becomes Boolean.TRUE.
            ref.invoke(this, setEscapeProcessingMethod49, new java.lang.Object[] { b ? Boolean.TRUE : Boolean.FALSE }, 6726159292182129509L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 50 boxes its int with new Integer, creating one fresh object per call, and ignores
     * the reply.
     */
    public void setFetchDirection(final int i) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setFetchDirectionMethod50, new java.lang.Object[] { new Integer(i) }, -6479048970646691135L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 51 sends the int boxed the same way; getFetchSize reads the value back from the
     * server.
     */
    public void setFetchSize(final int i) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setFetchSizeMethod51, new java.lang.Object[] { new Integer(i) }, -5456843570850740908L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 52 takes the only long argument among all the operations.
     */
    public void setLargeMaxRows(final long l) throws RemoteException, SQLException {
        try {
            // The long is boxed into a Long to match the Long.TYPE parameter used in the lookup;
            // for l = 5 the array is { Long 5 }.
            ref.invoke(this, setLargeMaxRowsMethod52, new java.lang.Object[] { new Long(l) }, 6281103878260460314L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 53 sends an int boxed with new Integer and returns nothing.
     */
    public void setMaxFieldSize(final int i) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setMaxFieldSizeMethod53, new java.lang.Object[] { new Integer(i) }, -3270821403985956312L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 54 is another void int setter, paired with getMaxRows.
     */
    public void setMaxRows(final int i) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setMaxRowsMethod54, new java.lang.Object[] { new Integer(i) }, -6133013557093563493L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 55 sends the three arrays without asking for any result. Whether later calls use
     * those values depends on the server.
     */
    public void setParameters(final byte[] array, final byte[] array2, final java.lang.Object[] array3) throws RemoteException, SQLException {
        try {
            // The arrays go in declared order. Swapping the two byte arrays would still compile
            // and be sent, because both elements have the same type.
            ref.invoke(this, setParametersMethod55, new java.lang.Object[] { array, array2, array3 }, 5234691058683998549L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void setPoolable(final boolean b) throws RemoteException, SQLException {
        try {
            // Uses the same constant-based boolean boxing as setEscapeProcessing, so no wrapper
            // object is allocated.
            ref.invoke(this, setPoolableMethod56, new java.lang.Object[] { b ? Boolean.TRUE : Boolean.FALSE }, 1697128660468730840L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Operation 57, the last in the table, sends a boxed int. The stub keeps nothing, so
     * getQueryTimeout reads the value back from the server.
     */
    public void setQueryTimeout(final int i) throws RemoteException, SQLException {
        try {
            ref.invoke(this, setQueryTimeoutMethod57, new java.lang.Object[] { new Integer(i) }, -6751336869551275110L);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final RemoteException e) {
            throw e;
        } catch (final SQLException e) {
            throw e;
        } catch (final java.lang.Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
