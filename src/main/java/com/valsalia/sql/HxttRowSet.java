/*
 * Implements the JDBC RowSet interface by wrapping a connection, a prepared statement and a result
 * set, all opened lazily. Configuration setters store their value in a field and also push it to
 * whichever connection, statement or result set already exists. connect() and ensureStatement()
 * copy the stored values onto new objects when execute() first needs them. Parameter setters never
 * touch the statement: they buffer a type code and a value per index, and execute() replays that
 * buffer through bindParameter just before running the query. Row reads, updates and cursor moves
 * go to the current result set after checkResultSet, with cursor and row changes reported through
 * the RowSetNotifier.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetListener;

import com.caigen.global.ErrorFactory;

/**
 * Many public methods are synchronized on the instance, but the parameter setters and most JDBC
 * 4.0 delegates are not. The index-based setters still serialize on the instance through the
 * synchronized setParameter, which is where the shared buffers change.
 */
public class HxttRowSet implements RowSet {

	/**
	 * Connection used for accessing the data-source.
	 * 
	 */
	private Connection connection = null;

	/**
	 * Statement used for accessing the data-source.
	 * 
	 */
	private PreparedStatement statement = null;

	/**
	 * The current result set for this row set.
	 * 
	 */
	private ResultSet resultSet = null;

	/**
	 * The current SQL command for this row set.
	 * 
	 */
	private String command = null;

	/**
	 * Datasource which is to be used for establishing connections to the
	 * database.
	 * 
	 */
	private DataSource dataSource = null;

	/**
	 * The name of the named datasource for this row set.
	 * 
	 */
	private String dataSourceName = null;

	/**
	 * Indicates whether the row set will escape any escape strings provided in
	 * the sql.
	 * 
	 */
	private boolean escapeProcessing = true;

	/**
	 * Notifies registered listeners of cursor, row and row set changes.
	 */
	private RowSetNotifier notifier = null;

	/**
	 * The fetch direction for this row set.
	 * 
	 */
	private int fetchDirection = ResultSet.FETCH_FORWARD;

	/**
	 * The fetch size for this row set.
	 * 
	 */
	private int fetchSize = 0;

	/**
	 * The max field size for this row set.
	 * 
	 */
	private int maxFieldSize = 0;

	/**
	 * The maximum number of rows allowed for this row set.
	 * 
	 */
	private int maxRows = 0;

	/**
	 * The query timeout limit in seconds for this row set.
	 * 
	 */
	private int queryTimeout = 0;

	/**
	 * Whether the connection for this row set is set read-only.
	 * 
	 */
	private boolean readOnly = false;

	/**
	 * The concurrency option for this row update
	 * 
	 * <ul>
	 * <li>ResultSet.CONCUR_READ_ONLY = 1007
	 * <li>ResultSet.CONCUR_UPDATABLE = 1008
	 * </ul>
	 */
	private int concurrency = ResultSet.CONCUR_READ_ONLY;

	/**
	 * The scroll mode option for this row update.
	 * 
	 * <ul>
	 * <li>ResultSet.TYPE_FORWARD_ONLY = 1003
	 * <li>ResultSet.TYPE_SCROLL_INSENSITIVE = 1004
	 * <li>ResultSet.TYPE_SCROLL_SENSITIVE = 1005
	 * </ul>
	 */
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

	/**
	 * The transaction isolation level applied to the connection for this row
	 * set.
	 * 
	 */
	private int transactionIsolation = Connection.TRANSACTION_NONE;

	/**
	 * The map between SQL UDTs and Java classes for the connection associated
	 * with this row set.
	 * 
	 */
	private Map typeMap = null;

	/**
	 * The URL to the database server.
	 * 
	 */
	private String url = null;

	/**
	 * The username required by the database server.
	 * 
	 */
	private transient String username = null;

	/**
	 * The password required by the database server.
	 * 
	 */
	private transient String password = null;

	/**
	 * Marks which parameters have been set (2 means set).
	 * 
	 */
	private byte paramSet[];

	/**
	 * Type code of each set parameter.
	 * 
	 */
	private byte paramTypes[];

	/**
	 * Value of each set parameter.
	 * 
	 */
	private Object paramValues[];

	/**
	 * Starts with no data source, name or url, so setUrl, setDataSourceName or setDataSource
	 * details must be supplied, along with a command, before execute() can connect; otherwise
	 * connect() throws its not-enough-information error.
	 */
	public HxttRowSet() {
		notifier = new RowSetNotifier(this);
	}

	/**
	 * The given data source is used directly by connect(), before any name lookup or url. A later
	 * setUrl or setDataSourceName replaces it, because both of them reset the dataSource field.
	 */
	public HxttRowSet(DataSource dataSource) {
		this.dataSource = dataSource;
		this.notifier = new RowSetNotifier(this);
	}

	/**
	 * The scroll type and concurrency are not checked here. They only take effect when
	 * ensureStatement prepares a statement, and the driver may reject or downgrade them at that
	 * point.
	 */
	public HxttRowSet(int scrollType, int concurrency) {
		this.concurrency = concurrency;
		this.resultSetType = scrollType;
		this.notifier = new RowSetNotifier(this);
	}

	/**
	 * Same as the scroll and concurrency constructor, with the data source also supplied, so
	 * connect() uses it without any name lookup or url.
	 */
	public HxttRowSet(DataSource dataSource, int scrollType, int concurrency) {
		this.dataSource = dataSource;
		this.resultSetType = scrollType;
		this.concurrency = concurrency;
		this.notifier = new RowSetNotifier(this);
	}

	/**
	 * check if the ResultSet is null.
	 */
	private void checkResultSet() throws SQLException {
		// Guard used by every row, cursor and column delegate. resultSet is non-null only between
		// a successful execute() and the next close(). A failed execute() calls close(), so after
		// a failure every delegate throws this error until a later execute succeeds.
		if (resultSet == null) {
			throw ErrorFactory.createException("RowSet has no ResultSet.", 0x22000);
		} else {
			return;
		}
	}

	/**
	 * lazy initialize the connection, in the same procedure we read the
	 * connection from datasource or use datasource name lookup the datasource.
	 * 
	 */
	private void connect() throws SQLException {
		// Runs only while no connection is open, so repeated execute() calls reuse one connection.
		// Resolution order is: an already set data source; otherwise a JNDI lookup by
		// dataSourceName, which is stored for later calls; otherwise the url through
		// DriverManager; otherwise an error. Example: with only setUrl called, dataSource and
		// dataSourceName are both null, so the url branch runs.
		if (connection == null) {
			if (dataSource == null && getDataSourceName() != null) {
				try {
					InitialContext ctx = new InitialContext();
					dataSource = (DataSource) ctx.lookup(getDataSourceName());
				} catch (NamingException exception) {
					// The naming failure text is folded into the SQLException message, so a
					// missing JNDI entry surfaces from execute() as an SQL error rather than a
					// NamingException.
					throw ErrorFactory.createException(
							"Failed to find datasource " + getDataSourceName() + ":" + exception, 0x22000);
				}
			}
			if (dataSource != null) {
				// A null username selects the no-argument getConnection, and any stored password
				// is then not passed at all. Setting a username makes both values go to the data
				// source, even if the password is still null.
				if (username == null) {
					connection = dataSource.getConnection();
				} else {
					connection = dataSource.getConnection(username, password);
				}
			} else if (url != null) {
				// Username and password are passed even when null; how null credentials are
				// handled is up to the driver chosen by the url.
				connection = DriverManager.getConnection(url, username,
						password);
			} else {
				throw ErrorFactory.createException(
						"Hasn't enough information to build a connection.",
						0x22000);
			}
			// These settings are applied right after the connection is obtained, so values set on
			// the row set before the first execute still reach the connection. TRANSACTION_NONE is
			// the default and is treated as leave the driver default alone, which is why
			// setTransactionIsolation is skipped for it. The type map is only applied when one was
			// set.
			connection.setReadOnly(readOnly);
			if (getTransactionIsolation() != Connection.TRANSACTION_NONE) {
				connection.setTransactionIsolation(getTransactionIsolation());
			}
			if (typeMap != null) {
				connection.setTypeMap(typeMap);
			}
		}
	}

	/**
	 * Create the prepered statement with this command sql. If there has
	 * statement created, we should use the previous one.
	 */
	private void ensureStatement() throws SQLException {
		// A statement is prepared once and reused by later execute() calls. A new one is made only
		// after setCommand or close() has reset the field to null. The stored settings are copied
		// onto it only at creation; after that, the individual setters push changes to it
		// directly.
		if (statement == null) {
			connect();
			// command must already be set. The scroll type and concurrency stored in the fields at
			// this moment fix the cursor kind for this statement; changing them later has no
			// effect until a new statement is prepared.
			statement = connection.prepareStatement(command, resultSetType,
					concurrency);
			statement.setEscapeProcessing(escapeProcessing);
			statement.setFetchDirection(fetchDirection);
			statement.setFetchSize(fetchSize);
			statement.setMaxFieldSize(maxFieldSize);
			statement.setMaxRows(maxRows);
			statement.setQueryTimeout(queryTimeout);
		}
	}

	/**
	 * The no-change test runs before the move, by comparing the requested row with the current
	 * one. Example: on row 5, absolute(5) fires no event, while absolute(6) fires one. A negative
	 * request such as absolute(-1) on the last of 10 rows still fires, because -1 differs from 10
	 * even though the cursor stays put.
	 */
	public synchronized boolean absolute(int row) throws SQLException {
		checkResultSet();
		boolean noChange = row == resultSet.getRow();
		boolean result = resultSet.absolute(row);
		if (!noChange) {
			notifier.cursorMoved();
		}
		return result;
	}

	public synchronized void addRowSetListener(RowSetListener listener) {
		notifier.addListener(listener);
	}

	/**
	 * isAfterLast is sampled before moving, so listeners hear of the move only when the cursor was
	 * not already past the end.
	 */
	public synchronized void afterLast() throws SQLException {
		checkResultSet();
		boolean noChange = isAfterLast();
		resultSet.afterLast();
		if (!noChange) {
			notifier.cursorMoved();
		}
	}

	/**
	 * Same pattern as afterLast: no cursorMoved event when the cursor already sat before the first
	 * row.
	 */
	public synchronized void beforeFirst() throws SQLException {
		checkResultSet();
		boolean noChange = isBeforeFirst();
		resultSet.beforeFirst();
		if (!noChange) {
			notifier.cursorMoved();
		}
	}

	/**
	 * Reported to listeners as a row change, not a cursor move, since the current row's pending
	 * values are discarded.
	 */
	public synchronized void cancelRowUpdates() throws SQLException {
		checkResultSet();
		resultSet.cancelRowUpdates();
		notifier.rowChanged();
	}

	/**
	 * Clears the local buffer that execute() replays and the statement's own bound values, so
	 * nothing set earlier can reach the next query.
	 */
	public synchronized void clearParameters() throws SQLException {
		clearParameterBuffers();
		if (statement != null) {
			statement.clearParameters();
		}
	}

	/**
	 * Each of the three objects is cleared only if it currently exists; with nothing open this
	 * does nothing.
	 */
	public synchronized void clearWarnings() throws SQLException {
		if (connection != null) {
			connection.clearWarnings();
		}
		if (statement != null) {
			statement.clearWarnings();
		}
		if (resultSet != null) {
			resultSet.clearWarnings();
		}
	}

	/**
	 * Releases the result set, then the statement, then the connection, and nulls each field even
	 * when its close fails, so a later execute() starts from a fresh connection. Every failure is
	 * chained rather than dropped. Example: if the result set close throws A and the connection
	 * close throws B, B is thrown and A is reached through B.getNextException().
	 */
	public synchronized void close() throws SQLException {
		SQLException exception = null;
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException err) {
				err.setNextException(exception);
				exception = err;
			}
			resultSet = null;
		}
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException err) {
				err.setNextException(exception);
				exception = err;
			}
			statement = null;
		}
		if (connection != null) {
			// With auto-commit off, pending work is committed before the connection closes. If the
			// commit fails, a rollback is tried; a rollback failure is chained first and the
			// commit failure becomes the head, so the chain reads commit error, rollback error,
			// then any earlier errors.
			if (!connection.getAutoCommit()) {
				try {
					connection.commit();
				} catch (SQLException err) {
					try {
						connection.rollback();
					} catch (SQLException err2) {
						err2.setNextException(exception);
						exception = err2;
					}
					err.setNextException(exception);
					exception = err;
				}
			}
			try {
				connection.close();
			} catch (SQLException err) {
				err.setNextException(exception);
				exception = err;
			}
			connection = null;
		}
		// The exception thrown is the last failure recorded, with all earlier failures linked
		// behind it; when every step succeeded the method returns normally.
		if (exception != null) {
			throw exception;
		} else {
			return;
		}
	}

	/**
	 * Deleting counts as a row change for listeners; the cursor position afterwards is left to the
	 * driver.
	 */
	public synchronized void deleteRow() throws SQLException {
		checkResultSet();
		resultSet.deleteRow();
		notifier.rowChanged();
	}

	/**
	 * Order matters here. The statement, and if needed the connection, is made first. Any previous
	 * result set is closed before the new query so two cursors are never open on one statement.
	 * The buffered parameters are then bound, and listeners are told only after the query has
	 * returned. The buffered parameters survive execute(), so running again re-binds the same
	 * values unless they were changed or cleared.
	 */
	public synchronized void execute() throws SQLException {
		try {
			ensureStatement();
			if (resultSet != null) {
				resultSet.close();
			}
			applyParameters();
			resultSet = statement.executeQuery();
			notifier.executed();
		} catch (SQLException exception) {
			close();
			throw exception;
		}
	}

	public synchronized int findColumn(String name) throws SQLException {
		checkResultSet();
		return resultSet.findColumn(name);
	}

	/**
	 * isFirst is checked before moving, so first() on the first row fires no event.
	 */
	public synchronized boolean first() throws SQLException {
		checkResultSet();
		boolean noChange = isFirst();
		boolean result = resultSet.first();
		if (!noChange) {
			notifier.cursorMoved();
		}
		return result;
	}

	public synchronized Array getArray(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getArray(colIndex);
	}

	public synchronized Array getArray(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getArray(colName);
	}

	public synchronized InputStream getAsciiStream(int colIndex)
			throws SQLException {
		checkResultSet();
		return resultSet.getAsciiStream(colIndex);
	}

	public synchronized InputStream getAsciiStream(String colName)
			throws SQLException {
		checkResultSet();
		return resultSet.getAsciiStream(colName);
	}

	public synchronized BigDecimal getBigDecimal(int colIndex)
			throws SQLException {
		checkResultSet();
		return resultSet.getBigDecimal(colIndex);
	}

	public synchronized BigDecimal getBigDecimal(String colName)
			throws SQLException {
		checkResultSet();
		return resultSet.getBigDecimal(colName);
	}

	public synchronized BigDecimal getBigDecimal(int colIndex, int scale)
			throws SQLException {
		checkResultSet();
		return resultSet.getBigDecimal(colIndex);
	}

	@SuppressWarnings("deprecation")
	public synchronized BigDecimal getBigDecimal(String colName, int scale)
			throws SQLException {
		checkResultSet();
		return resultSet.getBigDecimal(colName, scale);
	}

	public synchronized InputStream getBinaryStream(int colIndex)
			throws SQLException {
		checkResultSet();
		return resultSet.getBinaryStream(colIndex);
	}

	public synchronized InputStream getBinaryStream(String colName)
			throws SQLException {
		checkResultSet();
		return resultSet.getBinaryStream(colName);
	}

	public synchronized Blob getBlob(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getBlob(colIndex);
	}

	public synchronized Blob getBlob(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getBlob(colName);
	}

	public synchronized boolean getBoolean(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getBoolean(colIndex);
	}

	public synchronized boolean getBoolean(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getBoolean(colName);
	}

	public synchronized byte getByte(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getByte(colIndex);
	}

	public synchronized byte getByte(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getByte(colName);
	}

	public synchronized byte[] getBytes(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getBytes(colIndex);
	}

	public synchronized byte[] getBytes(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getBytes(colName);
	}

	public synchronized Reader getCharacterStream(int colIndex)
			throws SQLException {
		checkResultSet();
		return resultSet.getCharacterStream(colIndex);
	}

	public synchronized Reader getCharacterStream(String colName)
			throws SQLException {
		checkResultSet();
		return resultSet.getCharacterStream(colName);
	}

	public synchronized Clob getClob(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getClob(colIndex);
	}

	public synchronized Clob getClob(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getClob(colName);
	}

	public synchronized String getCommand() {
		return command;
	}

	/**
	 * While a result set is open, its actual concurrency is reported, which may differ from the
	 * requested value if the driver downgraded it. Otherwise the stored request is returned.
	 */
	public synchronized int getConcurrency() throws SQLException {
		if (resultSet != null) {
			return resultSet.getConcurrency();
		} else {
			return concurrency;
		}
	}

	public synchronized String getCursorName() throws SQLException {
		checkResultSet();
		return resultSet.getCursorName();
	}

	/**
	 * Naming failures are swallowed and turn into a null data source. connect() then sees a null
	 * data source with a name still set, and retries the lookup itself, reporting the failure as
	 * an SQL error at that point.
	 */
	private DataSource lookupDataSource() {
		try {
			InitialContext ctx = new InitialContext();
			return (DataSource) ctx.lookup(dataSourceName);
		} catch (NamingException exception) {
			return null;
		}
	}

	public synchronized String getDataSourceName() {
		return dataSourceName;
	}

	public synchronized Date getDate(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getDate(colIndex);
	}

	public synchronized Date getDate(int colIndex, Calendar cal)
			throws SQLException {
		checkResultSet();
		return resultSet.getDate(colIndex, cal);
	}

	public synchronized Date getDate(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getDate(colName);
	}

	public synchronized Date getDate(String colName, Calendar cal)
			throws SQLException {
		checkResultSet();
		return resultSet.getDate(colName, cal);
	}

	public synchronized double getDouble(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getDouble(colIndex);
	}

	public synchronized double getDouble(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getDouble(colName);
	}

	public synchronized boolean getEscapeProcessing() throws SQLException {
		return escapeProcessing;
	}

	/**
	 * As with getConcurrency, an open result set's own direction takes priority over the stored
	 * field.
	 */
	public synchronized int getFetchDirection() throws SQLException {
		if (resultSet != null) {
			return resultSet.getFetchDirection();
		} else {
			return fetchDirection;
		}
	}

	/**
	 * Returns only the stored value, even when a result set is open, unlike getFetchDirection.
	 */
	public synchronized int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public synchronized float getFloat(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getFloat(colIndex);
	}

	public synchronized float getFloat(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getFloat(colName);
	}

	public synchronized int getInt(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getInt(colIndex);
	}

	public synchronized int getInt(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getInt(colName);
	}

	public synchronized long getLong(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getLong(colIndex);
	}

	public synchronized long getLong(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getLong(colName);
	}

	public synchronized int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	public synchronized int getMaxRows() throws SQLException {
		return maxRows;
	}

	public synchronized ResultSetMetaData getMetaData() throws SQLException {
		checkResultSet();
		return resultSet.getMetaData();
	}

	public synchronized Object getObject(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getObject(colIndex);
	}

	public synchronized Object getObject(int colIndex, Map map)
			throws SQLException {
		checkResultSet();
		return resultSet.getObject(colIndex, map);
	}

	public synchronized Object getObject(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getObject(colName);
	}

	public synchronized Object getObject(String colName, Map map)
			throws SQLException {
		checkResultSet();
		return resultSet.getObject(colName, map);
	}

	public synchronized String getPassword() {
		return password;
	}

	public synchronized int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	public synchronized Ref getRef(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getRef(colIndex);
	}

	public synchronized Ref getRef(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getRef(colName);
	}

	public synchronized int getRow() throws SQLException {
		checkResultSet();
		return resultSet.getRow();
	}

	public synchronized short getShort(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getShort(colIndex);
	}

	public synchronized short getShort(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getShort(colName);
	}

	/**
	 * The statement is returned only once a result set exists, since checkResultSet guards it;
	 * before the first successful execute() this throws instead of returning null.
	 */
	public synchronized Statement getStatement() throws SQLException {
		checkResultSet();
		return statement;
	}

	public synchronized String getString(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getString(colIndex);
	}

	public synchronized String getString(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getString(colName);
	}

	public synchronized Time getTime(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getTime(colIndex);
	}

	public synchronized Time getTime(int colIndex, Calendar cal)
			throws SQLException {
		checkResultSet();
		return resultSet.getTime(colIndex, cal);
	}

	public synchronized Time getTime(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getTime(colName);
	}

	public synchronized Time getTime(String colName, Calendar cal)
			throws SQLException {
		checkResultSet();
		return resultSet.getTime(colName, cal);
	}

	public synchronized Timestamp getTimestamp(int colIndex)
			throws SQLException {
		checkResultSet();
		return resultSet.getTimestamp(colIndex);
	}

	public synchronized Timestamp getTimestamp(int colIndex, Calendar cal)
			throws SQLException {
		checkResultSet();
		return resultSet.getTimestamp(colIndex, cal);
	}

	public synchronized Timestamp getTimestamp(String colName)
			throws SQLException {
		checkResultSet();
		return resultSet.getTimestamp(colName);
	}

	public synchronized Timestamp getTimestamp(String colName, Calendar cal)
			throws SQLException {
		checkResultSet();
		return resultSet.getTimestamp(colName, cal);
	}

	/**
	 * Not synchronized, unlike the other getters. It returns the stored level, which connect()
	 * applies only when it is not TRANSACTION_NONE.
	 */
	public int getTransactionIsolation() {
		return transactionIsolation;
	}

	/**
	 * Reports the open result set's real scroll type when there is one, otherwise the stored
	 * request from the constructor or setType.
	 */
	public synchronized int getType() throws SQLException {
		if (resultSet != null) {
			return resultSet.getType();
		} else {
			return resultSetType;
		}
	}

	public synchronized Map getTypeMap() throws SQLException {
		return typeMap;
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int colIndex) throws SQLException {
		checkResultSet();
		return resultSet.getUnicodeStream(colIndex);
	}

	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getUnicodeStream(colName);
	}

	public synchronized String getUrl() throws SQLException {
		return url;
	}

	public synchronized String getUsername() {
		return username;
	}

	/**
	 * Returns null whenever no connection is open, even if warnings were read earlier. Otherwise
	 * the chain starts with the result set's warnings. The statement's warnings and then the
	 * connection's are appended to the end through setNextWarning, so the caller walks them in
	 * that order.
	 */
	public synchronized SQLWarning getWarnings() throws SQLException {
		SQLWarning warning = null;
		if (connection == null) {
			return null;
		}
		if (resultSet != null) {
			warning = resultSet.getWarnings();
		}
		if (statement != null) {
			SQLWarning statementWarning = statement.getWarnings();
			if (statementWarning != null) {
				if (warning == null) {
					warning = statementWarning;
				} else {
					warning.setNextWarning(statementWarning);
				}
			}
		}
		if (connection != null) {
			SQLWarning connectionWarning = connection.getWarnings();
			if (connectionWarning != null) {
				if (warning == null) {
					warning = connectionWarning;
				} else {
					warning.setNextWarning(connectionWarning);
				}
			}
		}
		return warning;
	}

	/**
	 * Inserting from the insert row counts as a row change for listeners.
	 */
	public synchronized void insertRow() throws SQLException {
		checkResultSet();
		resultSet.insertRow();
		notifier.rowChanged();
	}

	public synchronized boolean isAfterLast() throws SQLException {
		checkResultSet();
		return resultSet.isAfterLast();
	}

	public synchronized boolean isBeforeFirst() throws SQLException {
		checkResultSet();
		return resultSet.isBeforeFirst();
	}

	public synchronized boolean isFirst() throws SQLException {
		checkResultSet();
		return resultSet.isFirst();
	}

	public synchronized boolean isLast() throws SQLException {
		checkResultSet();
		return resultSet.isLast();
	}

	public synchronized boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * isLast is sampled first, so last() on the last row fires no event.
	 */
	public synchronized boolean last() throws SQLException {
		checkResultSet();
		boolean noChange = isLast();
		boolean result = resultSet.last();
		if (!noChange) {
			notifier.cursorMoved();
		}
		return result;
	}

	/**
	 * Always fires cursorMoved, even when the cursor was already on the current row.
	 */
	public synchronized void moveToCurrentRow() throws SQLException {
		checkResultSet();
		resultSet.moveToCurrentRow();
		notifier.cursorMoved();
	}

	/**
	 * Entering the insert row is reported as a cursor move, not a row change; the row change comes
	 * later from insertRow.
	 */
	public synchronized void moveToInsertRow() throws SQLException {
		checkResultSet();
		resultSet.moveToInsertRow();
		notifier.cursorMoved();
	}

	/**
	 * Unlike first and last, next fires cursorMoved on every call, including when it returns false
	 * at the end of the rows.
	 */
	public synchronized boolean next() throws SQLException {
		checkResultSet();
		boolean result = resultSet.next();
		notifier.cursorMoved();
		return result;
	}

	/**
	 * Fires cursorMoved even when previous() returns false at the start of the rows.
	 */
	public synchronized boolean previous() throws SQLException {
		checkResultSet();
		boolean result = resultSet.previous();
		notifier.cursorMoved();
		return result;
	}

	/**
	 * Refreshing reloads values without any listener notification.
	 */
	public synchronized void refreshRow() throws SQLException {
		checkResultSet();
		resultSet.refreshRow();
	}

	/**
	 * Always notifies, including relative(0), which leaves the cursor in place.
	 */
	public synchronized boolean relative(int rows) throws SQLException {
		checkResultSet();
		boolean result = resultSet.relative(rows);
		notifier.cursorMoved();
		return result;
	}

	public synchronized void removeRowSetListener(RowSetListener listener) {
		notifier.removeListener(listener);
	}

	public synchronized boolean rowDeleted() throws SQLException {
		checkResultSet();
		return resultSet.rowDeleted();
	}

	public synchronized boolean rowInserted() throws SQLException {
		checkResultSet();
		return resultSet.rowInserted();
	}

	public synchronized boolean rowUpdated() throws SQLException {
		checkResultSet();
		return resultSet.rowUpdated();
	}

	/**
	 * Each index-based setter only records a type code and value through setParameter; nothing
	 * reaches the statement until execute() calls applyParameters. The code chosen here is what
	 * bindParameter switches on, so a setter and its case must use the same number.
	 */
	public void setArray(int paramIndex, Array x) throws SQLException {
		setParameter((byte) 19, paramIndex, x);
	}

	public void setAsciiStream(int paramIndex, InputStream x, int length)
			throws SQLException {
		// The length is boxed into an Object[] next to the stream. bindParameter reads it through
		// Number.longValue, so these int-length forms and the long-length JDBC 4.0 forms bind the
		// same way.
		setParameter((byte) 13,
				paramIndex, new Object[] { x, new Integer(length) });
	}

	public void setBigDecimal(int paramIndex, BigDecimal x) throws SQLException {
		setParameter((byte) 8, paramIndex, x);
	}

	public void setBinaryStream(int paramIndex, InputStream x, int length)
			throws SQLException {
		setParameter((byte) 15,
				paramIndex, new Object[] { x, new Integer(length) });
	}

	public void setBlob(int paramIndex, Blob x) throws SQLException {
		setParameter((byte) 21, paramIndex, x);
	}

	public void setBoolean(int paramIndex, boolean x) throws SQLException {
		// Primitive values are stored as wrapper objects and unboxed again in bindParameter, so
		// the wrapper class used here must match the cast in the matching case.
		setParameter((byte) 1, paramIndex,
				x ? Boolean.TRUE : Boolean.FALSE);
	}

	public void setByte(int paramIndex, byte x) throws SQLException {
		setParameter((byte) 2, paramIndex, new Byte(
				x));
	}

	public void setBytes(int paramIndex, byte x[]) throws SQLException {
		setParameter((byte) 10, paramIndex, x);
	}

	public void setCharacterStream(int paramIndex, Reader reader, int length)
			throws SQLException {
		setParameter((byte) 27,
				paramIndex, new Object[] { reader, new Integer(length) });
	}

	public void setClob(int paramIndex, Clob x) throws SQLException {
		setParameter((byte) 20, paramIndex, x);
	}

	/**
	 * Closes the prepared statement so the next execute() prepares the new SQL, and clears all
	 * buffered parameters because their indexes belonged to the old command. The current result
	 * set is not closed here; it stays readable until the next execute() or close().
	 */
	public synchronized void setCommand(String cmd) throws SQLException {
		command = cmd;
		if (statement != null) {
			statement.close();
			statement = null;
		}
		clearParameters();
	}

	/**
	 * Only stored. It takes effect when the next statement is prepared, not on an existing
	 * statement or result set.
	 */
	public synchronized void setConcurrency(int concurrency)
			throws SQLException {
		this.concurrency = concurrency;
	}

	/**
	 * The name cannot change while a connection is open, because connect() only reads it when
	 * creating a connection. Setting a name clears the url and looks the data source up at once. A
	 * failed lookup leaves the data source null, so connect() looks it up again later.
	 */
	public synchronized void setDataSourceName(String name) throws SQLException {
		if (connection != null) {
			throw ErrorFactory.createException(
					"Cannot change datasource name with an open connection.",
					0x22000);
		}
		dataSourceName = name;
		url = null;
		dataSource = lookupDataSource();
	}

	public void setDate(int paramIndex, Date x) throws SQLException {
		setParameter((byte) 11, paramIndex, x);
	}

	/**
	 * The Calendar form shares code 11 with the plain date setter. bindParameter tells them apart
	 * by whether the stored value is an Object[] pair.
	 */
	public void setDate(int paramIndex, Date x, Calendar cal)
			throws SQLException {
		setParameter((byte) 11, paramIndex,
				new Object[] { x, cal });
	}

	public void setDouble(int paramIndex, double x) throws SQLException {
		setParameter((byte) 7, paramIndex,
				new Double(x));
	}

	/**
	 * Pushed to an existing statement first, then stored, so a driver rejection leaves the field
	 * unchanged.
	 */
	public synchronized void setEscapeProcessing(boolean enable)
			throws SQLException {
		if (statement != null) {
			statement.setEscapeProcessing(enable);
		}
		escapeProcessing = enable;
	}

	/**
	 * Applied to both the open result set and the statement. Then stored for statements prepared
	 * later.
	 */
	public synchronized void setFetchDirection(int fetchDirection)
			throws SQLException {
		if (resultSet != null) {
			resultSet.setFetchDirection(fetchDirection);
		}
		if (statement != null) {
			statement.setFetchDirection(fetchDirection);
		}
		this.fetchDirection = fetchDirection;
	}

	/**
	 * Same order as setFetchDirection: result set, statement, then the field.
	 */
	public synchronized void setFetchSize(int fetchSize) throws SQLException {
		if (resultSet != null) {
			resultSet.setFetchSize(fetchSize);
		}
		if (statement != null) {
			statement.setFetchSize(fetchSize);
		}
		this.fetchSize = fetchSize;
	}

	public void setFloat(int paramIndex, float x) throws SQLException {
		setParameter((byte) 5, paramIndex,
				new Float(x));
	}

	public void setInt(int paramIndex, int x) throws SQLException {
		setParameter((byte) 4, paramIndex, new Integer(x));
	}

	public void setLong(int paramIndex, long x) throws SQLException {
		setParameter((byte) 6, paramIndex, new Long(x));
	}

	/**
	 * Affects the current statement if prepared, and every statement prepared later through
	 * ensureStatement.
	 */
	public synchronized void setMaxFieldSize(int max) throws SQLException {
		if (statement != null) {
			statement.setMaxFieldSize(max);
		}
		maxFieldSize = max;
	}

	public synchronized void setMaxRows(int max) throws SQLException {
		if (statement != null) {
			statement.setMaxRows(max);
		}
		maxRows = max;
	}

	/**
	 * Stores the SQL type as a bare Integer. The typeName form stores an Object[] instead, and
	 * bindParameter's case 0 picks the overload by testing for Integer.
	 */
	public void setNull(int paramIndex, int sqlType) throws SQLException {
		setParameter((byte) 0, paramIndex, new Integer(
				sqlType));
	}

	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		setParameter((byte) 0, paramIndex,
				new Object[] { new Integer(sqlType), typeName });
	}

	/**
	 * The value is always wrapped in an Object[], whose length of 1, 2 or 3 tells bindParameter
	 * which setObject overload to call.
	 */
	public void setObject(int paramIndex, Object x) throws SQLException {
		setParameter((byte) 16, paramIndex, new Object[] { x });
	}

	public void setObject(int paramIndex, Object x, int targetSqlType)
			throws SQLException {
		setParameter((byte) 16, paramIndex, new Object[] { x,
				new Integer(targetSqlType) });
	}

	public void setObject(int paramIndex, Object x, int targetSqlType, int scale)
			throws SQLException {
		setParameter((byte) 16, paramIndex,
				new Object[] { x, new Integer(targetSqlType),
						new Integer(scale) });
	}

	/**
	 * Only stored; it is read by connect() when a connection is created, so changing it has no
	 * effect on an open connection.
	 */
	public synchronized void setPassword(String password) throws SQLException {
		this.password = password;
	}

	/**
	 * Pushed to a prepared statement immediately, and otherwise copied by ensureStatement when one
	 * is created.
	 */
	public synchronized void setQueryTimeout(int seconds) throws SQLException {
		if (statement != null) {
			statement.setQueryTimeout(seconds);
		}
		queryTimeout = seconds;
	}

	/**
	 * Applied to the live connection when there is one; otherwise connect() applies the stored
	 * value after connecting.
	 */
	public synchronized void setReadOnly(boolean value) throws SQLException {
		if (connection != null) {
			connection.setReadOnly(value);
		}
		readOnly = value;
	}

	public void setRef(int paramIndex, Ref x) throws SQLException {
		setParameter((byte) 22, paramIndex, x);
	}

	public void setShort(int paramIndex, short x) throws SQLException {
		setParameter((byte) 3, paramIndex,
				new Short(x));
	}

	public void setString(int paramIndex, String x) throws SQLException {
		setParameter((byte) 9, paramIndex, x);
	}

	public void setTime(int paramIndex, Time time) throws SQLException {
		setParameter((byte) 12, paramIndex, time);
	}

	public void setTime(int paramIndex, Time time, Calendar cal)
			throws SQLException {
		setParameter((byte) 12, paramIndex,
				new Object[] { time, cal });
	}

	public void setTimestamp(int paramIndex, Timestamp x) throws SQLException {
		setParameter((byte) 14, paramIndex, x);
	}

	public void setTimestamp(int paramIndex, Timestamp x, Calendar cal)
			throws SQLException {
		setParameter((byte) 14, paramIndex,
				new Object[] { x, cal });
	}

	/**
	 * Unlike connect(), this calls setTransactionIsolation on an open connection even for
	 * TRANSACTION_NONE.
	 */
	public synchronized void setTransactionIsolation(int level)
			throws SQLException {
		if (connection != null) {
			connection.setTransactionIsolation(level);
		}
		transactionIsolation = level;
	}

	/**
	 * Only stored; the scroll type is fixed when ensureStatement prepares a statement, so an
	 * already prepared one keeps its type.
	 */
	public synchronized void setType(int type) throws SQLException {
		resultSetType = type;
	}

	/**
	 * An open connection gets the map at once; otherwise connect() applies it, but only if it is
	 * non-null.
	 */
	public synchronized void setTypeMap(Map map) throws SQLException {
		if (connection != null) {
			connection.setTypeMap(map);
		}
		typeMap = map;
	}

	/**
	 * Clears the data source name and the data source object, so connect() falls through to
	 * DriverManager. Between setUrl and setDataSourceName, whichever is called last decides how
	 * the next connection is made.
	 */
	public synchronized void setUrl(String url) throws SQLException {
		this.url = url;
		dataSourceName = null;
		dataSource = null;
	}

	/**
	 * Read by connect(); a non-null value also switches the data source path to the credentialed
	 * getConnection.
	 */
	public synchronized void setUsername(String name) throws SQLException {
		username = name;
	}

	// updateXXX aka delegate

	public synchronized void updateAsciiStream(int columnIndex,
			InputStream x, int length) throws SQLException {
		checkResultSet();
		resultSet.updateAsciiStream(columnIndex, x, length);
	}
	public synchronized void updateAsciiStream(String columnName,
			InputStream x, int length) throws SQLException {
		checkResultSet();
		resultSet.updateAsciiStream(columnName, x, length);
	}
	public synchronized void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		checkResultSet();
		resultSet.updateBigDecimal(columnIndex, x);
	}

	public synchronized void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		checkResultSet();
		resultSet.updateBigDecimal(columnName, x);
	}

	public synchronized void updateBinaryStream(int columnIndex,
			InputStream x, int length) throws SQLException {
		checkResultSet();
		resultSet.updateBinaryStream(columnIndex, x, length);
	}
	public synchronized void updateBinaryStream(String columnName,
			InputStream x, int length) throws SQLException {
		checkResultSet();
		resultSet.updateBinaryStream(columnName, x, length);
	}
	public synchronized void updateBoolean(int columnIndex, boolean x)
			throws SQLException {
		checkResultSet();
		resultSet.updateBoolean(columnIndex, x);
	}

	public synchronized void updateBoolean(String columnName, boolean x)
			throws SQLException {
		checkResultSet();
		resultSet.updateBoolean(columnName, x);
	}

	public synchronized void updateByte(int columnIndex, byte x)
			throws SQLException {
		checkResultSet();
		resultSet.updateByte(columnIndex, x);
	}

	public synchronized void updateByte(String columnName, byte x)
			throws SQLException {
		checkResultSet();
		resultSet.updateByte(columnName, x);
	}

	public synchronized void updateBytes(int columnIndex, byte x[])
			throws SQLException {
		checkResultSet();
		resultSet.updateBytes(columnIndex, x);
	}

	public synchronized void updateBytes(String columnName, byte x[])
			throws SQLException {
		checkResultSet();
		resultSet.updateBytes(columnName, x);
	}

	public synchronized void updateCharacterStream(int columnIndex,
			Reader x, int length) throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnIndex, x, length);
	}
	public synchronized void updateCharacterStream(String columnName,
			Reader reader, int length) throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnName, reader, length);
	}
	public synchronized void updateDate(int columnIndex, Date x) throws SQLException {
		checkResultSet();
		resultSet.updateDate(columnIndex, x);
	}

	public synchronized void updateDate(String columnName, Date x) throws SQLException {
		checkResultSet();
		resultSet.updateDate(columnName, x);
	}

	public synchronized void updateDouble(int columnIndex, double x)
			throws SQLException {
		checkResultSet();
		resultSet.updateDouble(columnIndex, x);
	}

	public synchronized void updateDouble(String columnName, double x)
			throws SQLException {
		checkResultSet();
		resultSet.updateDouble(columnName, x);
	}

	public synchronized void updateFloat(int columnIndex, float x)
			throws SQLException {
		checkResultSet();
		resultSet.updateFloat(columnIndex, x);
	}

	public synchronized void updateFloat(String columnName, float x)
			throws SQLException {
		checkResultSet();
		resultSet.updateFloat(columnName, x);
	}

	public synchronized void updateInt(int columnIndex, int x)
			throws SQLException {
		checkResultSet();
		resultSet.updateInt(columnIndex, x);
	}

	public synchronized void updateInt(String columnName, int x)
			throws SQLException {
		checkResultSet();
		resultSet.updateInt(columnName, x);
	}

	public synchronized void updateLong(int columnIndex, long x)
			throws SQLException {
		checkResultSet();
		resultSet.updateLong(columnIndex, x);
	}

	public synchronized void updateLong(String columnName, long x)
			throws SQLException {
		checkResultSet();
		resultSet.updateLong(columnName, x);
	}

	public synchronized void updateNull(int columnIndex) throws SQLException {
		checkResultSet();
		resultSet.updateNull(columnIndex);
	}

	public synchronized void updateNull(String columnName) throws SQLException {
		checkResultSet();
		resultSet.updateNull(columnName);
	}

	public synchronized void updateObject(int columnIndex, Object x) throws SQLException {
		checkResultSet();
		resultSet.updateObject(columnIndex, x);
	}

	public synchronized void updateObject(String columnName, Object x) throws SQLException {
		checkResultSet();
		resultSet.updateObject(columnName, x);
	}

	public synchronized void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		checkResultSet();
		resultSet.updateObject(columnIndex, x, scale);
	}

	public synchronized void updateObject(String columnName, Object x, int scale) throws SQLException {
		checkResultSet();
		resultSet.updateObject(columnName, x, scale);
	}

	/**
	 * Writing the row's pending updates fires no listener event, unlike insertRow and deleteRow.
	 */
	public synchronized void updateRow() throws SQLException {
		checkResultSet();
		resultSet.updateRow();
	}

	public synchronized void updateShort(int columnIndex, short x)
			throws SQLException {
		checkResultSet();
		resultSet.updateShort(columnIndex, x);
	}

	public synchronized void updateShort(String columnName, short x)
			throws SQLException {
		checkResultSet();
		resultSet.updateShort(columnName, x);
	}

	public synchronized void updateString(int columnIndex, String x)
			throws SQLException {
		checkResultSet();
		resultSet.updateString(columnIndex, x);
	}

	public synchronized void updateString(String columnName, String x)
			throws SQLException {
		checkResultSet();
		resultSet.updateString(columnName, x);
	}

	public synchronized void updateTime(int columnIndex, Time x) throws SQLException {
		checkResultSet();
		resultSet.updateTime(columnIndex, x);
	}

	public synchronized void updateTime(String columnName, Time x) throws SQLException {
		checkResultSet();
		resultSet.updateTime(columnName, x);
	}

	public synchronized void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		checkResultSet();
		resultSet.updateTimestamp(columnIndex, x);
	}

	public synchronized void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		checkResultSet();
		resultSet.updateTimestamp(columnName, x);
	}

	/**
	 * Refers to the most recent column read on the wrapped result set, so it must follow a getter
	 * call.
	 */
	public synchronized boolean wasNull() throws SQLException {
		checkResultSet();
		return resultSet.wasNull();
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		checkResultSet();
		return resultSet.getURL(columnIndex);
	}

	public java.net.URL getURL(String columnName) throws SQLException {
		checkResultSet();
		return resultSet.getURL(columnName);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		checkResultSet();
		resultSet.updateRef(columnIndex, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		checkResultSet();
		resultSet.updateRef(columnName, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		checkResultSet();
		resultSet.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		checkResultSet();
		resultSet.updateBlob(columnName, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		checkResultSet();
		resultSet.updateClob(columnIndex, x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		checkResultSet();
		resultSet.updateClob(columnName, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		checkResultSet();
		resultSet.updateArray(columnIndex, x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		checkResultSet();
		resultSet.updateArray(columnName, x);
	}

	public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
		setParameter((byte) 28, parameterIndex, x);
	}

	/**
	 * Prepares the statement, and opens the connection if needed, without executing anything, so
	 * parameter metadata is available before the first execute(). A command must already be set.
	 */
	public synchronized ParameterMetaData getParameterMetaData()
			throws SQLException {
		if (statement == null) {
			ensureStatement();
		}
		return statement.getParameterMetaData();
	}

	/**
	 * The name is resolved with findColumn against the current result set, so these name-based
	 * setters throw the no-ResultSet error until an execute() has succeeded; the resolved column
	 * index is then used as the parameter index.
	 */
	public void setDate(String parameterName, java.sql.Date x)
			throws SQLException {
		setDate(findColumn(parameterName), x);
	}

	public void setDate(String parameterName, java.sql.Date x, Calendar cal)
			throws SQLException {
		setDate(findColumn(parameterName), x, cal);
	}

	public void setTime(String parameterName, java.sql.Time x)
			throws SQLException {
		setTime(findColumn(parameterName), x);
	}

	public void setTime(String parameterName, java.sql.Time x, Calendar cal)
			throws SQLException {
		setTime(findColumn(parameterName), x, cal);
	}

	public void setTimestamp(String parameterName, java.sql.Timestamp x,
			Calendar cal) throws SQLException {
		setTimestamp(findColumn(parameterName), x, cal);
	}

	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		setObject(findColumn(parameterName), x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		setObject(findColumn(parameterName), x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findColumn(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader x, int length)
			throws SQLException {
		setCharacterStream(findColumn(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream stream,
			int length) throws SQLException {
		setBinaryStream(findColumn(parameterName), stream, length);
	}

	public void setAsciiStream(String parameterName, InputStream stream,
			int length) throws SQLException {
		setAsciiStream(findColumn(parameterName), stream, length);
	}

	public void setTimestamp(String parameterName, java.sql.Timestamp x)
			throws SQLException {
		setTimestamp(findColumn(parameterName), x);
	}

	public void setBytes(String parameterName, byte x[]) throws SQLException {
		setBytes(findColumn(parameterName), x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		setString(findColumn(parameterName), x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		setBigDecimal(findColumn(parameterName), x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		setDouble(findColumn(parameterName), x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		setFloat(findColumn(parameterName), x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		setLong(findColumn(parameterName), x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		setInt(findColumn(parameterName), x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		setShort(findColumn(parameterName), x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		setByte(findColumn(parameterName), x);
	}

	public void setBoolean(String parameterName, boolean x)
			throws SQLException {
		setBoolean(findColumn(parameterName), x);
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		setNull(findColumn(parameterName), sqlType, typeName);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNull(findColumn(parameterName), sqlType);
	}

	/**
	 * Dropping all three arrays at once keeps them in step; the next setParameter rebuilds them
	 * from nothing.
	 */
	private void clearParameterBuffers() throws SQLException {
		paramSet = null;
		paramTypes = null;
		paramValues = null;
	}

	/**
	 * Stores a parameter value with its type code until execute() binds it.
	 */
	private synchronized void setParameter(byte type, int paramIndex, Object value)
			throws SQLException {
		// The three arrays grow only as far as the highest index set and are kept in step.
		// Example: with no buffers, setInt(3, 7) creates arrays of length 3 and fills slot 2; a
		// later setString(1, s) fits without growth; setLong(5, n) then copies the 3 slots into
		// new arrays of length 5.
		if (paramSet == null || paramSet.length < paramIndex) {
			// Indexes above 30000 are refused before any allocation, which caps the size of the
			// three arrays.
			if (paramIndex > 30000) {
				throw ErrorFactory.createException(
						"forbidden attack: you have used parameterIndex " + paramIndex, 0x22023);
			}
			byte newParamSet[] = new byte[paramIndex];
			byte newParamTypes[] = new byte[paramIndex];
			Object newParamValues[] = new Object[paramIndex];
			if (paramSet != null) {
				System.arraycopy(paramSet, 0, newParamSet, 0, paramSet.length);
				System.arraycopy(paramTypes, 0, newParamTypes, 0,
						paramTypes.length);
				System.arraycopy(paramValues, 0, newParamValues, 0,
						paramValues.length);
			}
			paramSet = newParamSet;
			paramTypes = newParamTypes;
			paramValues = newParamValues;
		}
		try {
			// Slots are zero-based, so index 1 goes to slot 0. The marker 2 is what
			// applyParameters looks for; slots skipped by a gap stay 0 and are never bound.
			paramSet[paramIndex - 1] = 2;
			paramTypes[paramIndex - 1] = type;
			paramValues[paramIndex - 1] = value;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.createException(
					"ParameterIndex is from 1, but you have used " + paramIndex, 0x22023);
		}
	}

	/**
	 * Binds every marked slot in ascending index order onto the current statement, converting slot
	 * i back to parameter i + 1. Unmarked slots are left alone, so a gap such as setting only
	 * index 3 leaves indexes 1 and 2 unbound. Nothing happens when no parameter was ever set.
	 */
	private void applyParameters() throws SQLException {
		if (paramSet != null) {
			for (int i = 0; i < paramSet.length; i++) {
				if (paramSet[i] == 2) {
					bindParameter(statement, i + 1, paramTypes[i],
							paramValues[i]);
				}
			}

		}
	}

	/**
	 * Turns one buffered entry back into the matching PreparedStatement call. The code picks the
	 * method and the shape of the value picks the overload: an Object[] carries extra arguments
	 * such as a length or a Calendar, while a bare value uses the short form. A code with no case
	 * binds nothing.
	 */
	private static void bindParameter(PreparedStatement st, int currentParam,
			byte currentType, Object currentValue) throws SQLException {
		switch (currentType) {
		case 13:
		case 15:
		case 27:
			// The Object[] shape comes from the setters taking a length. The length may be an
			// Integer from the older setters or a Long from the JDBC 4.0 ones; Number.longValue
			// accepts both.
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				switch (currentType) {
				case 13:
					st.setAsciiStream(currentParam, (InputStream) args[0], ((Number) args[1]).longValue());
					break;

				case 15:
					st.setBinaryStream(currentParam, (InputStream) args[0], ((Number) args[1]).longValue());
					break;

				case 27:
					st.setCharacterStream(currentParam,	(Reader) args[0], ((Number) args[1]).longValue());
					break;
				}
			} else {
				// No-length stream forms bind only when the value really is a stream or reader.
				// Any other value, including null, binds nothing for this index.
				switch (currentType) {
				case 13:
					if (currentValue instanceof InputStream) {
						st.setAsciiStream(currentParam, (InputStream) currentValue);
					}
					break;

				case 15:
					if (currentValue instanceof InputStream) {
						st.setBinaryStream(currentParam, (InputStream) currentValue);
					}
					break;

				case 27:
					if (currentValue instanceof Reader) {
						st.setCharacterStream(currentParam,	(Reader) currentValue);
					}
					break;
				}
			}
			return;

		case 19:
			st.setArray(currentParam, (Array) currentValue);
			return;

		case 8:
			st.setBigDecimal(currentParam, (BigDecimal) currentValue);
			return;

		case 1:
			st.setBoolean(currentParam, ((Boolean) currentValue).booleanValue());
			return;

		case 2:
			st.setByte(currentParam, ((Byte) currentValue).byteValue());
			return;

		case 10:
			st.setBytes(currentParam, (byte[]) currentValue);
			return;

		// Code 21 has three shapes: stream with length, stream alone, or a Blob. The instanceof
		// order picks between them, and a value of none of these kinds binds nothing.
		case 21:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setBlob(currentParam, (InputStream) args[0], ((Number) args[1]).longValue());
			} else if (currentValue instanceof InputStream) {
				st.setBlob(currentParam, (InputStream) currentValue);
			} else if (currentValue instanceof Blob) {
				st.setBlob(currentParam, (Blob) currentValue);
			}
			return;

		// Mirrors the Blob case for code 20, with Reader in place of InputStream and Clob in place
		// of Blob.
		case 20:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setClob(currentParam, (Reader) args[0], ((Number) args[1]).longValue());
			} else if (currentValue instanceof Reader) {
				st.setClob(currentParam, (Reader) currentValue);
			} else if (currentValue instanceof Clob) {
				st.setClob(currentParam, (Clob) currentValue);
			}
			return;

		// An Object[] here is always a date with its Calendar, as stored by the three-argument
		// setDate; any other value is cast straight to java.sql.Date.
		case 11:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setDate(currentParam, (java.sql.Date) args[0], (Calendar) args[1]);
			} else {
				st.setDate(currentParam, (java.sql.Date) currentValue);
			}
			return;

		case 7:
			st.setDouble(currentParam, ((Double) currentValue).doubleValue());
			return;

		case 5:
			st.setFloat(currentParam, ((Float) currentValue).floatValue());
			return;

		case 4:
			st.setInt(currentParam, ((Integer) currentValue).intValue());
			return;

		case 6:
			st.setLong(currentParam, ((Long) currentValue).longValue());
			return;

		// A bare Integer is the SQL type from the two-argument setNull. Anything else is taken as
		// an Object[] holding the type and the type name.
		case 0: {
			if (currentValue instanceof Integer) {
				st.setNull(currentParam, ((Integer) currentValue).intValue());
				return;
			}
			Object args[] = (Object[]) currentValue;
			st.setNull(currentParam, ((Integer) args[0]).intValue(),
					(String) args[1]);
			return;
		}

		// Array length selects the overload: 1 is the value alone, 2 adds the target SQL type, and
		// 3 also adds the scale, matching the three setObject forms.
		case 16: {
			Object args[] = (Object[]) currentValue;
			if (args.length == 1) {
				st.setObject(currentParam, args[0]);
				return;
			}
			if (args.length == 2) {
				st.setObject(currentParam, args[0], ((Integer) args[1]).intValue());
				return;
			} else {
				st.setObject(currentParam, args[0], ((Integer) args[1]).intValue(),
						((Integer) args[2]).intValue());
				return;
			}
		}

		case 22:
			st.setRef(currentParam, (Ref) currentValue);
			return;

		case 3:
			st.setShort(currentParam, ((Short) currentValue).shortValue());
			return;

		case 9:
			st.setString(currentParam, (String) currentValue);
			return;

		// Same pair-or-bare rule as dates: an Object[] carries the Time and its Calendar.
		case 12:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setTime(currentParam, (Time) args[0], (Calendar) args[1]);
			} else {
				st.setTime(currentParam, (Time) currentValue);
			}
			return;

		case 14:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setTimestamp(currentParam, (Timestamp) args[0], (Calendar) args[1]);
			} else {
				st.setTimestamp(currentParam, (Timestamp) currentValue);
			}
			return;
			
		case 28:
			st.setURL(currentParam, (java.net.URL) currentValue);
			return;

		// Codes 29 to 33 are produced only by the JDBC 4.0 setters further down; 29 follows the
		// same length-or-bare rule as the older stream codes.
		case 29:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setNCharacterStream(currentParam, (Reader) args[0], ((Number) args[1]).longValue());
			} else if (currentValue instanceof Reader) {
				st.setNCharacterStream(currentParam, (Reader) currentValue);
			}
			return;

		case 30:
			if (currentValue instanceof Object[]) {
				Object args[] = (Object[]) currentValue;
				st.setNClob(currentParam, (Reader) args[0], ((Number) args[1]).longValue());
			} else if (currentValue instanceof Reader) {
				st.setNClob(currentParam, (Reader) currentValue);
			} else {
				// Whatever is not an Object[] or a Reader lands here and is cast to NClob, so a
				// null value goes through as a null NClob.
				st.setNClob(currentParam, (NClob) currentValue);
			}
			return;

		case 31:
			st.setRowId(currentParam, (RowId) currentValue);
			return;

		case 32:
			st.setNString(currentParam, (String) currentValue);
			return;

		case 33:
			st.setSQLXML(currentParam, (SQLXML) currentValue);
			return;

		}
	}

	// JDBC 4.0 ////////////////////////////////

	public Object unwrap(Class iface) throws SQLException {
		// Succeeds only when this row set is an instance of the requested interface or class;
		// there is no inner object to unwrap to. A failed cast becomes an SQL error carrying the
		// interface name.
		try {
			return iface.cast(this);
		} catch (ClassCastException ex) {
			throw ErrorFactory.createException("Unable to unwrap to " + iface.toString(), 0x35109);
		}
	}

	/**
	 * A null class is answered with false rather than an exception.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface != null && iface.isInstance(this);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		checkResultSet();
		return resultSet.getRowId(columnIndex);
	}

	public RowId getRowId(String columnName) throws SQLException {
		checkResultSet();
		return resultSet.getRowId(columnName);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		checkResultSet();
		resultSet.updateRowId(columnIndex, x);
	}

	public void updateRowId(String columnName, RowId x) throws SQLException {
		checkResultSet();
		resultSet.updateRowId(columnName, x);
	}

	/**
	 * Reports the result set's holdability, so it needs an executed query like the row getters.
	 */
	public int getHoldability() throws SQLException {
		checkResultSet();
		return resultSet.getHoldability();
	}

	public void updateNString(int columnIndex, String nString)
			throws SQLException {
		checkResultSet();
		resultSet.updateNString(columnIndex, nString);
	}

	public void updateNString(String columnName, String nString)
			throws SQLException {
		checkResultSet();
		resultSet.updateNString(columnName, nString);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		checkResultSet();
		resultSet.updateNClob(columnIndex, nClob);
	}

	public void updateNClob(String columnName, NClob nClob) throws SQLException {
		checkResultSet();
		resultSet.updateNClob(columnName, nClob);
	}

	public NClob getNClob(int i) throws SQLException {
		checkResultSet();
		return resultSet.getNClob(i);
	}

	public NClob getNClob(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getNClob(colName);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		checkResultSet();
		return resultSet.getSQLXML(columnIndex);
	}

	public SQLXML getSQLXML(String colName) throws SQLException {
		checkResultSet();
		return resultSet.getSQLXML(colName);
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject)
			throws SQLException {
		checkResultSet();
		resultSet.updateSQLXML(columnIndex, xmlObject);
	}

	public void updateSQLXML(String columnName, SQLXML xmlObject)
			throws SQLException {
		checkResultSet();
		resultSet.updateSQLXML(columnName, xmlObject);
	}

	public String getNString(int columnIndex) throws SQLException {
		checkResultSet();
		return resultSet.getString(columnIndex);
	}

	public String getNString(String columnName) throws SQLException {
		checkResultSet();
		return resultSet.getNString(columnName);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		checkResultSet();
		return resultSet.getNCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		checkResultSet();
		return resultSet.getCharacterStream(columnName);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnName, Reader reader,
			long length) throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnName, reader, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnIndex, x, length);
	}

	public void updateAsciiStream(String columnName, InputStream x, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateAsciiStream(columnName, x, length);
	}

	public void updateBinaryStream(String columnName, InputStream x, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateBinaryStream(columnName, x, length);
	}

	public void updateCharacterStream(String columnName, Reader reader,
			long length) throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnName, reader, length);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateBlob(columnIndex, inputStream, length);
	}

	public void updateBlob(String columnName, InputStream inputStream,
			long length) throws SQLException {
		checkResultSet();
		resultSet.updateBlob(columnName, inputStream, length);
	}

	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateClob(columnIndex, reader, length);
	}

	public void updateClob(String columnName, Reader reader, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateClob(columnName, reader, length);
	}

	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateNClob(columnIndex, reader, length);
	}

	public void updateNClob(String columnName, Reader reader, long length)
			throws SQLException {
		checkResultSet();
		resultSet.updateNClob(columnName, reader, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		checkResultSet();
		resultSet.updateNCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnName, Reader reader)
			throws SQLException {
		checkResultSet();
		resultSet.updateNCharacterStream(columnName, reader);
	}

	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		checkResultSet();
		resultSet.updateAsciiStream(columnIndex, x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		checkResultSet();
		resultSet.updateBinaryStream(columnIndex, x);
	}

	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnIndex, x);
	}

	public void updateAsciiStream(String columnName, InputStream x)
			throws SQLException {
		checkResultSet();
		resultSet.updateAsciiStream(columnName, x);
	}

	public void updateBinaryStream(String columnName, InputStream x)
			throws SQLException {
		checkResultSet();
		resultSet.updateBinaryStream(columnName, x);
	}

	public void updateCharacterStream(String columnName, Reader reader)
			throws SQLException {
		checkResultSet();
		resultSet.updateCharacterStream(columnName, reader);
	}

	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException {
		checkResultSet();
		resultSet.updateBlob(columnIndex, inputStream);
	}

	public void updateBlob(String columnName, InputStream inputStream)
			throws SQLException {
		checkResultSet();
		resultSet.updateBlob(columnName, inputStream);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		checkResultSet();
		resultSet.updateClob(columnIndex, reader);
	}

	public void updateClob(String columnName, Reader reader) throws SQLException {
		checkResultSet();
		resultSet.updateClob(columnName, reader);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		checkResultSet();
		resultSet.updateNClob(columnIndex, reader);
	}

	public void updateNClob(String columnName, Reader reader)
			throws SQLException {
		checkResultSet();
		resultSet.updateNClob(columnName, reader);
	}

	// for prepared statements
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		// These setters use codes 31 to 33 and 29 to 30, which bindParameter maps to the RowId,
		// NString, SQLXML, NCharacterStream and NClob binds.
		setParameter((byte) 31, parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		setParameter((byte) 32, parameterIndex, value);
	}

	public void setNCharacterStream(int paramIndex, Reader reader, long length)
			throws SQLException {
		// Stores the length as a Long; bindParameter reads it through Number, the same way as the
		// Integer lengths from the older setters.
		setParameter((byte) 29, paramIndex, new Object[] { reader, new Long(length) });
	}

	public void setNClob(int parameterIndex, NClob nClob) throws SQLException {
		setParameter((byte) 30, parameterIndex, nClob);
	}

	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		setParameter((byte) 20, parameterIndex, new Object[] { reader, new Long(length) });
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {
		// The Object[] form is what bindParameter's code 21 case treats as stream plus length.
		setParameter((byte) 21, parameterIndex, new Object[] { inputStream, new Long(length) });
	}

	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		setParameter((byte) 30, parameterIndex, new Object[] { reader, new Long(length) });
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLException {
		setParameter((byte) 33, parameterIndex, xmlObject);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		setParameter((byte) 13, parameterIndex, new Object[] { x, new Long(length) });
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		setParameter((byte) 15, parameterIndex, new Object[] { x, new Long(length) });
	}

	public void setCharacterStream(int parameterIndex, Reader reader,
			long length) throws SQLException {
		setParameter((byte) 27, parameterIndex, new Object[] { reader, new Long(length) });
	}

	// since JDBC4.0
	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException {
		// The bare stream is stored without an Object[] wrapper, which is how bindParameter picks
		// the no-length PreparedStatement overload for codes 13, 15 and 27.
		setParameter((byte) 13, parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException {
		setParameter((byte) 15, parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		setParameter((byte) 27, parameterIndex, reader);
	}

	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		setParameter((byte) 29, parameterIndex, value);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		// Stores only the reader; bindParameter's code 20 case recognizes it by instanceof Reader
		// and calls the no-length setClob.
		setParameter((byte) 20, parameterIndex, reader);
	}

	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {
		setParameter((byte) 21, parameterIndex, inputStream);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setParameter((byte) 30, parameterIndex, reader);
	}

	// for parameter name
	public void setRowId(String parameterName, RowId x) throws SQLException {
		// As with the older name-based setters, the name goes through findColumn, so an executed
		// result set must exist before any of these can be called.
		setRowId(findColumn(parameterName), x);
	}

	public void setNString(String parameterName, String value)
			throws SQLException {
		setNString(findColumn(parameterName), value);
	}

	public void setNCharacterStream(String parameterName, Reader value,
			long length) throws SQLException {
		setNCharacterStream(findColumn(parameterName), value, length);
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		setNClob(findColumn(parameterName), value);
	}

	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		setClob(findColumn(parameterName), reader, length);
	}

	public void setBlob(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		setBlob(findColumn(parameterName), inputStream, length);
	}

	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		setNClob(findColumn(parameterName), reader, length);
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException {
		setSQLXML(findColumn(parameterName), xmlObject);
	}
	
	public void setBlob(String parameterName, Blob x) throws SQLException {
		setBlob(findColumn(parameterName), x);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		setClob(findColumn(parameterName), x);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setAsciiStream(findColumn(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException {
		setBinaryStream(findColumn(parameterName), x, length);
	}

	public void setCharacterStream(String parameterName, Reader reader,
			long length) throws SQLException {
		setCharacterStream(findColumn(parameterName), reader, length);
	}

	public void setAsciiStream(String parameterName, InputStream x)
			throws SQLException {
		setAsciiStream(findColumn(parameterName), x);
	}

	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException {
		setBinaryStream(findColumn(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		setCharacterStream(findColumn(parameterName), reader);
	}

	public void setNCharacterStream(String parameterName, Reader value)
			throws SQLException {
		setNCharacterStream(findColumn(parameterName), value);
	}

	public void setClob(String parameterName, Reader reader)
			throws SQLException {
		setClob(findColumn(parameterName), reader);
	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		setBlob(findColumn(parameterName), inputStream);
	}

	public void setNClob(String parameterName, Reader reader)
			throws SQLException {
		setNClob(findColumn(parameterName), reader);
	}
	
	// Closed once connection, statement and result set are all released.
	public boolean isClosed() throws SQLException {
		// All three resources are null both before the first execute() and after close(), so a row
		// set that was never executed also reports true.
		return (connection == null
				&& statement == null
				&& resultSet == null);
	}

	// Not supported.
	public Object getObject(int columnIndex, Class type) throws SQLException {
		// Always throws, whatever the arguments; the same number is passed both for the SQL state
		// lookup and as the vendor code.
		throw new SQLFeatureNotSupportedException(
				"HXTT driver does not support this method.",
				ErrorFactory.getSQLState(40960),
				40960);
	}
	
	public Object getObject(String columnLabel, Class type) throws SQLException {
		// findColumn runs first, so without a result set the no-ResultSet error is thrown instead
		// of the not-supported one.
		return getObject(findColumn(columnLabel),
				type);
	}
	// End JDBC 4.0 ////////////////////////////////

}
