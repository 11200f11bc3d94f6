/*
 * Client-side RMI proxy for a remote database connection: each public method turns its call into
 * one RemoteRef.invoke that sends the arguments to the server object and returns what comes back.
 * The static initializer resolves one reflective Method per operation, looked up by name and
 * parameter types on the class named com.valsalia.sql.remote.j. Those static Method fields are
 * shared by all instances, and each method passes its own field to invoke together with a constant
 * long method hash. Primitive arguments are boxed before sending, primitive results are unboxed on
 * return, and object results are cast to the declared type. Every method handles failures in the
 * same way: runtime, remote and declared SQL exceptions pass through unchanged, and any other
 * checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.Array;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Extends RemoteStub so that it holds the RemoteRef that every call goes through; the ref field
 * each method reads is the one handed to the constructor. It is declared to implement Remote as
 * well as RemoteConnection, so instances are typed as remote objects wherever they are passed.
 */
public final class RMIConnectionServer_Stub extends RemoteStub implements RemoteConnection, Remote {

    /**
     * Fixes the serialized form of the stub, which RemoteStub makes Serializable. Copies of this
     * class with different values on the two sides would fail to deserialize each other's stubs
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * Each $method_ field holds the Method for one remote operation. The static initializer fills
     * it once and the methods below only read it. The trailing number is just the order of lookup,
     * so overloads are told apart only by the parameter list each was resolved with.
     */
    private static Method $method_abort_0;

    private static Method $method_clearWarnings_1;

    private static Method $method_close_2;

    private static Method $method_commit_3;

    private static Method $method_createArrayOf_4;

    /**
     * createStatement has three overloads: _5 takes no arguments, _6 two ints and _7 three ints.
     * If a method passed the wrong one of these fields, invoke would send another overload's
     * Method along with this method's arguments.
     */
    private static Method $method_createStatement_5;

    private static Method $method_createStatement_6;

    private static Method $method_createStatement_7;

    private static Method $method_createStruct_8;

    private static Method $method_getAutoCommit_9;

    private static Method $method_getCatalog_10;

    private static Method $method_getClientInfo_11;

    private static Method $method_getClientInfo_12;

    private static Method $method_getHoldability_13;

    private static Method $method_getMetaData_14;

    private static Method $method_getNetworkTimeout_15;

    private static Method $method_getSchema_16;

    private static Method $method_getTransactionIsolation_17;

    private static Method $method_getTypeMap_18;

    private static Method $method_getWarnings_19;

    private static Method $method_isClosed_20;

    private static Method $method_isReadOnly_21;

    private static Method $method_isValid_22;

    private static Method $method_nativeSQL_23;

    /**
     * prepareCall overloads: _24 takes a String, _25 a String and two ints, _26 a String and three
     * ints.
     */
    private static Method $method_prepareCall_24;

    private static Method $method_prepareCall_25;

    private static Method $method_prepareCall_26;

    /**
     * The six prepareStatement overloads, in lookup order: String; String, int; String, int, int;
     * String, int, int, int; String, int[]; String, String[].
     */
    private static Method $method_prepareStatement_27;

    private static Method $method_prepareStatement_28;

    private static Method $method_prepareStatement_29;

    private static Method $method_prepareStatement_30;

    private static Method $method_prepareStatement_31;

    private static Method $method_prepareStatement_32;

    private static Method $method_releaseSavepoint_33;

    /**
     * rollback_34 is the no-argument form and rollback_35 the one that takes a Savepoint; each
     * method below passes the matching field.
     */
    private static Method $method_rollback_34;

    private static Method $method_rollback_35;

    private static Method $method_setAutoCommit_36;

    private static Method $method_setCatalog_37;

    /**
     * setClientInfo_38 takes two Strings and setClientInfo_39 takes a Properties. Their method
     * signatures declare SQLClientInfoException instead of SQLException.
     */
    private static Method $method_setClientInfo_38;

    private static Method $method_setClientInfo_39;

    private static Method $method_setHoldability_40;

    private static Method $method_setNetworkTimeout_41;

    private static Method $method_setReadOnly_42;

    /**
     * setSavepoint_43 takes no argument and setSavepoint_44 takes a String; both return a
     * Savepoint.
     */
    private static Method $method_setSavepoint_43;

    private static Method $method_setSavepoint_44;

    private static Method $method_setSchema_45;

    private static Method $method_setTransactionIsolation_46;

    private static Method $method_setTypeMap_47;

    /**
     * The Class fields from here on cache Class objects that the static initializer loads by name
     * through class$. Each stays null until its first use, and the test-then-assign pattern loads
     * a given name at most once during initialization.
     */
    static Class class$com$hxtt$sql$remote$j;

    static Class class$java$util$concurrent$Executor;

    static Class class$java$lang$String;

    /**
     * Holds the Class for Object[]. It is loaded by the binary name [Ljava.lang.Object;, which is
     * the form Class.forName expects for array types, and it is used by the createArrayOf and
     * createStruct lookups.
     */
    static Class array$Ljava$lang$Object;

    /**
     * The int[] class, loaded by the binary name [I. It is used only for the prepareStatement
     * overload that takes an int array.
     */
    static Class array$I;

    /**
     * The String[] class, loaded by the binary name [Ljava.lang.String;. It is used only for the
     * last prepareStatement overload.
     */
    static Class array$Ljava$lang$String;

    static Class class$java$sql$Savepoint;

    static Class class$java$util$Properties;

    static Class class$java$util$Map;

    static {
        // Resolves every Method field before any stub can be used. A single missing method aborts
        // the block, so the class either initializes with all fields set or does not initialize at
        // all.
        try {
            // Every lookup is made on the class named com.valsalia.sql.remote.j, not on
            // RemoteConnection, so the names and parameter lists below must match public methods
            // of that class. getMethod finds public members only, including inherited ones.
            Class cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            // abort takes one Executor. getMethod matches parameter types exactly rather than by
            // assignability, so each array must list the declared types as written.
            Class[] as = { class$java$util$concurrent$Executor != null ? class$java$util$concurrent$Executor : (class$java$util$concurrent$Executor = class$("java.util.concurrent.Executor")) };
            // If abort is missing, NoSuchMethodException jumps straight to the catch, and none of
            // the later fields are assigned.
            $method_abort_0 = cl.getMethod("abort", as);
            // cl is read from the cache again before each lookup. After the first assignment the
            // cached field is non-null, so these lines keep returning the same Class without
            // calling class$.
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            // An empty Class array selects the no-argument overload. clearWarnings, close and
            // commit are all looked up this way.
            $method_clearWarnings_1 = cl.getMethod("clearWarnings", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_close_2 = cl.getMethod("close", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_commit_3 = cl.getMethod("commit", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")) });
            // createArrayOf is matched on (String, Object[]). Listing Object instead of Object[]
            // would throw NoSuchMethodException and fail the whole initializer.
            $method_createArrayOf_4 = cl.getMethod("createArrayOf", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_createStatement_5 = cl.getMethod("createStatement", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Integer.TYPE, Integer.TYPE });
            // Integer.TYPE is the primitive int class, not Integer.class. So this lookup finds
            // createStatement(int, int) and would not find an overload declared with boxed Integer
            // parameters.
            $method_createStatement_6 = cl.getMethod("createStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE });
            // Three primitive ints select the three-argument createStatement, kept in a separate
            // field from the two-int form above.
            $method_createStatement_7 = cl.getMethod("createStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;")) });
            // createStruct has the same (String, Object[]) shape as createArrayOf, so a fresh
            // array of the same two cached classes is built for it.
            $method_createStruct_8 = cl.getMethod("createStruct", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getAutoCommit_9 = cl.getMethod("getAutoCommit", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getCatalog_10 = cl.getMethod("getCatalog", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            // getClientInfo is resolved twice, here with no parameters and on the next lookup with
            // one String. That gives two separate Method fields for the two overloads.
            $method_getClientInfo_11 = cl.getMethod("getClientInfo", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            $method_getClientInfo_12 = cl.getMethod("getClientInfo", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getHoldability_13 = cl.getMethod("getHoldability", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getMetaData_14 = cl.getMethod("getMetaData", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getNetworkTimeout_15 = cl.getMethod("getNetworkTimeout", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getSchema_16 = cl.getMethod("getSchema", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getTransactionIsolation_17 = cl.getMethod("getTransactionIsolation", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getTypeMap_18 = cl.getMethod("getTypeMap", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_getWarnings_19 = cl.getMethod("getWarnings", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_isClosed_20 = cl.getMethod("isClosed", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_isReadOnly_21 = cl.getMethod("isReadOnly", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Integer.TYPE });
            // isValid is looked up with a single primitive int parameter.
            $method_isValid_22 = cl.getMethod("isValid", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            // nativeSQL and the single-String prepareCall and prepareStatement lookups each build
            // a new one-element String array rather than sharing one.
            $method_nativeSQL_23 = cl.getMethod("nativeSQL", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            $method_prepareCall_24 = cl.getMethod("prepareCall", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE });
            // prepareCall with a String then two ints. Order in the array is significant: (int,
            // String, int) would not match.
            $method_prepareCall_25 = cl.getMethod("prepareCall", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE, Integer.TYPE });
            // The four-parameter prepareCall has the same String-plus-three-ints shape as the
            // four-parameter prepareStatement, but it is looked up by its own name.
            $method_prepareCall_26 = cl.getMethod("prepareCall", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            $method_prepareStatement_27 = cl.getMethod("prepareStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE });
            $method_prepareStatement_28 = cl.getMethod("prepareStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE });
            $method_prepareStatement_29 = cl.getMethod("prepareStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE, Integer.TYPE });
            $method_prepareStatement_30 = cl.getMethod("prepareStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), array$I != null ? array$I : (array$I = class$("[I")) });
            // The int[] overload of prepareStatement. The next lookup differs only in taking
            // String[], so these two are distinguished by the array element type alone.
            $method_prepareStatement_31 = cl.getMethod("prepareStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;")) });
            $method_prepareStatement_32 = cl.getMethod("prepareStatement", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$sql$Savepoint != null ? class$java$sql$Savepoint : (class$java$sql$Savepoint = class$("java.sql.Savepoint")) });
            // releaseSavepoint is matched on the java.sql.Savepoint interface type, loaded by name
            // and cached like the others.
            $method_releaseSavepoint_33 = cl.getMethod("releaseSavepoint", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_rollback_34 = cl.getMethod("rollback", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$sql$Savepoint != null ? class$java$sql$Savepoint : (class$java$sql$Savepoint = class$("java.sql.Savepoint")) });
            // The Savepoint form of rollback; the plain rollback resolved just above has an empty
            // parameter list.
            $method_rollback_35 = cl.getMethod("rollback", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Boolean.TYPE });
            // Boolean.TYPE selects a primitive boolean parameter; setReadOnly is matched the same
            // way further down.
            $method_setAutoCommit_36 = cl.getMethod("setAutoCommit", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            $method_setCatalog_37 = cl.getMethod("setCatalog", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            // setClientInfo(String, String) lists the same cached String class twice, once for
            // each parameter.
            $method_setClientInfo_38 = cl.getMethod("setClientInfo", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$util$Properties != null ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")) });
            // The Properties overload of setClientInfo has a single parameter, so it does not
            // clash with the two-String form.
            $method_setClientInfo_39 = cl.getMethod("setClientInfo", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Integer.TYPE });
            $method_setHoldability_40 = cl.getMethod("setHoldability", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$util$concurrent$Executor != null ? class$java$util$concurrent$Executor : (class$java$util$concurrent$Executor = class$("java.util.concurrent.Executor")), Integer.TYPE });
            // Parameter order matters here: Executor first, then int. setNetworkTimeout packs its
            // arguments in the same order.
            $method_setNetworkTimeout_41 = cl.getMethod("setNetworkTimeout", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Boolean.TYPE });
            $method_setReadOnly_42 = cl.getMethod("setReadOnly", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            $method_setSavepoint_43 = cl.getMethod("setSavepoint", new Class[0]);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            $method_setSavepoint_44 = cl.getMethod("setSavepoint", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) });
            $method_setSchema_45 = cl.getMethod("setSchema", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { Integer.TYPE });
            // setTransactionIsolation takes a primitive int, resolved with Integer.TYPE like
            // setHoldability.
            $method_setTransactionIsolation_46 = cl.getMethod("setTransactionIsolation", as);
            cl = class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.j"));
            as = (new Class[] { class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map")) });
            // The raw Map interface is used. getMethod ignores generic type arguments, so this
            // matches setTypeMap(Map) whatever type parameters the declaration carries.
            $method_setTypeMap_47 = cl.getMethod("setTypeMap", as);
        } catch (NoSuchMethodException nosuchmethodexception) {
            // Turning the checked NoSuchMethodException into an Error makes class initialization
            // fail. Because it is an Error, it propagates as is, and later attempts to use the
            // class report NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef given here is stored by RemoteStub and is the only route to the server; every
     * method below calls invoke on it.
     */
    public RMIConnectionServer_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Forwards the Executor as the single argument. The operation returns nothing, so the value
     * returned by invoke is discarded.
     */
    public void abort(Executor executor)
        throws RemoteException, SQLException
    {
        try {
            // Arguments travel as an Object[] whose order must match the parameter list the Method
            // was resolved with. The long is the method hash parameter of RemoteRef.invoke, and
            // each method's constant must stay paired with the Method field it is sent with.
            ref.invoke(this, $method_abort_0, new Object[] {
                executor
            }, 4119235950861045618L);
        }
        catch(RuntimeException ex) {
            // RuntimeExceptions are rethrown before the broader Exception clause can catch them,
            // so unchecked failures reach the caller without wrapping.
            throw ex;
        }
        catch(RemoteException ex) {
            // RemoteException must also come before the final catch. Otherwise transport failures
            // would be wrapped a second time in UnexpectedException.
            throw ex;
        }
        catch(SQLException ex) {
            // SQLException is declared by the method, so database errors raised by the server are
            // rethrown as they arrive.
            throw ex;
        }
        catch(Exception ex) {
            // Only checked exceptions that the method does not declare reach this clause.
            // UnexpectedException is itself a RemoteException, which keeps them within the throws
            // clause.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Resolves a class by binary name with Class.forName, which uses the loader of this class.
     * ClassNotFoundException becomes NoClassDefFoundError, so the static initializer can call this
     * without a throws clause.
     */
    static Class class$(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            // Only the message text of the ClassNotFoundException is carried into the Error.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * clearWarnings sends no arguments, so null stands in for the argument array, and the void
     * result of invoke is ignored.
     */
    public void clearWarnings()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_clearWarnings_1, null, 2259553930934852316L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * close follows the same no-argument, no-result pattern as clearWarnings; only the Method
     * field and the method hash differ.
     */
    public void close()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_close_2, null, -4742752445160157748L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * commit passes a server-side SQLException through unchanged, so callers can catch it as
     * SQLException directly rather than digging inside a RemoteException.
     */
    public void commit()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_commit_3, null, 8461082169793485964L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The type name and the element array are sent as a two-element Object[]. The array is one
     * argument and is not spread into separate ones.
     */
    public Array createArrayOf(String s, Object aobj[])
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_createArrayOf_4, new Object[] {
                s, aobj
            }, 6379391914055301496L);
            // The result is cast to java.sql.Array. A result of another type raises
            // ClassCastException, which the RuntimeException clause passes on unchanged.
            return (Array)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns whatever invoke yields, cast to RemoteStatement. A null result casts to null without
     * error.
     */
    public RemoteStatement createStatement()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_createStatement_5, null, -860503504896443447L);
            return (RemoteStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The two ints are boxed with new Integer because invoke takes an Object[]. They are sent in
     * order i then i1, the order the two-int Method was resolved with.
     */
    public RemoteStatement createStatement(int i, int i1)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_createStatement_6, new Object[] {
                new Integer(i), new Integer(i1)
            }, -3522067470491902505L);
            return (RemoteStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Three boxed ints are sent in the order i, j, k. Swapping them here would silently change
     * which server parameter receives each value, since all three are int.
     */
    public RemoteStatement createStatement(int i, int j, int k)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_createStatement_7, new Object[] {
                new Integer(i), new Integer(j), new Integer(k)
            }, 6208790885904467093L);
            return (RemoteStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Mirrors createArrayOf: a String and an Object[] are sent, and the result is cast to
     * java.sql.Struct.
     */
    public Struct createStruct(String s, Object aobj[])
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_createStruct_8, new Object[] {
                s, aobj
            }, 953352097890745789L);
            return (Struct)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Primitive results arrive boxed: invoke returns a Boolean, which is cast and then unboxed.
     */
    public boolean getAutoCommit()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getAutoCommit_9, null, 2349124859947975107L);
            // A null result would make booleanValue throw NullPointerException inside the try,
            // which then leaves through the RuntimeException clause.
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * String results need only a cast, and a null catalog comes back as null.
     */
    public String getCatalog()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getCatalog_10, null, 5919203010799976762L);
            return (String)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The no-argument getClientInfo returns a whole Properties object. The overload below returns
     * a single String for one name.
     */
    public Properties getClientInfo()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getClientInfo_11, null, -1694945622555789551L);
            return (Properties)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the one String as the only argument and casts the reply to String.
     */
    public String getClientInfo(String s)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getClientInfo_12, new Object[] {
                s
            }, 7612933741867164602L);
            return (String)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The reply is cast to Integer and unboxed to int. getNetworkTimeout and
     * getTransactionIsolation repeat this cast-and-unbox step.
     */
    public int getHoldability()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getHoldability_13, null, -1712507797786325877L);
            return ((Integer)result).intValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The returned object is cast to RemoteDatabaseMetaData, the remote interface type, rather
     * than to java.sql.DatabaseMetaData.
     */
    public RemoteDatabaseMetaData getMetaData()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getMetaData_14, null, 7874591084950949044L);
            return (RemoteDatabaseMetaData)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * No arguments are sent, and the boxed Integer reply is unboxed to the timeout value.
     */
    public int getNetworkTimeout()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getNetworkTimeout_15, null, 1956961477578985556L);
            return ((Integer)result).intValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Like getCatalog: no arguments, and the reply is cast to String.
     */
    public String getSchema()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getSchema_16, null, -5953511279276482932L);
            return (String)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unboxes the Integer reply. A non-Integer reply would fail the cast with ClassCastException,
     * passed through unchanged.
     */
    public int getTransactionIsolation()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getTransactionIsolation_17, null, 7314626621003548119L);
            return ((Integer)result).intValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the reply as a raw Map without any check on its keys or values.
     */
    public Map getTypeMap()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getTypeMap_18, null, 8253671837004124106L);
            return (Map)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The reply is cast to SQLWarning; as with other object results, null is returned as null.
     */
    public SQLWarning getWarnings()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_getWarnings_19, null, -5833290953717806512L);
            return (SQLWarning)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boolean reply unboxed; same null and cast behaviour as getAutoCommit.
     */
    public boolean isClosed()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_isClosed_20, null, -5246290278107809943L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same shape as isClosed, with its own Method field and method hash.
     */
    public boolean isReadOnly()
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_isReadOnly_21, null, 5137299548233823251L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The int argument is boxed into a one-element array, and the Boolean reply is unboxed.
     */
    public boolean isValid(int i)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_isValid_22, new Object[] {
                new Integer(i)
            }, 5331367642451940879L);
            return ((Boolean)result).booleanValue();
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the SQL text as the only argument and returns the server's String reply.
     */
    public String nativeSQL(String s)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_nativeSQL_23, new Object[] {
                s
            }, -6824163713979106576L);
            return (String)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The single-String prepareCall; the reply is cast to RemoteCallableStatement.
     */
    public RemoteCallableStatement prepareCall(String s)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareCall_24, new Object[] {
                s
            }, -1502119164235536788L);
            return (RemoteCallableStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The String goes first, then the two boxed ints, matching the (String, int, int) lookup.
     */
    public RemoteCallableStatement prepareCall(String s, int i, int j)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareCall_25, new Object[] {
                s, new Integer(i), new Integer(j)
            }, -8046141103063753420L);
            return (RemoteCallableStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Four arguments in order s, i, j, k; each int is boxed separately before sending.
     */
    public RemoteCallableStatement prepareCall(String s, int i, int j, int k)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareCall_26, new Object[] {
                s, new Integer(i), new Integer(j), new Integer(k)
            }, -941489377062252173L);
            return (RemoteCallableStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends only the SQL text; the reply is cast to RemotePreparedStatement.
     */
    public RemotePreparedStatement prepareStatement(String s)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareStatement_27, new Object[] {
                s
            }, 2503006013632275255L);
            return (RemotePreparedStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The SQL text plus one boxed int; this form is resolved with a (String, int) parameter list.
     */
    public RemotePreparedStatement prepareStatement(String s, int i)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareStatement_28, new Object[] {
                s, new Integer(i)
            }, 1605291066705195578L);
            return (RemotePreparedStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * String and two boxed ints. It shares its argument shape with the three-parameter prepareCall
     * but uses a different Method and method hash.
     */
    public RemotePreparedStatement prepareStatement(String s, int i, int j)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareStatement_29, new Object[] {
                s, new Integer(i), new Integer(j)
            }, 6519731140957371057L);
            return (RemotePreparedStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * String and three boxed ints, sent in declared order.
     */
    public RemotePreparedStatement prepareStatement(String s, int i, int j, int k)
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareStatement_30, new Object[] {
                s, new Integer(i), new Integer(j), new Integer(k)
            }, 4363205953865107026L);
            return (RemotePreparedStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The int array is passed as one argument object, not boxed element by element.
     */
    public RemotePreparedStatement prepareStatement(String s, int ai[])
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareStatement_31, new Object[] {
                s, ai
            }, -6395968172461095179L);
            return (RemotePreparedStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The String array is likewise sent whole. The parameter named as here is local and unrelated
     * to the Class array used in the static initializer.
     */
    public RemotePreparedStatement prepareStatement(String s, String as[])
        throws RemoteException, SQLException
    {
        try {
            Object result = ref.invoke(this, $method_prepareStatement_32, new Object[] {
                s, as
            }, 3383720791454516658L);
            return (RemotePreparedStatement)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The Savepoint object itself is the argument. If it cannot be marshalled, the failure
     * surfaces as a RemoteException.
     */
    public void releaseSavepoint(Savepoint savepoint)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_releaseSavepoint_33, new Object[] {
                savepoint
            }, -4328378744383552139L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * The no-argument rollback passes null for its arguments and ignores the result.
     */
    public void rollback()
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_rollback_34, null, -2202008398766919932L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the Savepoint as the single argument. This form uses rollback_35, not the no-argument
     * rollback_34.
     */
    public void rollback(Savepoint savepoint)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_rollback_35, new Object[] {
                savepoint
            }, -1345747289992819262L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setAutoCommit(boolean flag)
        throws RemoteException, SQLException
    {
        try {
            // The boolean is sent as the shared Boolean.TRUE or Boolean.FALSE constant instead of
            // a new Boolean object.
            ref.invoke(this, $method_setAutoCommit_36, new Object[] {
                flag ? Boolean.TRUE : Boolean.FALSE
            }, 7468429141193947426L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the catalog name, which may be null, as the only argument; nothing is returned.
     */
    public void setCatalog(String s)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_setCatalog_37, new Object[] {
                s
            }, 7454138400341496189L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unlike most methods, the setClientInfo overloads declare SQLClientInfoException instead of
     * SQLException, so their third catch clause is narrower.
     */
    public void setClientInfo(String s, String s1)
        throws RemoteException, SQLClientInfoException
    {
        try {
            ref.invoke(this, $method_setClientInfo_38, new Object[] {
                s, s1
            }, -5992055211832122485L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLClientInfoException ex) {
            // Only SQLClientInfoException is rethrown as is here.
            throw ex;
        }
        catch(Exception ex) {
            // Any other SQLException, including a plain one thrown by the server, is not matched
            // above and ends up wrapped in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setClientInfo(Properties properties)
        throws RemoteException, SQLClientInfoException
    {
        try {
            // The whole Properties object is sent as one argument. Its exceptions are sorted the
            // same way as in the two-String overload.
            ref.invoke(this, $method_setClientInfo_39, new Object[] {
                properties
            }, 64842416420959099L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLClientInfoException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Boxes the int and sends it; nothing comes back.
     */
    public void setHoldability(int i)
        throws RemoteException, SQLException
    {
        try {
            ref.invoke(this, $method_setHoldability_40, new Object[] {
                new Integer(i)
            }, 2018939247276257701L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setNetworkTimeout(Executor executor, int i)
        throws RemoteException, SQLException
    {
        try {
            // Arguments go in declared order, the Executor then the boxed int, matching the
            // (Executor, int) lookup.
            ref.invoke(this, $method_setNetworkTimeout_41, new Object[] {
                executor, new Integer(i)
            }, 141516447594475919L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setReadOnly(boolean flag)
        throws RemoteException, SQLException
    {
        try {
            // Sends a Boolean constant, exactly as setAutoCommit does, and ignores the void
            // result.
            ref.invoke(this, $method_setReadOnly_42, new Object[] {
                flag ? Boolean.TRUE : Boolean.FALSE
            }, -1100007575909331365L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public Savepoint setSavepoint()
        throws RemoteException, SQLException
    {
        try {
            // No arguments are sent; the Savepoint built on the server is cast and returned.
            Object result = ref.invoke(this, $method_setSavepoint_43, null, 5484536948155101283L);
            return (Savepoint)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public Savepoint setSavepoint(String s)
        throws RemoteException, SQLException
    {
        try {
            // Sends the savepoint name and casts the reply to Savepoint.
            Object result = ref.invoke(this, $method_setSavepoint_44, new Object[] {
                s
            }, -6638184808852481188L);
            return (Savepoint)result;
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setSchema(String s)
        throws RemoteException, SQLException
    {
        try {
            // Sends the schema name; the result of invoke is ignored because the method is void.
            ref.invoke(this, $method_setSchema_45, new Object[] {
                s
            }, 4617096534865140875L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setTransactionIsolation(int i)
        throws RemoteException, SQLException
    {
        try {
            // The isolation level is boxed and sent as is.
            ref.invoke(this, $method_setTransactionIsolation_46, new Object[] {
                new Integer(i)
            }, 2075777822015477372L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setTypeMap(Map map)
        throws RemoteException, SQLException
    {
        try {
            // The Map is sent as one argument, and the remote type map is replaced by whatever the
            // server does with it.
            ref.invoke(this, $method_setTypeMap_47, new Object[] {
                map
            }, 4242770119935652580L);
        }
        catch(RuntimeException ex) {
            throw ex;
        }
        catch(RemoteException ex) {
            throw ex;
        }
        catch(SQLException ex) {
            throw ex;
        }
        catch(Exception ex) {
            // This is the last of the uniform wrappers. Every catch chain in the class ends with
            // this same UnexpectedException clause.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
}
