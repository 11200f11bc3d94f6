package com.valsalia.sql.server;

import com.valsalia.sql.common.ObjectConverter;
import com.valsalia.sql.common.SourcedResultSet;
import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 
 * On the server , this class received a ResultSet from other database
 * connection ,and send its data to client.
 * 
 */
public class RMIResultSetServer extends UnicastRemoteObject implements
		RemoteResultSet, Unreferenced {

	ResultSetMetaData metaData;
	/**
	 * Reused by getRows and getCurrentRow and grown on demand. Each row holds columnCount entries.
	 */
	private transient Object[][] rows = null;
	private transient int columnCount;
	private ResultSet resultSet;
	private String sourceId = null;
	
	/**
	 * Moves the cursor by moveBy, then returns up to count rows starting at the row reached. A
	 * value of 1 advances one row. Larger values step with next() on forward-only result sets and
	 * use relative() otherwise. Zero keeps the current row, and negative values use relative(). At
	 * least one row is read whenever the cursor lands on a row, even when count is 0 or less.
	 */
	public Object[][] getRows(int moveBy, int count) throws RemoteException,
			java.sql.SQLException {
		boolean bMore = true;
		if (moveBy == 1) {
			bMore = resultSet.next();
		} else if (moveBy > 1) {
			if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
				// The loop calls next() exactly moveBy times; for example, moveBy 3 makes three
				// calls. Only the last call's result decides whether rows are read.
				do {					
					bMore = resultSet.next();
				} while (--moveBy> 0);				
			} else {
				bMore = resultSet.relative(moveBy);
			}
		} else if (moveBy == 0) bMore = true; // stay on the current row
		else {
			bMore = resultSet.relative(moveBy);
		}
		
		int nRow = 0;

		while (bMore) {
			ensureRowCapacity(nRow + 1, count);
			for (int i = 0; i < columnCount; i++) {
				rows[nRow][i] = resultSet.getObject(i + 1);
			}
			nRow++;
			// Stops after count rows without advancing again, so the cursor stays on the last row
			// returned. A following call with moveBy 1 continues just after it.
			bMore = nRow < count ? resultSet.next() : false;
		}
		Object[][] page;
		// The buffer itself is returned when it is exactly full; otherwise a trimmed array of the
		// same row references is returned. Either way the row arrays are shared with the buffer,
		// so the next getRows or getCurrentRow overwrites them. With no rows the result is an
		// empty array, never null.
		if (rows != null && nRow == rows.length)
			page = rows;
		else {
			page = new Object[nRow][];
			for (int i = 0; i < nRow; i++) {
				page[i] = rows[i];
			}
		}
		
		return page;
	}
	
	private void ensureRowCapacity(int needed, int count) {
		int len = rows == null ? 0 : rows.length;
		if (needed <= len)
			return;
		// Growth doubles from a floor of 16 but stops at count unless needed is larger. For
		// example, with count 100 the buffer goes 16, 32, 64, then 100. With count 0 it holds one
		// row. Existing row arrays are kept, and only the new slots get fresh arrays.
		int newLen = Math.max(needed, Math.min(count, Math.max(16, len * 2)));
		Object[][] grown = new Object[newLen][];
		if (len > 0)
			System.arraycopy(rows, 0, grown, 0, len);
		for (int i = len; i < newLen; i++)
			grown[i] = new Object[columnCount];
		rows = grown;
	}

	/**
	 * Reads the current row into the first buffer row, creating a one-row buffer if none exists,
	 * and returns that shared array. A page from getRows holding this row sees the new values.
	 */
	public Object[] getCurrentRow() throws RemoteException, java.sql.SQLException{
		int nRow = 0;
		if (rows == null) {
			rows = new Object[1][];
			rows[0] = new Object[columnCount];
		}
	
		for (int i = 0; i < columnCount; i++) {
			rows[nRow][i] = resultSet.getObject(i + 1);
		}		
		return rows[0];
	}
	
	/**
	 * sourceId stays null unless the wrapped result set is a SourcedResultSet.
	 */
	public Object getObject(Object convert, int index) throws RemoteException,java.sql.SQLException {
		return ObjectConverter.convert(convert, index, sourceId);
	}

	public RMIResultSetServer(ResultSet rs) throws RemoteException,
			java.sql.SQLException {

		resultSet = rs;
		metaData = resultSet.getMetaData();
		// The column count is fixed here, and every row buffer is sized from it.
		columnCount = metaData.getColumnCount();
		if ( rs instanceof SourcedResultSet) {
			sourceId = ((SourcedResultSet) rs).getSourceId();
		}
	}

	/**
	 * RMI calls this once no client holds a reference. It only requests a collection; closing is
	 * left to finalize or an explicit close.
	 */
	public void unreferenced() {
		Runtime.getRuntime().gc();
	}

	/**
	 * Closes the result set if the client never did. After close the field is null and nothing
	 * happens here.
	 */
	protected void finalize() throws Exception {
		if ( resultSet != null )
			resultSet.close();
	}

	public boolean next() throws RemoteException, java.sql.SQLException {
		return resultSet.next();
	}

	/**
	 * Nulling the field makes a second close do nothing.
	 */
	public void close() throws RemoteException, java.sql.SQLException {
		if ( resultSet != null ) {
			resultSet.close();
			resultSet = null;
		}
	}

	public boolean wasNull() throws RemoteException, java.sql.SQLException {
		return resultSet.wasNull();
	}

	public String getString(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getByte(columnIndex);
	}

	/**
	 * A new wrapper around the metadata cached at construction is created on each call.
	 */
	public RemoteResultSetMetaData getMetaData() throws RemoteException,
			java.sql.SQLException {
		return new RMIResultSetMetaDataServer(metaData);
	}

	public short getShort(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getDouble(columnIndex);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex)
			throws RemoteException, java.sql.SQLException {
		return resultSet.getBigDecimal(columnIndex);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
			throws RemoteException, java.sql.SQLException {
		return resultSet.getBigDecimal(columnIndex, scale);
	}

	public byte[] getBytes(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getBytes(columnIndex);
	}

	public java.sql.Date getDate(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getDate(columnIndex);
	}

	public java.sql.Time getTime(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		return resultSet.getTime(columnIndex);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex)
			throws RemoteException, java.sql.SQLException {
		return resultSet.getTimestamp(columnIndex);
	}

	public byte[] getAsciiStream(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		try {
			// The stream is decoded and re-encoded with the platform default charset. The returned
			// bytes match the column's bytes only where that charset maps them back unchanged. A
			// null stream gives null.
			InputStream binstream = resultSet.getAsciiStream(columnIndex);
			if (binstream == null)
				return null;
			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					binstream));
			char[] c = new char[256];
			int ret;
			while ((ret = br.read(c, 0, 255)) >= 0) {
				sb.append(c, 0, ret);
			}
			br.close();
			return sb.toString().getBytes();
		} catch (IOException e) {
			// Only the message of the IOException reaches the client; its cause is dropped.
			throw new RemoteException(e.getMessage());

		}
	}

	public byte[] getBinaryStream(int columnIndex) throws RemoteException,
			java.sql.SQLException {
		try {
			// The whole value is buffered in memory before returning. An empty stream gives a
			// zero-length array; null comes back only when the driver returns no stream.
			InputStream binstream = resultSet.getBinaryStream(columnIndex);
			if (binstream == null)
				return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] c = new byte[256];
			int ret;
			while ((ret = binstream.read(c, 0, 256)) >= 0) {
				bos.write(c, 0, ret);
			}
			binstream.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());

		}
	}

	public SQLWarning getWarnings() throws RemoteException,
			java.sql.SQLException {
		return resultSet.getWarnings();
	}

	public void clearWarnings() throws RemoteException, java.sql.SQLException {
		resultSet.clearWarnings();
	}

	public String getCursorName() throws RemoteException, java.sql.SQLException {
		return resultSet.getCursorName();
	}

	public Object getObject(int columnIndex) throws RemoteException,
			SQLException {
		return resultSet.getObject(columnIndex);
	}

	public int findColumn(String columnName) throws RemoteException,
			SQLException {
		return resultSet.findColumn(columnName);
	}

	public Array getArray(int i) throws RemoteException, SQLException {
		return resultSet.getArray(i);
	}

	public Blob getBlob(int i) throws RemoteException, SQLException {
		return resultSet.getBlob(i);
	}

	public Clob getClob(int i) throws RemoteException, SQLException {
		return resultSet.getClob(i);
	}

	public Ref getRef(int i) throws RemoteException, SQLException {
		return resultSet.getRef(i);
	}

	public Object getObject(int i, Map map)
			throws RemoteException, SQLException {
		return resultSet.getObject(i, map);
	}

	public char[] getCharacterStream(int columnIndex) throws RemoteException,
			SQLException {
		try {
			Reader in = resultSet.getCharacterStream(columnIndex);
			if (in == null)
				return null;
			ArrayList<char[]> list = new ArrayList<char[]>(10);
			char[] c = new char[512];
			int ret;
			int total = 0;
			// A read that fills the buffer keeps that buffer and starts a fresh one. A shorter
			// read is copied to its exact length, so the chunk lengths add up to total.
			// Zero-length reads add nothing.
			while ((ret = in.read(c)) >= 0) {
				if (ret > 0) {
					total += ret;
					if (ret == c.length) {
						list.add(c);
						c = new char[c.length];
					} else {
						char[] c2 = new char[ret];
						System.arraycopy(c, 0, c2, 0, ret);
						list.add((c2));
					}
				}
			}

			in.close();
			// For example, reads of 512, 512 and 100 chars give a total of 1124, and three chunks
			// are copied end to end.
			char[] cs = new char[total];
			ret = 0;
			for (int i = 0; i < list.size(); i++) {
				char[] arr = list.get(i);
				System.arraycopy(arr, 0, cs, ret, arr.length);
				ret += arr.length;
			}

			// An empty reader yields a zero-length array; null is returned only when the driver
			// gives no reader.
			return cs;
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public Date getDate(int i, Calendar cal) throws RemoteException,
			SQLException {
		return resultSet.getDate(i, cal);
	}

	public Time getTime(int i, Calendar cal) throws RemoteException,
			SQLException {
		return resultSet.getTime(i, cal);
	}

	public Timestamp getTimestamp(int i, Calendar cal) throws RemoteException,
			SQLException {
		return resultSet.getTimestamp(i, cal);
	}

	public void moveToCurrentRow() throws RemoteException, SQLException {
		resultSet.moveToCurrentRow();
	}

	public void moveToInsertRow() throws RemoteException, SQLException {
		resultSet.moveToInsertRow();
	}

	public void cancelRowUpdates() throws RemoteException, SQLException {
		resultSet.cancelRowUpdates();
	}

	public void refreshRow() throws RemoteException, SQLException {
		resultSet.refreshRow();
	}

	public void deleteRow() throws RemoteException, SQLException {
		resultSet.deleteRow();
	}

	public void updateRow() throws RemoteException, SQLException {
		resultSet.updateRow();
	}

	public void insertRow() throws RemoteException, SQLException {
		resultSet.insertRow();
	}

	public void updateObject(int columnIndex, Object x) throws RemoteException,
			SQLException {
		resultSet.updateObject(columnIndex, x);
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws RemoteException, SQLException {
		resultSet.updateObject(columnIndex, x, scale);
	}

	public void updateCharacterStream(int columnIndex, char[] c)
			throws RemoteException, SQLException {
		// A null array is passed on as a null stream of length 0.
		if (c == null) {
			resultSet.updateCharacterStream(columnIndex, null, 0);
		} else
			resultSet.updateCharacterStream(columnIndex, new CharArrayReader(
					c), c.length);

	}

	public void updateBinaryStream(int columnIndex, byte[] c)
			throws RemoteException, SQLException {
		if (c == null) {
			resultSet.updateBinaryStream(columnIndex, null, 0);
		} else
			resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(
					c), c.length);

	}

	public void updateAsciiStream(int columnIndex, byte[] c)
			throws RemoteException, SQLException {
		if (c == null) {
			resultSet.updateAsciiStream(columnIndex, null, 0);
		} else
			resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(
					c), c.length);
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws RemoteException, SQLException {
		resultSet.updateTimestamp(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws RemoteException,
			SQLException {
		resultSet.updateTime(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws RemoteException,
			SQLException {
		resultSet.updateDate(columnIndex, x);
	}

	public void updateString(int columnIndex, String x) throws RemoteException,
			SQLException {
		resultSet.updateString(columnIndex, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws RemoteException, SQLException {
		resultSet.updateBigDecimal(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws RemoteException,
			SQLException {
		resultSet.updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws RemoteException,
			SQLException {
		resultSet.updateDouble(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws RemoteException,
			SQLException {
		resultSet.updateLong(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws RemoteException,
			SQLException {
		resultSet.updateInt(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws RemoteException,
			SQLException {
		resultSet.updateShort(columnIndex, x);
	}

	public void updateByte(int columnIndex, byte x) throws RemoteException,
			SQLException {
		resultSet.updateByte(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws RemoteException,
			SQLException {
		resultSet.updateBytes(columnIndex, x);
	}

	public void updateBoolean(int columnIndex, boolean x)
			throws RemoteException, SQLException {
		resultSet.updateBoolean(columnIndex, x);

	}

	public void updateNull(int columnIndex) throws RemoteException, SQLException {
		resultSet.updateNull(columnIndex);
	}

	public boolean rowDeleted() throws RemoteException, SQLException {
		return resultSet.rowDeleted();
	}

	public boolean rowInserted() throws RemoteException, SQLException {
		return resultSet.rowInserted();
	}

	public boolean rowUpdated() throws RemoteException, SQLException {
		return resultSet.rowUpdated();
	}

	public int getConcurrency() throws RemoteException, SQLException {
		return resultSet.getConcurrency();
	}

	public int getType() throws RemoteException, SQLException {
		return resultSet.getType();
	}

	public int getFetchSize() throws RemoteException, SQLException {
		return resultSet.getFetchSize();
	}

	public void setFetchSize(int rows) throws RemoteException, SQLException {
		// Fetch size hints above 20 are lowered to 20, so 500 becomes 20. Smaller values,
		// including 0 and negatives, reach the driver unchanged.
		if (rows > 20)
			rows = 20;
		resultSet.setFetchSize(rows);
	}

	public int getFetchDirection() throws RemoteException, SQLException {
		return resultSet.getFetchDirection();
	}

	public void setFetchDirection(int direction) throws RemoteException,
			SQLException {
		resultSet.setFetchDirection(direction);
	}

	public boolean previous() throws RemoteException, SQLException {
		return resultSet.previous();
	}

	public boolean relative(int rows) throws RemoteException, SQLException {
		return resultSet.relative(rows);
	}

	public boolean absolute(int row) throws RemoteException, SQLException {
		return resultSet.absolute(row);
	}

	public int getRow() throws RemoteException, SQLException {
		return resultSet.getRow();
	}

	public boolean last() throws RemoteException, SQLException {
		return resultSet.last();
	}

	public boolean first() throws RemoteException, SQLException {
		return resultSet.first();
	}

	public void afterLast() throws RemoteException, SQLException {
		resultSet.afterLast();
	}

	public void beforeFirst() throws RemoteException, SQLException {

		resultSet.beforeFirst();
	}

	public boolean isLast() throws RemoteException, SQLException {
		return resultSet.isLast();
	}

	public boolean isFirst() throws RemoteException, SQLException {
		return resultSet.isFirst();
	}

	public boolean isBeforeFirst() throws RemoteException, SQLException {
		return resultSet.isBeforeFirst();
	}

	public boolean isAfterLast() throws RemoteException, SQLException {
		return resultSet.isAfterLast();
	}

	public void readObject(ObjectInputStream ois) throws RemoteException,
			IOException, ClassNotFoundException {
		resultSet = (ResultSet) ois.readObject();

	}

	public void writeObject(ObjectOutputStream oos) throws RemoteException,
			IOException {
		oos.writeObject(resultSet);
	}

	public URL getURL(int path) throws RemoteException, SQLException {
		return resultSet.getURL(path);
	}

	public void updateRef(int columnIndex, Ref x) throws RemoteException,
			SQLException {
		resultSet.updateRef(columnIndex, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws RemoteException,
			SQLException {
		resultSet.updateBlob(columnIndex, x);
	}

	public void updateClob(int columnIndex, Clob x) throws RemoteException,
			SQLException {
		resultSet.updateClob(columnIndex, x);
	}

	public void updateArray(int columnIndex, Array x) throws RemoteException,
			SQLException {
		resultSet.updateArray(columnIndex, x);

	}

	public int getHoldability() throws RemoteException, SQLException {
		return resultSet.getHoldability();
	}

	public NClob getNClob(int columnIndex) throws RemoteException, SQLException {
		return resultSet.getNClob(columnIndex);
	}

	public boolean isClosed() throws RemoteException, SQLException {
		return resultSet.isClosed();
	}

	/**
	 * @see ResultSet#getObject(int, Class)
	 */
	@Override
	public Object getObject(int columnIndex, Class type) throws RemoteException, SQLException {
		return resultSet.getObject(columnIndex, type);
	}

	/**
	 * @see ResultSet#getObject(String, Class)
	 */
	@Override
	public Object getObject(String columnLabel, Class type) throws RemoteException,SQLException {
		return resultSet.getObject(columnLabel, type);
	}

}
