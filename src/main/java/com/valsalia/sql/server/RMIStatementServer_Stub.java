/*
 * Client-side proxy that forwards each statement operation to a remote object over Java RMI. While
 * the class initializes, the static block resolves one reflective Method per operation and keeps
 * it in a static field, along with the Class objects used to find them. Each instance wraps the
 * RemoteRef given to its constructor. Every public method packs its arguments into an Object
 * array, boxing primitives, then calls ref.invoke with the cached Method and a fixed long, and
 * casts or unboxes the reply. Unchecked exceptions, RemoteException and SQLException reach the
 * caller unchanged, while any other checked exception arrives wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Final, so every call on a RemoteStatement reference of this type goes through the forwarding
 * bodies below. RemoteStub brings the inherited ref field and makes the stub serializable, so it
 * can be handed to another JVM and still reach the same remote object.
 */
public final  class RMIStatementServer_Stub
    extends RemoteStub
    implements RemoteStatement, Remote
{

    /**
     * Pinned so that a stub written by one side is read back as the same class version on the
     * other. Changing it makes serialized stubs from the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Each Method field is written exactly once, in the static block, and then only read. The
     * block either sets all of them or class initialization fails, so no instance method can run
     * while one of them is still null.
     */
    private static Method $method_addBatch_$;
    private static Method $method_cancel_$;
    private static Method $method_clearBatch_$;
    private static Method $method_clearWarnings_$;
    private static Method $method_close_$;
    private static Method $method_closeOnCompletion_$;
    private static Method $method_execute_$;
    /**
     * The suffix after the method name records the parameter list, here (String, int). That is how
     * the several execute, executeUpdate and executeLargeUpdate overloads get separate fields
     * under one method name.
     */
    private static Method $method_executeString$int_$;
    private static Method $method_executeString$intArray_$;
    private static Method $method_executeString$stringArray_$;
    private static Method $method_executeBatch_$;
    private static Method $method_executeLargeBatch_$;
    private static Method $method_executeLargeUpdate_$;
    private static Method $method_executeLargeUpdateString$int_$;
    private static Method $method_executeLargeUpdateString$intArray_$;
    private static Method $method_executeLargeUpdateString$stringArray_$;
    private static Method $method_executeQuery_$;
    private static Method $method_executeUpdate_$;
    private static Method $method_executeUpdateString$int_$;
    private static Method $method_executeUpdateString$intArray_$;
    private static Method $method_executeUpdateString$stringArray_$;
    private static Method $method_getFetchDirection_$;
    private static Method $method_getFetchSize_$;
    private static Method $method_getGeneratedKeys_$;
    private static Method $method_getLargeMaxRows_$;
    private static Method $method_getLargeUpdateCount_$;
    private static Method $method_getMaxFieldSize_$;
    private static Method $method_getMaxRows_$;
    private static Method $method_getMoreResults_$;
    /**
     * Holds the getMoreResults(int) overload, while the field above holds the no-argument one. The
     * two are looked up under the same name and told apart only by their Class arrays.
     */
    private static Method $method_getMoreResults_$Int_;
    private static Method $method_getQueryTimeout_$;
    private static Method $method_getResultSet_$;
    private static Method $method_getResultSetConcurrency_$;
    private static Method $method_getResultSetHoldability_$;
    private static Method $method_getResultSetType_$;
    private static Method $method_getUpdateCount_$;
    private static Method $method_getWarnings_$;
    private static Method $method_isCloseOnCompletion_$;
    private static Method $method_isClosed_$;
    private static Method $method_isPoolable_$;
    private static Method $method_setCursorName_$;
    private static Method $method_setEscapeProcessing_$;
    private static Method $method_setFetchDirection_$;
    private static Method $method_setFetchSize_$;
    private static Method $method_setLargeMaxRows_$;
    private static Method $method_setMaxFieldSize_$;
    private static Method $method_setMaxRows_$;
    private static Method $method_setPoolable_$;
    private static Method $method_setQueryTimeout_$;
    /**
     * These Class holders are package-private statics that start as null. Each one is filled the
     * first time a lookup in the static block needs it and is reused by every later lookup, so
     * each class name goes through classForName at most once.
     */
    static Class remoteStatementClass;
    static Class stringClass;
    /**
     * The two array types are loaded by their JVM binary names rather than by class literals,
     * through the same caching pattern as the others.
     */
    static Class intArrayClass;
    static Class stringArrayClass;
     
    static {
	// A single try covers all lookups, so one missing method aborts the whole initialization
	// instead of leaving some fields null.
	try {
	    // The first lookup finds remoteStatementClass null, loads it by name and stores it; every
	    // later line takes the cached branch of the ternary. stringClass is filled here in the
	    // same way, for the one String parameter.
	    $method_addBatch_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("addBatch", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
	    // An empty Class array makes getMethod match only a public method with zero parameters. An
	    // overload that takes arguments under the same name would not match.
	    $method_cancel_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("cancel", new Class[] { });
	    $method_clearBatch_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("clearBatch", new Class[] { });
	    $method_clearWarnings_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("clearWarnings", new Class[] { });
	    $method_close_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("close", new Class[] { });
	    $method_closeOnCompletion_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("closeOnCompletion", new Class[] { });
	    $method_execute_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
	    // Integer.TYPE is int.class, so this finds execute(String, int). Using Integer.class
	    // instead would look for a boxed Integer parameter and make getMethod throw
	    // NoSuchMethodException.
	    $method_executeString$int_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Integer.TYPE});
	    // "[I" is the name Class.forName accepts for int[], so this selects the execute overload
	    // that takes an int array as its second parameter.
	    $method_executeString$intArray_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))});
	    // "[Ljava.lang.String;" is the binary name of String[], which picks the overload whose
	    // second parameter is a String array.
	    $method_executeString$stringArray_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("execute", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
	    $method_executeBatch_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeBatch", new Class[] { });
	    $method_executeLargeBatch_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeBatch", new Class[] { });
	    $method_executeLargeUpdate_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
	    $method_executeLargeUpdateString$int_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Integer.TYPE});
	    $method_executeLargeUpdateString$intArray_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))});
	    $method_executeLargeUpdateString$stringArray_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeLargeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
	    $method_executeQuery_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeQuery", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
	    $method_executeUpdate_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
	    $method_executeUpdateString$int_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), Integer.TYPE});
	    $method_executeUpdateString$intArray_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))});
	    $method_executeUpdateString$stringArray_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("executeUpdate", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
	    $method_getFetchDirection_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getFetchDirection", new Class[] { });
	    $method_getFetchSize_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getFetchSize", new Class[] { });
	    $method_getGeneratedKeys_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getGeneratedKeys", new Class[] { });
	    $method_getLargeMaxRows_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getLargeMaxRows", new Class[] { });
	    $method_getLargeUpdateCount_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getLargeUpdateCount", new Class[] { });
	    $method_getMaxFieldSize_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMaxFieldSize", new Class[] { });
	    $method_getMaxRows_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMaxRows", new Class[] { });
	    $method_getMoreResults_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMoreResults", new Class[] { });
	    // Same name as the lookup above, but with an int parameter, so it resolves to the other
	    // getMoreResults overload.
	    $method_getMoreResults_$Int_ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getMoreResults", new Class[] { Integer.TYPE});
	    $method_getQueryTimeout_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getQueryTimeout", new Class[] { });
	    $method_getResultSet_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSet", new Class[] { });
	    $method_getResultSetConcurrency_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetConcurrency", new Class[] { });
	    $method_getResultSetHoldability_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetHoldability", new Class[] { });
	    $method_getResultSetType_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getResultSetType", new Class[] { });
	    $method_getUpdateCount_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getUpdateCount", new Class[] { });
	    $method_getWarnings_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("getWarnings", new Class[] { });
	    $method_isCloseOnCompletion_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("isCloseOnCompletion", new Class[] { });
	    $method_isClosed_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("isClosed", new Class[] { });
	    $method_isPoolable_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("isPoolable", new Class[] { });
	    $method_setCursorName_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setCursorName", new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))});
	    // Boolean.TYPE stands for the primitive boolean parameter. It pairs with the Boolean.TRUE
	    // and Boolean.FALSE values that setEscapeProcessing passes at call time.
	    $method_setEscapeProcessing_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setEscapeProcessing", new Class[] { Boolean.TYPE});
	    $method_setFetchDirection_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setFetchDirection", new Class[] { Integer.TYPE});
	    $method_setFetchSize_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setFetchSize", new Class[] { Integer.TYPE});
	    // Long.TYPE matches a primitive long parameter. It is the only lookup in the block that
	    // uses it, and setLargeMaxRows boxes its argument as a Long to match.
	    $method_setLargeMaxRows_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setLargeMaxRows", new Class[] { Long.TYPE});
	    $method_setMaxFieldSize_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setMaxFieldSize", new Class[] { Integer.TYPE});
	    $method_setMaxRows_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setMaxRows", new Class[] { Integer.TYPE});
	    $method_setPoolable_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setPoolable", new Class[] { Boolean.TYPE});
	    $method_setQueryTimeout_$ = (remoteStatementClass != null ? remoteStatementClass : (remoteStatementClass = classForName("com.valsalia.sql.remote.b"))).getMethod("setQueryTimeout", new Class[] { Integer.TYPE});
	} catch (NoSuchMethodException e) {
	    // An Error thrown from a static initializer propagates unwrapped, so the first use of this
	    // class fails with this NoSuchMethodError. Later attempts to use the class get
	    // NoClassDefFoundError, because its initialization has already failed.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
 
    /**
     * Constructs an remote reference stub with the specified RemoteRef.
     * @param ref the remote ref
     */
    public RMIStatementServer_Stub(RemoteRef ref) {
	// Stores the reference in the inherited protected field ref. Every public method below sends
	// its call through that field, and the stub keeps no other per-instance data.
	super(ref);
    }
 
    /**
     * @see com.valsalia.sql.remote.b
     */
    public void addBatch(String arg0) throws RemoteException, SQLException {
        try {
            // The String is carried as a one-element argument array, and nothing is read back
            // because the operation returns void. The long is the hash RemoteRef.invoke takes to
            // represent the method, alongside the Method object.
            ref.invoke(this, $method_addBatch_$, new Object[] { arg0 }, 7619638431406324265L);
        } catch (RuntimeException e) {
            // RuntimeException is caught first so that unchecked exceptions, including a failed
            // cast of the reply, pass through as they are. Otherwise the final catch of Exception
            // would wrap them.
            throw e;
        } catch (RemoteException e) {
            // RemoteException covers transport and remote-side RMI failures. It is declared by the
            // method, so it is rethrown unchanged.
            throw e;
        } catch (SQLException e) {
            // SQLException is also declared, so a database error raised on the remote side reaches
            // the caller as the same exception type.
            throw e;
        } catch (Exception e) {
            // Only checked exceptions outside the declared set arrive here. UnexpectedException is
            // a subclass of RemoteException, so callers still see only declared exception types.
            // This catch must stay last, because it would otherwise absorb the more specific cases
            // above.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
 
    /**
     * @see com.valsalia.sql.remote.b
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            // No-argument operations pass null for the argument array instead of an empty array,
            // here and in every other parameterless method of the stub.
            ref.invoke(this, $method_cancel_$, null, -5791435866744698102L);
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
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, which is unchecked. That
     * lets it be called inside the static block, whose only catch is for NoSuchMethodException.
     * Only the message is carried over to the new error.
     */
    static Class classForName(String x) {
	try   {
		    // The one-argument Class.forName loads the class through the class loader that defined
		    // this stub and initializes it.
		    return Class.forName(x);
		    }
	catch (ClassNotFoundException ee)  { throw new NoClassDefFoundError(ee.getMessage()); }
    }
    
    /**
     * @see com.valsalia.sql.remote.b
     */
    public void clearBatch() throws RemoteException, SQLException {
        try {
            // Void and without arguments, so the call sends null arguments and ignores the reply.
            // Only a thrown exception tells the caller that the operation failed.
            ref.invoke(this, $method_clearBatch_$, null, 7498885413679809968L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            // Same shape as clearBatch, with its own cached Method and hash. The reply is not
            // examined.
            ref.invoke(this, $method_clearWarnings_$, null, 2259553930934852316L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void close() throws RemoteException, SQLException {
        try {
            // close follows the same forwarding path as the other void calls. This stub keeps no
            // local open or closed flag; isClosed below asks the remote side.
            ref.invoke(this, $method_close_$, null, -4742752445160157748L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void closeOnCompletion() throws RemoteException, SQLException {
        try {
            // Forwarded with no arguments. The stub records nothing locally, so
            // isCloseOnCompletion also has to make a remote call.
            ref.invoke(this, $method_closeOnCompletion_$, null, -2905472497989588038L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean execute(String arg0) throws RemoteException, SQLException {
        try {
            // ref.invoke returns the reply as Object. For a boolean method the remote value comes
            // back boxed as a Boolean.
            Object result = ref.invoke(this, $method_execute_$, new Object[] { arg0 }, 5532388664782861499L);
            // Cast and unboxed: Boolean.TRUE gives true. A null or non-Boolean reply throws
            // NullPointerException or ClassCastException, which the RuntimeException catch passes
            // on unchanged.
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean execute(String arg0, int arg1) throws RemoteException, SQLException {
        try {
            // The int is boxed into an Integer. For example, execute(sql, 1) sends the array {sql,
            // Integer 1}, and the cached Method, looked up with Integer.TYPE, marks this as the
            // (String, int) overload.
            Object result = ref.invoke(this, $method_executeString$int_$, new Object[] { arg0, new Integer(arg1) }, 6107407633881359335L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean execute(String arg0, int[] arg1) throws RemoteException, SQLException {
        try {
            // The int array goes in as a single element and is not spread out. execute(sql, new
            // int[]{1, 2}) sends a two-element array: sql, then the whole int[].
            Object result = ref.invoke(this, $method_executeString$intArray_$, new Object[] { arg0, arg1 }, -3698447907173699391L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean execute(String arg0, String[] arg1) throws RemoteException, SQLException {
        try {
            // Like the int-array overload, the String array is one element of the argument array,
            // which therefore always has length two here.
            Object result = ref.invoke(this, $method_executeString$stringArray_$, new Object[] { arg0, arg1 }, -3670532465419115051L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            // The cast to int[] accepts null, so a null reply is returned as null instead of
            // throwing. A reply of any other type throws ClassCastException and propagates.
            Object result = ref.invoke(this, $method_executeBatch_$, null, -9084742821887616118L);
            return ((int[])result);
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
     * @see com.valsalia.sql.remote.b
     */
    public long[] executeLargeBatch() throws RemoteException, SQLException {
        try {
            // Same as executeBatch, except the reply must be a long[].
            Object result = ref.invoke(this, $method_executeLargeBatch_$, null, -4722783414650998340L);
            return ((long[])result);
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
     * @see com.valsalia.sql.remote.b
     */
    public long executeLargeUpdate(String arg0) throws RemoteException, SQLException {
        try {
            // The reply is expected to be a boxed Long. An Integer reply fails the cast even
            // though its value would fit in a long.
            Object result = ref.invoke(this, $method_executeLargeUpdate_$, new Object[] { arg0 }, -5018306279401076908L);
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
     * @see com.valsalia.sql.remote.b
     */
    public long executeLargeUpdate(String arg0, int arg1) throws RemoteException, SQLException {
        try {
            // The second argument is boxed as an Integer, because the parameter is an int, even
            // though the method returns a long.
            Object result = ref.invoke(this, $method_executeLargeUpdateString$int_$, new Object[] { arg0, new Integer(arg1) }, 8092707419384423644L);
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
     * @see com.valsalia.sql.remote.b
     */
    public long executeLargeUpdate(String arg0, int[] arg1) throws RemoteException, SQLException {
        try {
            // Sends the SQL and the int array as two elements, then unboxes the Long reply.
            Object result = ref.invoke(this, $method_executeLargeUpdateString$intArray_$, new Object[] { arg0, arg1 }, -5663703516756603494L);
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
     * @see com.valsalia.sql.remote.b
     */
    public long executeLargeUpdate(String arg0, String[] arg1) throws RemoteException, SQLException {
        try {
            // Same as the int-array variant, except the second element is the String array,
            // matching the lookup made with the String[] binary name.
            Object result = ref.invoke(this, $method_executeLargeUpdateString$stringArray_$, new Object[] { arg0, arg1 }, -341643408819169192L);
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
     * @see com.valsalia.sql.remote.b
     */
    public RemoteResultSet executeQuery(String arg0) throws RemoteException, SQLException {
        try {
            // The reply is cast to RemoteResultSet, so the caller gets whatever object RMI
            // produced for it. A null reply passes through as null.
            Object result = ref.invoke(this, $method_executeQuery_$, new Object[] { arg0 }, 1403833171795453137L);
            return ((RemoteResultSet)result);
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
     * @see com.valsalia.sql.remote.b
     */
    public int executeUpdate(String arg0) throws RemoteException, SQLException {
        try {
            // Returns an int, so the reply must be a boxed Integer. A Long reply would throw
            // ClassCastException here.
            Object result = ref.invoke(this, $method_executeUpdate_$, new Object[] { arg0 }, 803751811537573849L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int executeUpdate(String arg0, int arg1) throws RemoteException, SQLException {
        try {
            // Boxes the int into an Integer as the second element. For example, executeUpdate(sql,
            // 1) sends {sql, Integer 1}.
            Object result = ref.invoke(this, $method_executeUpdateString$int_$, new Object[] { arg0, new Integer(arg1) }, 4123457203285882024L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int executeUpdate(String arg0, int[] arg1) throws RemoteException, SQLException {
        try {
            // The int array is sent as the second element, and the Integer reply is unboxed.
            Object result = ref.invoke(this, $method_executeUpdateString$intArray_$, new Object[] { arg0, arg1 }, 2176847357686501261L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int executeUpdate(String arg0, String[] arg1) throws RemoteException, SQLException {
        try {
            // The String array is sent as the second element, and the Integer reply is unboxed.
            Object result = ref.invoke(this, $method_executeUpdateString$stringArray_$, new Object[] { arg0, arg1 }, 9028987872242585038L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            // Each getter makes a full remote round trip; nothing is cached on the stub. This one
            // unboxes an Integer reply.
            Object result = ref.invoke(this, $method_getFetchDirection_$, null, -3078175118119056800L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            // Reads the value straight from the remote object, so it reflects any setFetchSize
            // made through any stub for that object.
            Object result = ref.invoke(this, $method_getFetchSize_$, null, -5194896717524842417L);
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
     * @see com.valsalia.sql.remote.b
     */
    public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException {
        try {
            // Like executeQuery, the reply is cast to RemoteResultSet without further checks, and
            // null passes through as null.
            Object result = ref.invoke(this, $method_getGeneratedKeys_$, null, 4301312216033099234L);
            return ((RemoteResultSet)result);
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
     * @see com.valsalia.sql.remote.b
     */
    public long getLargeMaxRows() throws RemoteException, SQLException {
        try {
            // Long counterpart of getMaxRows. It expects a boxed Long reply.
            Object result = ref.invoke(this, $method_getLargeMaxRows_$, null, 8325503789963426890L);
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
     * @see com.valsalia.sql.remote.b
     */
    public long getLargeUpdateCount() throws RemoteException, SQLException {
        try {
            // The Long is unboxed, so a null reply raises NullPointerException, which the
            // RuntimeException catch rethrows.
            Object result = ref.invoke(this, $method_getLargeUpdateCount_$, null, 438143545486105942L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            // Parameterless int getter: null arguments and an Integer reply.
            Object result = ref.invoke(this, $method_getMaxFieldSize_$, null, -2168767763294312415L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            // Same pattern as getMaxFieldSize, with its own Method and hash.
            Object result = ref.invoke(this, $method_getMaxRows_$, null, 5635466899228813792L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            // Uses the no-argument Method, so the remote side receives the zero-parameter
            // getMoreResults.
            Object result = ref.invoke(this, $method_getMoreResults_$, null, 1134324667818227001L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean getMoreResults(int arg0) throws RemoteException, SQLException {
        try {
            // getMoreResults(2) sends {Integer 2} through the Method resolved with Integer.TYPE,
            // which selects the int overload.
            Object result = ref.invoke(this, $method_getMoreResults_$Int_, new Object[] { new Integer(arg0) }, 3717799946780810989L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            // Parameterless int getter. The reply is unboxed from an Integer.
            Object result = ref.invoke(this, $method_getQueryTimeout_$, null, -5292570273248889913L);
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
     * @see com.valsalia.sql.remote.b
     */
    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        try {
            // Cast to RemoteResultSet. A null reply is returned as null.
            Object result = ref.invoke(this, $method_getResultSet_$, null, 1991075753817360376L);
            return ((RemoteResultSet)result);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            // Same int-reply shape as the other parameterless getters.
            Object result = ref.invoke(this, $method_getResultSetConcurrency_$, null, -4049153649832076392L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            // Unboxes an Integer reply. A reply of another type throws ClassCastException, which
            // propagates.
            Object result = ref.invoke(this, $method_getResultSetHoldability_$, null, -2626371424048287049L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            // Parameterless int getter, like getResultSetConcurrency.
            Object result = ref.invoke(this, $method_getResultSetType_$, null, -6921553211959228000L);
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
     * @see com.valsalia.sql.remote.b
     */
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            // The Integer reply is unboxed and returned.
            Object result = ref.invoke(this, $method_getUpdateCount_$, null, -3543275723129294490L);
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
     * @see com.valsalia.sql.remote.b
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            // The reply is cast to SQLWarning, so a null reply returns null and any other type
            // throws ClassCastException.
            Object result = ref.invoke(this, $method_getWarnings_$, null, -5833290953717806512L);
            return ((SQLWarning)result);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean isCloseOnCompletion() throws RemoteException, SQLException {
        try {
            // The boolean reply arrives as a Boolean and is unboxed.
            Object result = ref.invoke(this, $method_isCloseOnCompletion_$, null, 1158927326124205246L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean isClosed() throws RemoteException, SQLException {
        try {
            // The answer always comes from the remote object; the stub keeps no closed flag that
            // could answer it locally.
            Object result = ref.invoke(this, $method_isClosed_$, null, -5246290278107809943L);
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
     * @see com.valsalia.sql.remote.b
     */
    public boolean isPoolable() throws RemoteException, SQLException {
        try {
            // Same Boolean-unboxing pattern as isClosed.
            Object result = ref.invoke(this, $method_isPoolable_$, null, -2246622631869908592L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setCursorName(String arg0) throws RemoteException, SQLException {
        try {
            // The name goes over as the single element of the argument array. Because the method
            // is void, no reply is examined.
            ref.invoke(this, $method_setCursorName_$, new Object[] { arg0 }, 83962109329458467L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setEscapeProcessing(boolean arg0) throws RemoteException, SQLException {
        try {
            // Boxes the flag by picking one of the two shared Boolean constants rather than
            // creating a new object each call.
            ref.invoke(this, $method_setEscapeProcessing_$, new Object[] { arg0 ? Boolean.TRUE : Boolean.FALSE }, 6726159292182129509L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setFetchDirection(int arg0) throws RemoteException, SQLException {
        try {
            // The int is boxed with new Integer, and the stub does no range check, so any value is
            // sent on as it is.
            ref.invoke(this, $method_setFetchDirection_$, new Object[] { new Integer(arg0) }, -6479048970646691135L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setFetchSize(int arg0) throws RemoteException, SQLException {
        try {
            // For example, setFetchSize(50) sends {Integer 50}. Any validation of the value
            // happens on the remote side.
            ref.invoke(this, $method_setFetchSize_$, new Object[] { new Integer(arg0) }, -5456843570850740908L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setLargeMaxRows(long arg0) throws RemoteException, SQLException {
        try {
            // Boxed as a Long to match the lookup made with Long.TYPE. Values above the int range,
            // such as 5000000000L, travel intact.
            ref.invoke(this, $method_setLargeMaxRows_$, new Object[] { new Long(arg0) }, 6281103878260460314L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setMaxFieldSize(int arg0) throws RemoteException, SQLException {
        try {
            // Forwards the int boxed as an Integer, with no local validation.
            ref.invoke(this, $method_setMaxFieldSize_$, new Object[] { new Integer(arg0) }, -3270821403985956312L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setMaxRows(int arg0) throws RemoteException, SQLException {
        try {
            // Same forwarding as setMaxFieldSize. The long-valued variant is setLargeMaxRows.
            ref.invoke(this, $method_setMaxRows_$, new Object[] { new Integer(arg0) }, -6133013557093563493L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setPoolable(boolean arg0) throws RemoteException, SQLException {
        try {
            // Uses the shared Boolean constants, as setEscapeProcessing does.
            ref.invoke(this, $method_setPoolable_$, new Object[] { arg0 ? Boolean.TRUE : Boolean.FALSE }, 1697128660468730840L);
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
     * @see com.valsalia.sql.remote.b
     */
    public void setQueryTimeout(int arg0) throws RemoteException, SQLException {
        try {
            // Boxes the int into a one-element argument array and forwards it. The stub imposes no
            // timeout of its own on the remote call.
            ref.invoke(this, $method_setQueryTimeout_$, new Object[] { new Integer(arg0) }, -6751336869551275110L);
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
 
}
