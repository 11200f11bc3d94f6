/*
 * Turns RMI server objects into JDBC objects: wrap builds a proxy for one JDBC interface, and
 * every call on that proxy runs through invoke. Object methods and the wrapper calls are answered
 * by the proxy itself. Prepared statement setters are held in parameters and sent with the next
 * execute or addBatch, and label-based result set calls first ask the server for the column index.
 * Everything else goes to call, which finds the server method by name and exact parameter types;
 * result then adapts what comes back.
 */
package com.valsalia.sql.remote;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Calls a JDBC method on the server object behind it: the Remote* interfaces mirror JDBC's, so a call goes to the
 * server method of the same name. Server objects that come back are wrapped in turn; result set getters by column
 * label go through findColumn; streams travel as arrays. A prepared statement keeps its parameters until it executes,
 * then sends them with the execution as set flags, type codes and values.
 */
final class RemoteCall implements InvocationHandler
{
    /** The JDBC interface of each server interface, the most specific first. */
    private static final Map<Class<?>, Class<?>> JDBC = new LinkedHashMap<>();
    /** The type codes of the prepared statement setters, as RMIPreparedStatementServer reads them. */
    private static final Map<String, Byte> PARAMETER_TYPES = new LinkedHashMap<>();
    /**
     * Only these names, called with no arguments, carry the held parameters; execute(String) and
     * its kin go to the server as plain calls.
     */
    private static final Set<String> EXECUTIONS = Set.of("execute", "executeQuery", "executeUpdate", "executeLargeUpdate");

    static
    {
        // Order matters: result takes the first entry that fits. A callable statement is also a
        // prepared statement and a statement, so it is wrapped as the most specific JDBC type that
        // the return type accepts.
        JDBC.put(RemoteCallableStatement.class, CallableStatement.class);
        JDBC.put(RemotePreparedStatement.class, PreparedStatement.class);
        JDBC.put(RemoteStatement.class, Statement.class);
        JDBC.put(RemoteResultSet.class, ResultSet.class);
        JDBC.put(RemoteResultSetMetaData.class, ResultSetMetaData.class);
        JDBC.put(RemoteDatabaseMetaData.class, DatabaseMetaData.class);
        JDBC.put(RemoteConnection.class, Connection.class);
        String[] setters = {"setNull", "setBoolean", "setByte", "setShort", "setInt", "setFloat", "setLong", "setDouble",
            "setBigDecimal", "setString", "setBytes", "setDate", "setTime"};
        // The first thirteen codes are the array positions, so setNull gets 0, setInt 4, setString
        // 9 and setTime 12.
        for (byte code = 0; code < setters.length; code++)
            PARAMETER_TYPES.put(setters[code], code);
        PARAMETER_TYPES.put("setAsciiStream", (byte) 13);
        PARAMETER_TYPES.put("setTimestamp", (byte) 14);
        PARAMETER_TYPES.put("setBinaryStream", (byte) 15);
        PARAMETER_TYPES.put("setObject", (byte) 16);
        PARAMETER_TYPES.put("setCharacterStream", (byte) 27);
        PARAMETER_TYPES.put("setURL", (byte) 28);
    }

    private final Object remote;
    /**
     * Held parameters by 1-based index, each stored as {type code, value}; a TreeMap, so lastKey
     * gives the highest index. Setting an index again replaces it, and values stay across
     * executions until clearParameters.
     */
    private final Map<Integer, Object[]> parameters = new TreeMap<>();

    private RemoteCall(Object remote)
    {
        this.remote = remote;
    }

    static <T> T wrap(Object remote, Class<T> jdbcType)
    {
        return jdbcType.cast(Proxy.newProxyInstance(RemoteCall.class.getClassLoader(), new Class<?>[] {jdbcType},
            new RemoteCall(remote)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable
    {
        // Reflection passes null when a method has no arguments, so an empty array keeps the
        // args.length checks below working.
        Object[] args = arguments == null ? new Object[0] : arguments;
        String name = method.getName();
        Class<?>[] types = method.getParameterTypes();
        switch (name)
        {
            case "isWrapperFor":
                return ((Class<?>) args[0]).isInstance(proxy);
            case "unwrap":
                if (((Class<?>) args[0]).isInstance(proxy))
                    return proxy;
                throw new SQLException("Unable to unwrap to " + args[0]);
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "Remote " + method.getDeclaringClass().getSimpleName() + " " + remote;
            default:
                break;
        }
        if (remote instanceof RemotePreparedStatement)
        {
            // A setter is held when its name has a type code and its first parameter is an int
            // index. For example, setString(2, "x") stores {9, "x"} at index 2. Extra arguments
            // travel as an array, so setObject(3, v) stores {16, [v]} and setDate(1, d, cal)
            // stores {11, [d, cal]}.
            if (PARAMETER_TYPES.containsKey(name) && types.length >= 2 && types[0] == int.class)
            {
                Object value = name.endsWith("Stream") ? read(args)
                    : args.length == 2 && !"setObject".equals(name) ? args[1] : Arrays.copyOfRange(args, 1, args.length);
                parameters.put((Integer) args[0], new Object[] {PARAMETER_TYPES.get(name), value});
                return null;
            }
            // Clears the held values, then falls through so that the server's clearParameters runs
            // as well.
            if ("clearParameters".equals(name))
                parameters.clear();
            // An execute without SQL sends the held parameters through the three-array overload of
            // the same name. They are not cleared afterwards, so the next execute reuses them.
            if (args.length == 0 && EXECUTIONS.contains(name))
                return result(call(name, new Class<?>[] {byte[].class, byte[].class, Object[].class}, parameterArrays()),
                    method.getReturnType());
            // Sends the held values, then falls through to the server's addBatch, so the batch
            // entry takes those values.
            if (args.length == 0 && "addBatch".equals(name))
                call("setParameters", new Class<?>[] {byte[].class, byte[].class, Object[].class}, parameterArrays());
        }
        // For example, getString("NAME") becomes getString(findColumn("NAME")) with an int first
        // parameter. findColumn itself does not match the pattern, so no loop arises.
        if (remote instanceof RemoteResultSet && types.length > 0 && types[0] == String.class
            && name.matches("(get|update)\\w+"))
        {
            // the server's result set is read by column index
            types = types.clone();
            types[0] = int.class;
            args = args.clone();
            args[0] = ((RemoteResultSet) remote).findColumn((String) args[0]);
        }
        return result(call(name, types, args), method.getReturnType());
    }

    private Object call(String name, Class<?>[] types, Object[] args) throws SQLException
    {
        Method target;
        try
        {
            // The lookup uses exact parameter types, so a JDBC overload that the server interfaces
            // do not declare gives SQLFeatureNotSupportedException rather than a nearby match.
            target = remote.getClass().getMethod(name, types);
        }
        catch (NoSuchMethodException e)
        {
            throw new SQLFeatureNotSupportedException(name + " is not available over RMI");
        }
        try
        {
            return target.invoke(remote, args);
        }
        catch (InvocationTargetException e)
        {
            // An SQLException from the server is rethrown as it is; any other cause, such as a
            // RemoteException, is wrapped in a new SQLException.
            if (e.getCause() instanceof SQLException)
                throw (SQLException) e.getCause();
            throw new SQLException("Remote call " + name + " failed: " + e.getCause(), e.getCause());
        }
        catch (IllegalAccessException e)
        {
            throw new SQLException(e);
        }
    }

    private Object[] parameterArrays()
    {
        // The arrays run up to the highest index set, and only held slots get flag 2. For example,
        // indexes 1 and 3 give set {2, 0, 2}, with index 2 left as code 0 and value null. Any
        // index below 1 throws.
        int count = parameters.isEmpty() ? 0 : ((TreeMap<Integer, Object[]>) parameters).lastKey();
        byte[] set = new byte[count];
        byte[] typeCodes = new byte[count];
        Object[] values = new Object[count];
        parameters.forEach((index, parameter) -> {
            set[index - 1] = 2;
            typeCodes[index - 1] = (Byte) parameter[0];
            values[index - 1] = parameter[1];
        });
        return new Object[] {set, typeCodes, values};
    }

    /** A stream parameter, up to its length where one is given, as the array the server expects. */
    private static Object read(Object[] args) throws IOException
    {
        // A third argument, when present, caps what is read; otherwise the stream is read to its
        // end. For example, setBinaryStream(1, in, 100) holds at most 100 bytes, or fewer if the
        // stream ends first. The stream is not closed here.
        long length = args.length > 2 ? ((Number) args[2]).longValue() : Long.MAX_VALUE;
        if (args[1] instanceof Reader)
        {
            CharArrayWriter chars = new CharArrayWriter();
            Reader reader = (Reader) args[1];
            for (int c; chars.size() < length && (c = reader.read()) >= 0;)
                chars.write(c);
            return chars.toCharArray();
        }
        return ((InputStream) args[1]).readNBytes((int) Math.min(length, Integer.MAX_VALUE));
    }

    private static Object result(Object value, Class<?> returnType)
    {
        // A server object is wrapped by the first entry it implements whose JDBC type the caller's
        // return type accepts; if none fits, it is returned as it is.
        if (value instanceof java.rmi.Remote)
        {
            for (Map.Entry<Class<?>, Class<?>> entry : JDBC.entrySet())
                if (entry.getKey().isInstance(value) && returnType.isAssignableFrom(entry.getValue()))
                    return wrap(value, entry.getValue());
        }
        // Arrays become streams only where the JDBC method returns InputStream or Reader; a byte[]
        // returned for getBytes passes through unchanged.
        if (value instanceof byte[] && returnType == InputStream.class)
            return new ByteArrayInputStream((byte[]) value);
        if (value instanceof char[] && returnType == Reader.class)
            return new CharArrayReader((char[]) value);
        return value;
    }
}
