/*
 * Holds the settings for a file-backed JDBC connection and turns them into a `java.sql.Connection`
 * on request. Settings come from bean setters, from a JDBC URL that `DriverRegistry.parseUrl`
 * splits into subprotocol, host, port and database, or from a `Properties` or JNDI `Reference`
 * read by `applyProperties`. `connect` copies the settings into a fresh `Properties`, mostly only
 * those that are set or differ from their field defaults. `connectWithDriver` then loads the
 * driver class that matches the subprotocol once per registry entry and asks `DriverManager` for
 * the connection. `getReference` writes the settings back as string addresses, and
 * `applyProperties` reads them again when the data source is rebuilt from JNDI.
 */
package com.valsalia.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import com.caigen.global.DateParser;
import com.caigen.global.ExceptionFactory;
import com.caigen.msg.ParsedUrl;
import com.valsalia.global.DriverRegistry;

/**
Data source (not connection pool) for Generic-Text, DBF, Excel, XML, PDF, Microsoft Access, Cobol, Paradox and Microsoft Word drivers.<br>通用的文本、DBF、Excel、XML、PDF、Access、Cobol、Paradox和Word连接器的数据源 (不支持连接池).
*/
public class HxttDataSource implements javax.sql.DataSource, java.io.Serializable, javax.naming.Referenceable {

	private transient java.io.PrintWriter    logWriter = null;  //不参加Serializable和Referenceable
	private          int                     loginTimeout = 0;

	/**
	 * Compared case-insensitively with column 0 of `DriverRegistry.drivers` to choose the driver
	 * class. It is also the scheme part of the URL that `getUrl` builds. `applyProperties` refuses
	 * to finish without it.
	 */
	private String subprotocol = null;
	private String host = null;
	/**
	 * The default port only applies while a host is set. `setHost` clears the port together with a
	 * blank host and puts this value back when a host returns.
	 */
	private String port = "8029";
	private String serverType = null;
	private String database = null;
	private String user = null;
	private String password = null;
	private String charSet = null;
	private String lockType = null;
	/**
	 * `connect` and `getReference` forward this value whenever it is zero or more, so the default
	 * of 1000 is sent as well.
	 */
	private int    lockTimeout = 1000;
	private String tmpdir = null;
	/**
	 * These defaults, and `width4SequenceNumberArea` and `boundary4source` below, are repeated as
	 * literals in the comparisons in `connect` and `getReference`. Changing one here without
	 * changing those makes the default value be forwarded explicitly.
	 */
	private int    delayedClose = 2;
	private int    maxCacheSize = 4096;
	private int    maxIdleTime = 30;
	private String cryptType = null;
	private String cryptKey = null;
	private String storeCryptKey = null;
	private String schemaFile = null;
	private String odbcSchemaFile = null;
	private String createMissingFile4odbcSchemaFile = null;
	private String fileExtension = null;
	private String csvfileExtension = null;
	private String csvSeparator = null;
	private String csvEol = null;
	/**
	 * Defaults to a single double-quote character. `connect` and `getReference` omit the key only
	 * while the field still equals that character.
	 */
	private String csvQuoter = "\"";
	private String csvHeader = null;
	private String csvComment = null;
	private String csvColumnCount4EmptyFile = null;
	/**
	 * The on/off settings are kept as text. Null means never set, and the boolean setters store
	 * "true" or "false". This lets `connect` tell an explicit false apart from an unset value and
	 * forward only the former. Each getter picks its own answer for null.
	 */
	private String soloMode = null;
	private String readOnlyMode = null;
	private String odbcTrimBehavior = null;
	private String caseInsensitive = null;
	private int    refreshInterval = 60;
	private String emptyDecimalAsZero = null;
	private String collationSequence = null;
	private String emptyStringAsNull = null;
	/**
	 * Kept as a `Date` rather than a string. `setEmptyDateAsNull` accepts both forms, and
	 * `getReference` stores it through `toString`.
	 */
	private java.util.Date emptyDateAsNull = null;
	private String otherExtension = null;
	private String firstRowHasNames = null;
	/**
	 * A negative value means not set: `connect` forwards only values of zero or more.
	 */
	private int    maxScanRows = -1;
	private int    maxScanRows4ColumnCount = 1;
	private String ignoreDirtyData = null;
	private String ignoreDirtyXML = null;
	private String locale = null;
	private String dateFormat = null;
	private String timeFormat = null;
	private String timestampFormat = null;
	private String decimalFormat = null;
	private String decimalSeparator = null;
	private String groupingSeparator = null;
	private String fileDescriptionExtension = null;
	private String dir4fileDescription = null;
	private String dialect = null;
	private int    width4SequenceNumberArea = 6;
	private int    boundary4source = 72;
	private String versionNumber = null;
	private String blockSize = null;
	private String deletesAreVisible = null;
	private String deletesAreBlank = null;
	private String missingMemoFile = null;
	private String loadIndices = null;
	private String rowName = null;
	/**
	 * The URL text as last given. `getUrl` returns it verbatim only while `urlParsed` is true;
	 * otherwise the URL is rebuilt from the separate fields.
	 */
	private String url = null;
	/**
	 * Set when `DriverRegistry.parseUrl` accepted the URL. Cleared only by a blank `setUrl`.
	 */
	private boolean urlParsed = false;

	/**
	 * Static, so all instances share it. The indexes run parallel to `DriverRegistry.drivers`,
	 * which means each driver class is instantiated at most once per JVM after a success.
	 */
	private static boolean [] driverLoaded = new boolean[ DriverRegistry.drivers.length ]; //每个driver类是否已被加载
    @Override
	public java.io.PrintWriter getLogWriter() throws java.sql.SQLException {  //javax.sql.DataSource
		return logWriter;
	}

    @Override
	public void setLogWriter(java.io.PrintWriter out) throws java.sql.SQLException { //javax.sql.DataSource
		logWriter = out;
	}

	/**
	 * Does nothing without a log writer. Printing inside a block synchronized on the writer keeps
	 * concurrent callers from interleaving within one print.
	 */
	void printLog(Object x){
		if(logWriter == null){
			return;
		}
		synchronized(logWriter){
			logWriter.print(x);
		}
	}

	void printLogLine(Object x){
		if(logWriter == null){
			return;
		}
		synchronized(logWriter){
			logWriter.println(x);
		}
	}

    @Override
	public int getLoginTimeout() throws java.sql.SQLException {  //javax.sql.DataSource
		return loginTimeout;
	}

    @Override
	public void setLoginTimeout(int seconds) throws java.sql.SQLException {  //javax.sql.DataSource
		loginTimeout = seconds;
	}

	public String getSubprotocol(){
		return subprotocol;
	}

	public void setSubprotocol(String s){
		subprotocol = s;
	}

	public String getHost(){
		return host;
	}

	public void setHost(String s){
		// The input is trimmed; null or blank clears both host and port. A non-blank host restores
		// port "8029" only when the port is null, so an earlier `setPort("9000")` survives.
		// Example: `setHost("")`, then `setHost("srv")`, leaves port at "8029".
		if(s == null || (s = s.trim()).length() == 0){
			host = null;
			port = null;
		}else{
			host = s;
			if(port == null){
				port = "8029";
			}
		}
	}

	/**
	 * The server and port number aliases below map standard `DataSource` property names onto the
	 * same fields.
	 */
	public void setServerName(String s){
		setHost(s);
	}

	public String getServerName(){
		return getHost();
	}

	public String getPort(){
		return port;
	}

	public void setPort(String s){
		port = s;
	}

	public String getPortNumber(){
		return getPort();
	}

	public void setPortNumber(String s){
		setPort(s);
	}

	public String getServerType(){
		return serverType;
	}

	public void setServerType(String s){
		serverType = s;
	}

	public String getDatabase(){
		return database;
	}

	public void setDatabase(String s){
		database = s;
	}

	public String getDatabaseName(){
		return getDatabase();
	}

	public void setDatabaseName(String s){
		setDatabase(s);
	}

	public String getUser(){
		return user;
	}

	public void setUser(String s){
		// Trims the input, so " bob " is stored as "bob", and null or blank becomes null. A null
		// user lets `connect` omit the key.
		if(s == null || (s = s.trim()).length() == 0){
			user = null;
		}else{
			user = s;
		}
	}

	public String getUsername(){
		return getUser();
	}

	public void setUsername(String s){
		setUser(s);
	}

	public String getUserName(){
		return getUser();
	}

	public void setUserName(String s){
		setUser(s);
	}

	public void setPassword(String s){
		// Leading and trailing spaces are removed, so a password that really starts or ends with a
		// space cannot be stored as such. A blank value is treated as no password.
		if(s == null || (s = s.trim()).length() == 0){
			password = null;
		}else{
			password = s;
		}
	}

	public String getPassword(){
		return password;
	}

	public String getCharSet(){
		return charSet;
	}

	public void setCharSet(String s){
		charSet = s;
	}

	public String getLockType(){
		return lockType;
	}

	public void setLockType(String s){
		lockType = s;
	}

	public int getLockTimeout(){
		return lockTimeout;
	}

	public void setLockTimeout(int i){
		lockTimeout = i;
	}

	public String getTmpdir(){
		return tmpdir;
	}

	public void setTmpdir(String s){
		tmpdir = s;
	}

	public int getDelayedClose(){
		return delayedClose;
	}

	public void setDelayedClose(int i){
		delayedClose = i;
	}

	public int getMaxCacheSize(){
		return maxCacheSize;
	}

	public void setMaxCacheSize(int i){
		maxCacheSize = i;
	}

	public int getMaxIdleTime(){
		return maxIdleTime;
	}

	public void setMaxIdleTime(int i){
		maxIdleTime = i;
	}

	public String getCryptType(){
		return cryptType;
	}

	public void setCryptType(String s){
		cryptType = s;
	}

	public String getCryptKey(){
		return cryptKey;
	}

	public void setCryptKey(String s){
		cryptKey = s;
	}

	public boolean getStoreCryptKey(){
		// False unless the stored text is "true", ignoring case, so unset reads as false.
		return storeCryptKey!=null && storeCryptKey.equalsIgnoreCase("true");
	}

	public void setStoreCryptKey(boolean is){
		// Stores "true" or "false", so even false is forwarded by `connect` and `getReference`
		// once set.
		storeCryptKey = is + "";
	}

	public String getSchemaFile(){
		return schemaFile;
	}

	public void setSchemaFile(String s){
		schemaFile = s;
	}

	public String getOdbcSchemaFile(){
		return odbcSchemaFile;
	}

	public void setOdbcSchemaFile(String s){
		odbcSchemaFile = s;
	}

	public String getCreateMissingFile4odbcSchemaFile(){
		return createMissingFile4odbcSchemaFile;
	}

	public void setCreateMissingFile4odbcSchemaFile(String s){
		createMissingFile4odbcSchemaFile = s;
	}

	public String getFileExtension(){
		return fileExtension;
	}

	public void setFileExtension(String s){
		fileExtension = s;
	}

	public String getCsvfileExtension(){
		return csvfileExtension;
	}

	public void setCsvfileExtension(String s){
		csvfileExtension = s;
	}

	public String get_CSV_Separator(){
		return csvSeparator;
	}

	public void set_CSV_Separator(String s){
		csvSeparator = s;
	}

	public String get_CSV_EOL(){
		return csvEol;
	}

	public void set_CSV_EOL(String s){
		csvEol = s;
	}

	public String get_CSV_Quoter(){
		return csvQuoter;
	}

	public void set_CSV_Quoter(String s){
		csvQuoter = s;
	}

	public String get_CSV_Header(){
		return csvHeader;
	}

	public void set_CSV_Header(String s){
		csvHeader = s;
	}

	public String get_CSV_Comment(){
		return csvComment;
	}

	public void set_CSV_Comment(String s){
		csvComment = s;
	}

	public String get_CSV_ColumnCount4EmptyFile(){
		return csvColumnCount4EmptyFile;
	}

	public void set_CSV_ColumnCount4EmptyFile(String s){
		csvColumnCount4EmptyFile = s;
	}

	public boolean getSoloMode(){
		// Null reads as true here, as it does for `ODBCTrimBehavior`, `caseInsensitive`,
		// `emptyDecimalAsZero` and `emptyStringAsNull`. The read-only, dirty-data, dirty-XML and
		// store-crypt-key flags read null as false.
		return soloMode==null || soloMode.equalsIgnoreCase("true");
	}

	public void setSoloMode(boolean is){
		soloMode = is + "";
	}

	public boolean getReadOnlyMode(){
		return readOnlyMode!=null && readOnlyMode.equalsIgnoreCase("true");
	}

	public void setReadOnlyMode(boolean is){
		readOnlyMode = is + "";
	}

	public boolean getODBCTrimBehavior(){
		return odbcTrimBehavior==null || odbcTrimBehavior.equalsIgnoreCase("true");
	}

	public void setODBCTrimBehavior(boolean is){
		odbcTrimBehavior = is + "";
	}

	public boolean getCaseInsensitive(){
		return caseInsensitive==null || caseInsensitive.equalsIgnoreCase("true");
	}

	public void setCaseInsensitive(boolean is){
		caseInsensitive = is + "";
	}

	public int getRefreshInterval(){
		return refreshInterval;
	}

	public void setRefreshInterval(int i){
		refreshInterval = i;
	}

	public boolean getEmptyDecimalAsZero(){
		return emptyDecimalAsZero==null || emptyDecimalAsZero.equalsIgnoreCase("true");
	}

	public void setEmptyDecimalAsZero(boolean is){
		emptyDecimalAsZero = is + "";
	}

	public String getCollationSequence(){
		return collationSequence;
	}

	public void setCollationSequence(String s){
		collationSequence = s;
	}

	public boolean getEmptyStringAsNull(){
		return emptyStringAsNull==null || emptyStringAsNull.equalsIgnoreCase("true");
	}

	public void setEmptyStringAsNull(boolean is){
		emptyStringAsNull = is + "";
	}

	public Date getEmptyDateAsNull(){
		return emptyDateAsNull;
	}

	public void setEmptyDateAsNull(Object obj){
		// A `String` goes through `DateParser.parse`; if that throws `SQLException`, the exception
		// is swallowed and the field keeps its previous value. `Date` objects, including the SQL
		// subclasses, are stored as given. Null and any other type are ignored, so this setter
		// cannot clear the field.
		if(obj instanceof String) try{
			emptyDateAsNull = DateParser.parse(obj, null);
		}catch(java.sql.SQLException e){
		}else if(obj instanceof java.util.Date){ //含 java.sql.Date、java.sql.Time、java.sql.Timestamp
			emptyDateAsNull = (Date)obj;
		}
	}

	public String getOtherExtension(){
		return otherExtension;
	}

	public void setOtherExtension(String s){
		otherExtension = s;
	}

	public String getFirstRowHasNames(){
		return firstRowHasNames;
	}

	public void setFirstRowHasNames(String s){
		firstRowHasNames = s;
	}

	public int getMaxScanRows(){
		return maxScanRows;
	}

	public void setMaxScanRows(int i){
		maxScanRows = i;
	}

	public int getMaxScanRows4ColumnCount(){
		return maxScanRows4ColumnCount;
	}

	public void setMaxScanRows4ColumnCount(int i){
		maxScanRows4ColumnCount = i;
	}

	public boolean getIgnoreDirtyData(){
		return ignoreDirtyData!=null && ignoreDirtyData.equalsIgnoreCase("true");
	}

	public void setIgnoreDirtyData(boolean is){
		ignoreDirtyData = is + "";
	}

	public boolean getIgnoreDirtyXML(){
		return ignoreDirtyXML!=null && ignoreDirtyXML.equalsIgnoreCase("true");
	}

	public void setIgnoreDirtyXML(boolean is){
		ignoreDirtyXML = is + "";
	}

	public String getLocale(){
		return locale;
	}

	public void setLocale(String s){
		locale = s;
	}

	public String getDateFormat(){
		return dateFormat;
	}

	public void setDateFormat(String s){
		dateFormat = s;
	}

	public String getTimeFormat(){
		return timeFormat;
	}

	public void setTimeFormat(String s){
		timeFormat = s;
	}

	public String getTimestampFormat(){
		return timestampFormat;
	}

	public void setTimestampFormat(String s){
		timestampFormat = s;
	}

	public String getDecimalFormat(){
		return decimalFormat;
	}

	public void setDecimalFormat(String s){
		decimalFormat = s;
	}

	public String getDecimalSeparator(){
		return decimalSeparator;
	}

	public void setDecimalSeparator(String s){
		decimalSeparator = s;
	}

	public String getGroupingSeparator(){
		return groupingSeparator;
	}

	public void setGroupingSeparator(String s){
		groupingSeparator = s;
	}

	public String getFileDescriptionExtension(){
		return fileDescriptionExtension;
	}

	public void setFileDescriptionExtension(String s){
		fileDescriptionExtension = s;
	}

	public String getDir4fileDescription(){
		return dir4fileDescription;
	}

	public void setDir4fileDescription(String s){
		dir4fileDescription = s;
	}

	public String getDialect(){
		return dialect;
	}

	public void setDialect(String s){
		dialect = s;
	}

	public int getWidth4SequenceNumberArea(){
		return width4SequenceNumberArea;
	}

	public void setWidth4SequenceNumberArea(int i){
		width4SequenceNumberArea = i;
	}

	public int getBoundary4source(){
		return boundary4source;
	}

	public void setBoundary4source(int i){
		boundary4source = i;
	}

	public String getVersionNumber(){
		return versionNumber;
	}

	public void setVersionNumber(String s){
		versionNumber = s;
	}

	public String getBlockSize(){
		return blockSize;
	}

	public void setBlockSize(String s){
		blockSize = s;
	}

	public String getDeletesAreVisible(){
		return deletesAreVisible;
	}

	public void setDeletesAreVisible(String s){
		deletesAreVisible = s;
	}

	public String getDeletesAreBlank(){
		return deletesAreBlank;
	}

	public void setDeletesAreBlank(String s){
		deletesAreBlank = s;
	}

	public String getMissingMemoFile(){
		return missingMemoFile;
	}

	public void setMissingMemoFile(String s){
		missingMemoFile = s;
	}

	public String getLoadIndices(){
		return loadIndices;
	}

	public void setLoadIndices(String s){
		loadIndices = s;
	}

	public String getRowName(){
		return rowName;
	}

	public void setRowName(String s){
		rowName = s;
	}

	public void setUrl(String s){
		// A blank URL clears `url` and `urlParsed` but leaves subprotocol, host, port and database
		// as they were.
		if(s == null || (s = s.trim()).length() == 0){
			urlParsed = false;
			url = null;
		}else{
			url = s;
			// When `parseUrl` returns null, the text is kept in `url`, but the separate fields
			// stay unchanged and `urlParsed` is not set.
			ParsedUrl x = DriverRegistry.parseUrl(s);
			if(x != null){
				// The subprotocol is taken from the registry entry at `driverIndex` rather than
				// from the URL text, so it always spells a known name.
				setSubprotocol(   DriverRegistry.drivers[  x.driverIndex ][0]  );
				// `setHost` runs before `setPort` so the parsed port replaces the "8029" that
				// `setHost` may restore. A blank parsed host clears the port first, and `setPort`
				// then sets it from the URL anyway.
				setHost(          x.host );
				setPort(          x.port );
				setDatabase(      x.database );
				urlParsed = true;
			}
		}
	}

	public String getUrl(){
		// Only a URL accepted by `parseUrl` is returned as typed; any other case is assembled from
		// the fields.
		if(urlParsed){
			return url;
		}else{
			String x = "jdbc:" + subprotocol + "://";
			if(host != null){
				x += (host + ":" + port);
			}
			x += ("/");
			if(database != null){
				x += (database);
			}
			return x;
		}
	}

	public void setURL(String s){
		setUrl(s);
	}

	public String getURL(){
		return getUrl();
	}

	public HxttDataSource(){
	}

	/**
	 * Used when rebuilding from a JNDI `Reference`, as produced by `getReference`. A missing
	 * subprotocol or a non-numeric number setting makes construction throw.
	 */
	public HxttDataSource(Reference x) throws Exception{
		applyProperties( x );
	}

	public HxttDataSource(Properties x) throws Exception{
		applyProperties( x );
	}

	protected final static Object getRawValue(Object obj, String name){
		// Returns the `RefAddr` content without casting, so the date setting can arrive as a
		// `Date`. For `Properties`, `getProperty` yields null for any non-string value. Objects of
		// any other type give null.
		if(obj instanceof Properties){
			return ((Properties)obj).getProperty(name);
		}else if(obj instanceof Reference){
			RefAddr a = ((Reference)obj).get(name);
			if(a != null){
				return a.getContent();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	protected final static String getValue(Object obj, String name){
		// Casts the `RefAddr` content to `String`, which throws `ClassCastException` for other
		// content types; that is why the date key goes through `getRawValue`.
		if(obj instanceof Properties){
			return ((Properties)obj).getProperty(name);
		}else if(obj instanceof Reference){
			RefAddr a = ((Reference)obj).get(name);
			if(a != null){
				return (String)a.getContent();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	private final static String getValueOrAlias(Object obj, String name, String alias){
		// The alias is consulted only when the first name is absent. A primary key that is present
		// but empty still wins over the alias.
		String x = getValue(obj, name);
		if(x == null){
			x = getValue(obj, alias);
		}
		return x;
	}

	private void applyProperties(Object obj) throws Exception{
		// A null source leaves every field at its default and skips the subprotocol check.
		if(obj == null){
			return;
		}

		// The URL is applied first, so the parts it yields act as defaults that the explicit
		// subprotocol, host, port and database keys below can override.
		setUrl(           getValueOrAlias(obj, "url",      "URL") );
		setUsername(      getValueOrAlias(obj, "username", "user") );
		// Absent keys passed straight to a setter, as here, reset the field to null. Keys guarded
		// by a null check keep the field's initial value instead.
		setPassword(      getValue(obj, "password") );

		String x;
		// `Integer.parseInt` throws `NumberFormatException` for non-numeric text, and that
		// exception propagates out of the constructor. The same applies to every numeric key
		// below.
		if((x = getValue(obj, "loginTimeout")) != null){
			setLoginTimeout( Integer.parseInt( x ) );
		}
		// Empty strings are skipped here and for host, port and database, so an empty key cannot
		// erase what the URL provided.
		if((x = getValue(obj, "subprotocol")) != null && x.length() != 0){
			setSubprotocol(x);
		}
		// The check comes after both the URL and the key could supply a subprotocol. Everything
		// later in the method depends on the driver choice being settled.
		if(subprotocol == null){
			// If a URL was given but not parsed, the URL itself is the likely cause and is named
			// in the message. Otherwise the message asks for a subprotocol.
			if(url == null || urlParsed){
				throw new Exception("subprotocol can't be null! Now supports Access, Cobol, CSV, DBF, Excel, Paradox, PDF, Text, Word, and XML.");
			}else{
				throw new Exception("A wrong url: " + url);
			}
		}
		if((x = getValue(obj, "host")) != null && x.length() != 0){
			setHost(x);
		}
		if((x = getValue(obj, "port")) != null && x.length() != 0){
			setPort(x);
		}
		if((x = getValue(obj, "database")) != null && x.length() != 0){
			setDatabase(x);
		}
		setServerType(    getValue(obj, "serverType") );
		setCharSet(       getValue(obj, "charSet") );
		setLockType(      getValue(obj, "lockType") );
		if((x = getValue(obj, "lockTimeout")) != null){
			setLockTimeout( Integer.parseInt( x ) );
		}
		setTmpdir(        getValue(obj, "tmpdir") );
		if((x = getValue(obj, "delayedClose")) != null){
			setDelayedClose( Integer.parseInt( x ) );
		}
		if((x = getValue(obj, "maxCacheSize")) != null){
			setMaxCacheSize( Integer.parseInt( x ) );
		}
		if((x = getValue(obj, "maxIdleTime")) != null){
			setMaxIdleTime( Integer.parseInt( x ) );
		}
		setCryptType(     getValue(obj, "cryptType") );
		setCryptKey(      getValue(obj, "cryptKey") );
		if((x = getValue(obj, "storeCryptKey")) != null){
			// Any value other than "true", ignoring case, stores "false". For example, "yes" turns
			// the flag off rather than leaving it unset.
			setStoreCryptKey(   "true".equalsIgnoreCase( x ) );
		}
		setSchemaFile(    getValue(obj, "schemaFile") );
		setFileExtension( getValue(obj, "fileExtension") );
		setCsvfileExtension( getValue(obj, "csvfileExtension") );
		set_CSV_Separator(   getValue(obj, "_CSV_Separator") );
		set_CSV_EOL(         getValue(obj, "_CSV_EOL") );
		set_CSV_Quoter(      getValue(obj, "_CSV_Quoter") );
		set_CSV_Header(      getValue(obj, "_CSV_Header") );
		set_CSV_Comment(     getValue(obj, "_CSV_Comment") );
		set_CSV_ColumnCount4EmptyFile( getValue(obj, "_CSV_ColumnCount4EmptyFile") );
		if((x = getValue(obj, "soloMode")) != null){
			setSoloMode(       "true".equalsIgnoreCase( x ) );
		}
		if((x = getValue(obj, "readOnlyMode")) != null){
			setReadOnlyMode(   "true".equalsIgnoreCase( x ) );
		}
		if((x = getValue(obj, "maxScanRows")) != null){
			setMaxScanRows( Integer.parseInt( x ) );
		}
		if((x = getValue(obj, "maxScanRows4ColumnCount")) != null){
			setMaxScanRows4ColumnCount( Integer.parseInt( x ) );
		}
		if((x = getValue(obj, "ignoreDirtyData")) != null){
			setIgnoreDirtyData( "true".equalsIgnoreCase( x ) );
		}
		if((x = getValue(obj, "ignoreDirtyXML")) != null){
			setIgnoreDirtyXML(  "true".equalsIgnoreCase( x ) );
		}
		if((x = getValue(obj, "locale")) != null){
			setLocale( x );
		}
		if((x = getValue(obj, "dateFormat")) != null){
			setDateFormat( x );
		}
		if((x = getValue(obj, "timeFormat")) != null){
			setTimeFormat( x );
		}
		if((x = getValue(obj, "timestampFormat")) != null){
			setTimestampFormat( x );
		}
		if((x = getValue(obj, "decimalFormat")) != null){
			setDecimalFormat( x );
		}
		if((x = getValue(obj, "decimalSeparator")) != null){
			setDecimalSeparator( x );
		}
		if((x = getValue(obj, "groupingSeparator")) != null){
			setGroupingSeparator( x );
		}
		setFileDescriptionExtension(getValue(obj, "fileDescriptionExtension"));
		setDir4fileDescription(		  getValue(obj, "dir4fileDescription"));
		setDialect( 			  getValue(obj, "dialect"));
		if((x = getValue(obj, "width4SequenceNumberArea")) != null){
			setWidth4SequenceNumberArea( Integer.parseInt( x ) );
		}
		if((x = getValue(obj, "boundary4source")) != null){
			setBoundary4source( Integer.parseInt( x ) );
		}
		setVersionNumber( getValue(obj, "versionNumber") );
		setBlockSize( getValue(obj, "blockSize") );
		// The capitalised key names are accepted as aliases for properties written with an initial
		// capital.
		setDeletesAreVisible( getValueOrAlias(obj, "deletesAreVisible", "DeletesAreVisible") );
		setDeletesAreBlank( getValue(obj, "deletesAreBlank") );
		setMissingMemoFile( getValueOrAlias(obj, "missingMemoFile", "MissingMemoFile") );
		setLoadIndices( getValue(obj, "loadIndices") );
		setRowName( getValue(obj, "rowName") );
		if((x = getValue(obj, "ODBCTrimBehavior")) != null){
			setODBCTrimBehavior( "true".equalsIgnoreCase( x ) );
		}
		// `ODBCCaseInsensitiveBehavior` is read only when `caseInsensitive` is absent, and it
		// feeds the same field.
		if((x = getValueOrAlias(obj, "caseInsensitive", "ODBCCaseInsensitiveBehavior")) != null){
			setCaseInsensitive( "true".equalsIgnoreCase( x ) );
		}
		// An empty value is skipped, so "" keeps 60 instead of failing in `parseInt`.
		if((x = getValue(obj, "refreshInterval")) != null && x.length() != 0){
			setRefreshInterval( Integer.parseInt( x ) );
		}
		if((x = getValue(obj, "emptyDecimalAsZero")) != null){
			setEmptyDecimalAsZero( "true".equalsIgnoreCase( x ) );
		}
		Object raw;
		// Read raw so a `Date` stored in a `Reference` keeps its type; string values go through
		// the date parser in the setter.
		if((raw = getRawValue(obj, "emptyDateAsNull")) != null){ //保持Object对象类型
			setEmptyDateAsNull( raw );
		}
		if((x = getValue(obj, "collationSequence")) != null){
			setCollationSequence( x );
		}
		setOtherExtension( getValueOrAlias(obj, "otherExtension", "OtherExtension") );
		if((x = getValueOrAlias(obj, "firstRowHasNames", "FirstRowHasNames")) != null){
			setFirstRowHasNames( x );
		}
	}

	/**
	Opens a connection with this data source's user and password.

	@return     connection to the given database
	*/
    @Override
	public java.sql.Connection getConnection() throws java.sql.SQLException {
		// Delegates with the stored credentials. `connect` substitutes the same fields for null
		// arguments, so this behaves like `getConnection(null, null)`.
		return getConnection( getUser(), getPassword() );
	}

    @Override
	public java.sql.Connection getConnection(String usr, String pwd) throws java.sql.SQLException {
		return connect(usr, pwd);
	}

	protected java.sql.Connection connect(String usr, String pwd) throws java.sql.SQLException {
		// Only null falls back to the stored value. An empty string argument is passed on as
		// given.
		if(usr == null){
			usr = user;
		}
		if(pwd == null){
			pwd = password;
		}
		// A fresh table is built on each call, so later setter calls affect only future
		// connections. `Properties.put` throws on a null value, which is why every entry is
		// guarded by a null check.
		Properties tb = new Properties();
		if(subprotocol != null){
			tb.put("subprotocol", subprotocol);
		}
		if(serverType != null){
			tb.put("serverType", serverType);
		}
		if(usr != null){
			tb.put("user", usr);
		}
		if(pwd != null){
			tb.put("password", pwd);
		}
		if(database != null){
			tb.put("database", database);
		}
		if(charSet != null){
			tb.put("charSet", charSet);
		}
		if(lockType != null){
			tb.put("lockType", lockType);
		}
		// Forwarded whenever it is not negative, including the default 1000.
		if(lockTimeout >= 0){
			tb.put("lockTimeout", lockTimeout+"");
		}
		if(tmpdir != null){
			tb.put("tmpdir", tmpdir);
		}
		// Numbers equal to their field default are left out, so the receiving driver falls back to
		// its own defaults for those keys.
		if(delayedClose != 2){
			tb.put("delayedClose", delayedClose+"");
		}
		if(maxCacheSize != 4096){
			tb.put("maxCacheSize", maxCacheSize+"");
		}
		if(maxIdleTime != 30){
			tb.put("maxIdleTime", maxIdleTime+"");
		}
		if(cryptType != null){
			tb.put("cryptType", cryptType);
		}
		if(cryptKey != null){
			tb.put("cryptKey", cryptKey);
		}
		if(storeCryptKey != null){
			tb.put("storeCryptKey", storeCryptKey);
		}
		if(schemaFile != null){
			tb.put("schemaFile", schemaFile);
		}
		if(odbcSchemaFile != null){
			tb.put("odbcSchemaFile", odbcSchemaFile);
		}
		if(createMissingFile4odbcSchemaFile != null){
			tb.put("createMissingFile4odbcSchemaFile", createMissingFile4odbcSchemaFile);
		}
		if(fileExtension != null){
			tb.put("fileExtension", fileExtension);
		}
		if(csvfileExtension != null){
			tb.put("csvfileExtension", csvfileExtension);
		}
		if(csvSeparator != null){
			tb.put("_CSV_Separator", csvSeparator);
		}
		if(csvEol != null){
			tb.put("_CSV_EOL", csvEol);
		}
		// The quote character is forwarded only when it differs from the default double quote.
		if(!"\"".equals(csvQuoter)){
			tb.put("_CSV_Quoter", csvQuoter+"");
		}
		if(csvHeader != null){
			tb.put("_CSV_Header", csvHeader);
		}
		if(csvComment != null){
			tb.put("_CSV_Comment", csvComment);
		}
		if(csvColumnCount4EmptyFile != null){
			tb.put("_CSV_ColumnCount4EmptyFile", csvColumnCount4EmptyFile);
		}
		if(soloMode != null){
			tb.put("soloMode", soloMode);
		}
		// Together the two tests forward only values of zero or more; the unset -1 is left out.
		if(maxScanRows != -1 && maxScanRows >= 0){
			tb.put("maxScanRows", maxScanRows+"");
		}
		if(maxScanRows4ColumnCount != 1){
			tb.put("maxScanRows4ColumnCount", maxScanRows4ColumnCount+"");
		}
		if(ignoreDirtyData != null){
			tb.put("ignoreDirtyData", ignoreDirtyData);
		}
		if(ignoreDirtyXML != null){
			tb.put("ignoreDirtyXML", ignoreDirtyXML);
		}
		if(locale != null){
			tb.put("locale", locale);
		}
		if(dateFormat != null){
			tb.put("dateFormat", dateFormat);
		}
		if(timeFormat != null){
			tb.put("timeFormat", timeFormat);
		}
		if(timestampFormat != null){
			tb.put("timestampFormat", timestampFormat);
		}
		if(decimalFormat != null){
			tb.put("decimalFormat", decimalFormat);
		}
		if(decimalSeparator != null){
			tb.put("decimalSeparator", decimalSeparator);
		}
		if(groupingSeparator != null){
			tb.put("groupingSeparator", groupingSeparator);
		}
		if(versionNumber != null){
			tb.put("versionNumber", versionNumber);
		}
		if(blockSize != null){
			tb.put("blockSize", blockSize);
		}
		if(deletesAreVisible != null){
			tb.put("deletesAreVisible", deletesAreVisible);
		}
		if(deletesAreBlank != null){
			tb.put("deletesAreBlank", deletesAreBlank);
		}
		if(missingMemoFile != null){
			tb.put("missingMemoFile", missingMemoFile);
		}
		if(loadIndices != null){
			tb.put("loadIndices", loadIndices);
		}
		if(fileDescriptionExtension != null){
			tb.put("fileDescriptionExtension", fileDescriptionExtension);
		}
		if(dir4fileDescription != null){
			tb.put("dir4fileDescription", dir4fileDescription);
		}
		if(dialect != null){
			tb.put("dialect", dialect);
		}
		if(width4SequenceNumberArea != 6){
			tb.put("width4SequenceNumberArea", width4SequenceNumberArea+"");
		}
		if(boundary4source != 72){
			tb.put("boundary4source", boundary4source+"");
		}
		if(rowName != null){
			tb.put("rowName", rowName);
		}
		if(blockSize != null){
			tb.put("blockSize", blockSize);
		}
		if(caseInsensitive != null){
			tb.put("caseInsensitive", caseInsensitive);
		}
		if(emptyDecimalAsZero != null){
			tb.put("emptyDecimalAsZero", emptyDecimalAsZero);
		}
		if(emptyDateAsNull != null){
			// Stored with `put` as a `Date` object, not a string. `Properties.getProperty` returns
			// null for it, so a reader has to use `get`.
			tb.put("emptyDateAsNull", emptyDateAsNull);
		}
		if(collationSequence != null){
			tb.put("collationSequence", collationSequence);
		}
		if(firstRowHasNames != null){
			tb.put("firstRowHasNames", firstRowHasNames);
		}
		if(groupingSeparator != null){
			tb.put("groupingSeparator", groupingSeparator);
		}
		if(host != null){
			tb.put("host", host);
		}
		if(loginTimeout != 0){
			tb.put("loginTimeout", loginTimeout+"");
		}
		if(maxIdleTime != 30){
			tb.put("maxIdleTime", maxIdleTime+"");
		}
		if(odbcTrimBehavior != null){
			tb.put("ODBCTrimBehavior", odbcTrimBehavior);
		}
		if(otherExtension != null){
			tb.put("otherExtension", otherExtension);
		}
		if(port != null){
			tb.put("port", port);
		}
		if(readOnlyMode != null){
			tb.put("readOnlyMode", readOnlyMode);
		}
		if(serverType != null){
			tb.put("serverType", serverType);
		}
		if(url != null){
			tb.put("url", url);
		}

		// Driver lookup and loading are kept separate from the table building above.
		return connectWithDriver(tb);
	}

	private java.sql.Connection connectWithDriver(Properties tb) throws java.sql.SQLException {
		// `i` ends at -1 when there is no subprotocol, or at `drivers.length` when nothing
		// matched. Either way the range check below sends the request straight to `DriverManager`.
		int i = -1;
		if(subprotocol != null){
			for(i = 0; i < DriverRegistry.drivers.length; i++){
				if(subprotocol.equalsIgnoreCase(DriverRegistry.drivers[i][0])){
					break;
				}
			}
		}
		// Unknown subprotocols are not rejected here. `DriverManager` tries its registered drivers
		// with the built or stored URL.
		if(i < 0 || i >= DriverRegistry.drivers.length){ //i的范围走到头了, 没找到
			return DriverManager.getConnection( getUrl(), tb );
		}

		// The static flag skips loading on later calls for the same registry entry, across all
		// instances.
		if( !driverLoaded[i] ){
			try{
					// Column 2 of the registry entry names the driver class. `Class.forName`
					// initialises the class, and the instance is created and then discarded.
					Class.forName( DriverRegistry.drivers[i][2] ).newInstance();
			}catch(Exception x){
				// Any loading failure, whether a missing class, access problem or constructor
				// error, is wrapped into an `SQLException`. The cause's message is also written to
				// the log writer when one is set.
				SQLException e = ExceptionFactory.wrap("Failed to load Driver class: " + DriverRegistry.drivers[i][2], x, 32768);
				java.io.PrintWriter pw = getLogWriter();
				if(pw != null){
					pw.println( x.getMessage() );
				}
				throw e;
			}
			// The flag is set only after a successful load, so a failed load is retried on the
			// next connection attempt.
			driverLoaded[i] = true;
		}

		if(user != null && !tb.containsKey("user")){
			tb.put("user", user);
		}
		// The URL comes from `getUrl`, so a URL that `parseUrl` rejected is replaced by one built
		// from the fields.
		return DriverManager.getConnection( getUrl(), tb );
	}

    /**
     * The reference names `HxttObjectFactory` as the factory, and the `Reference` constructor of
     * this class rebuilds the data source from the addresses added here. The log writer and login
     * timeout are not stored.
     */
    @Override
	public javax.naming.Reference getReference() throws javax.naming.NamingException {
		// This method creates a Reference to this object.
		// It is called by JNDI API.
		javax.naming.Reference ref = new javax.naming.Reference ( getClass().getName(), "com.valsalia.sql.HxttObjectFactory", null);
    	// Added even when null, since a `Reference` without a subprotocol would fail the check in
    	// `applyProperties`.
    	ref.add(new StringRefAddr("subprotocol",  subprotocol) );
    	// Port and server type are written only together with a host, matching `setHost`, which
    	// drops the port when there is no host.
    	if(host != null){
			ref.add(new StringRefAddr("host",     host) );
			ref.add(new StringRefAddr("port",     port + "") );
			ref.add(new StringRefAddr("serverType", serverType) );
    	}
    	ref.add(new StringRefAddr  ("database", database) );
    	if(user != null){
			// Stored under "username", which `applyProperties` reads first, with "user" as its
			// alias.
			ref.add(new StringRefAddr("username", user) );
    	}
    	if(password != null){
			ref.add(new StringRefAddr("password", password) );
    	}
    	if(charSet != null){
			ref.add(new StringRefAddr("charSet",  charSet) );
    	}
    	if(lockType != null){
			ref.add(new StringRefAddr("lockType", lockType) );
    	}
    	// As in `connect`, any timeout of zero or more is written, including the default.
    	if(lockTimeout >= 0){
			ref.add(new StringRefAddr("lockTimeout",  lockTimeout+"") );
    	}
    	if(schemaFile != null){
			ref.add(new StringRefAddr("schemaFile",  schemaFile) );
    	}
    	if(odbcSchemaFile != null){
			ref.add(new StringRefAddr("odbcSchemaFile",  odbcSchemaFile) );
    	}
    	if(createMissingFile4odbcSchemaFile != null){
			ref.add(new StringRefAddr("createMissingFile4odbcSchemaFile",  createMissingFile4odbcSchemaFile) );
    	}
    	if(tmpdir != null){
			ref.add(new StringRefAddr("tmpdir",  tmpdir) );
    	}
    	if(delayedClose != 2){
			ref.add(new StringRefAddr("delayedClose",  delayedClose+"") );
    	}
    	if(maxCacheSize != 4096){
			ref.add(new StringRefAddr("maxCacheSize",  maxCacheSize+"") );
    	}
    	if(maxIdleTime != 30){
			ref.add(new StringRefAddr("maxIdleTime",  maxIdleTime+"") );
    	}
    	if(fileExtension != null){
			ref.add(new StringRefAddr("fileExtension",  fileExtension) );
    	}
    	if(csvfileExtension != null){
			ref.add(new StringRefAddr("csvfileExtension",  csvfileExtension) );
    	}
    	if(csvSeparator != null){
			ref.add(new StringRefAddr("_CSV_Separator",  csvSeparator) );
    	}
    	if(csvEol != null){
			ref.add(new StringRefAddr("_CSV_EOL",  csvEol) );
    	}
    	if( !"\"".equals(csvQuoter) ){
			ref.add(new StringRefAddr("_CSV_Quoter",  csvQuoter) );
    	}
    	if(csvHeader != null){
			ref.add(new StringRefAddr("_CSV_Header",  csvHeader) );
    	}
    	if(csvComment != null){
			ref.add(new StringRefAddr("_CSV_Comment",  csvComment) );
    	}
    	if(csvColumnCount4EmptyFile != null){
			ref.add(new StringRefAddr("_CSV_ColumnCount4EmptyFile",  csvColumnCount4EmptyFile) );
    	}
    	if(soloMode != null){
			ref.add(new StringRefAddr("soloMode",  soloMode) );
    	}
    	if(readOnlyMode != null){
			ref.add(new StringRefAddr("readOnlyMode",  readOnlyMode) );
    	}
		if(maxScanRows != 1){
			ref.add(new StringRefAddr("maxScanRows",  maxScanRows+"") );
		}
    	if(maxScanRows4ColumnCount != 10 && maxScanRows4ColumnCount >= 0){
			ref.add(new StringRefAddr("maxScanRows4ColumnCount",  maxScanRows4ColumnCount+"") );
    	}
    	if(ignoreDirtyData != null){
			ref.add(new StringRefAddr("ignoreDirtyData",  ignoreDirtyData ) );
    	}
    	if(ignoreDirtyXML != null){
			ref.add(new StringRefAddr("ignoreDirtyXML",  ignoreDirtyXML ) );
    	}
    	if(locale != null){
			ref.add(new StringRefAddr("locale",  locale ) );
    	}
    	if(dateFormat != null){
			ref.add(new StringRefAddr("dateFormat",  dateFormat ) );
    	}
    	if(timeFormat != null){
			ref.add(new StringRefAddr("timeFormat",  timeFormat ) );
    	}
    	if(timestampFormat != null){
			ref.add(new StringRefAddr("timestampFormat",  timestampFormat ) );
    	}
    	if(decimalFormat != null){
			ref.add(new StringRefAddr("decimalFormat",  decimalFormat ) );
    	}
    	if(decimalSeparator != null){
			ref.add(new StringRefAddr("decimalSeparator",  decimalSeparator ) );
    	}
    	if(groupingSeparator != null){
			ref.add(new StringRefAddr("groupingSeparator",  groupingSeparator ) );
    	}
    	if(fileDescriptionExtension != null){
			ref.add(new StringRefAddr("fileDescriptionExtension",  fileDescriptionExtension ) );
    	}
    	if(dir4fileDescription != null){
			ref.add(new StringRefAddr("dir4fileDescription",  dir4fileDescription ) );
    	}
    	if(dialect != null){
			ref.add(new StringRefAddr("dialect",  dialect ) );
    	}
    	if(width4SequenceNumberArea != 6){
			ref.add(new StringRefAddr("width4SequenceNumberArea",  width4SequenceNumberArea+"" ) );
    	}
    	if(boundary4source != 72){
			ref.add(new StringRefAddr("boundary4source",  boundary4source+"" ) );
    	}
    	if(rowName != null){
			ref.add(new StringRefAddr("rowName",  rowName ) );
    	}
    	if(versionNumber != null){
			ref.add(new StringRefAddr("versionNumber",  versionNumber ) );
    	}
    	if(blockSize != null){
			ref.add(new StringRefAddr("blockSize",  blockSize ) );
    	}
    	if(deletesAreVisible != null){
			ref.add(new StringRefAddr("deletesAreVisible",  deletesAreVisible ) );
    	}
    	if(deletesAreBlank != null){
			ref.add(new StringRefAddr("deletesAreBlank",  deletesAreBlank ) );
    	}
    	if(missingMemoFile != null){
			ref.add(new StringRefAddr("missingMemoFile",  missingMemoFile ) );
    	}
    	if(loadIndices != null){
			ref.add(new StringRefAddr("loadIndices",  loadIndices ) );
    	}
    	if(odbcTrimBehavior != null){
			ref.add(new StringRefAddr("ODBCTrimBehavior",  odbcTrimBehavior ) );
    	}
    	if(caseInsensitive != null){
			ref.add(new StringRefAddr("caseInsensitive",  caseInsensitive ) );
    	}
    	if(emptyDecimalAsZero != null){
			ref.add(new StringRefAddr("emptyDecimalAsZero",  emptyDecimalAsZero ) );
    	}
    	if(emptyDateAsNull != null){
			// Stored as text. On restore, the string goes through `DateParser.parse` in
			// `setEmptyDateAsNull` instead of arriving as a `Date`.
			ref.add(new StringRefAddr("emptyDateAsNull",  emptyDateAsNull.toString() ) );
    	}
    	if(collationSequence != null){
			ref.add(new StringRefAddr("collationSequence",  collationSequence ) );
    	}
    	// Only a non-default interval is written; `applyProperties` skips an empty value for this
    	// key.
    	if(refreshInterval != 60){
			ref.add(new StringRefAddr("refreshInterval",  refreshInterval+"" ) );
    	}
    	if(emptyStringAsNull != null){
			ref.add(new StringRefAddr("emptyStringAsNull",  emptyStringAsNull ) );
    	}
    	if(otherExtension != null){
			ref.add(new StringRefAddr("otherExtension",  otherExtension ) );
    	}
    	if(firstRowHasNames != null){
			ref.add(new StringRefAddr("firstRowHasNames",  firstRowHasNames ) );
    	}
		// Keys absent from the reference read back as null in `applyProperties`. For settings
		// assigned there without a guard, that null replaces the field default.
		return ref;
	}

    @Override
	public Object unwrap(Class iface) throws java.sql.SQLException {
		// `Class.cast` throws `ClassCastException` when this object is not an instance of `iface`.
		// That exception is turned into an `SQLException` through `ExceptionFactory`.
		try {
			return iface.cast(this);
		}catch(ClassCastException e){
			throw ExceptionFactory.create("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

    @Override
	public boolean isWrapperFor(Class iface) throws java.sql.SQLException {
		// A null interface gives false instead of an exception. Otherwise the answer is the same
		// test that `unwrap` relies on.
		return iface != null && iface.isInstance(this);
	}

    @Override
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		// Always throws, so callers cannot obtain a parent logger. Logging goes only through the
		// `PrintWriter` set by `setLogWriter`.
		throw new java.sql.SQLFeatureNotSupportedException("HXTT driver does not use java.util.logging.", ExceptionFactory.getSqlState( 40960 ), 40960);
	}
}
