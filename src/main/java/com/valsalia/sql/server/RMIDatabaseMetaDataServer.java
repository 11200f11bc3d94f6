/*
 * Exposes one JDBC DatabaseMetaData object to remote clients over Java RMI. The superclass
 * constructor exports the object when it is built, and after that each remote method passes its
 * arguments to the wrapped metadata on the server. Booleans, ints, strings and the RowIdLifetime
 * enum go back to the client as serialized values. Every method that gets a ResultSet from the
 * driver wraps it in a new RMIResultSetServer and returns it as a RemoteResultSet. The one field
 * is the only shared state: the constructor sets it, every other method only reads it, and driver
 * SQLExceptions are not caught, so they reach the remote caller through RMI.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemoteResultSet;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.DatabaseMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * 實現RemoteDatabaseMetaData。
 * RMI DatabaseMetaData 服務器。
 */
public class RMIDatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaData,Unreferenced{
	/**
	 * Must be non-null. Each forwarding method dereferences it without a check, so a null passed
	 * to the constructor would make every remote call fail with a NullPointerException on the
	 * server.
	 */
	private DatabaseMetaData metaData=null;
	
	/**
	 * The implicit super() call of UnicastRemoteObject exports this object to the RMI runtime on
	 * an anonymous port, which is where the declared RemoteException can come from. Nothing in the
	 * body throws SQLException.
	 */
	public RMIDatabaseMetaDataServer(DatabaseMetaData meta) throws RemoteException,SQLException{
		// The reference is stored as given and not copied. The metadata's connection is neither
		// opened nor closed anywhere in this class, so the caller keeps ownership of it.
		metaData=meta;
	}

	
	
	/**
	 * @see java.rmi.server.Unreferenced#unreferenced()
	 */
	@Override
	public void unreferenced(){
		// The RMI runtime calls this once no remote client holds a live reference to this object.
		// The body only requests a collection, which the JVM is free to ignore; the wrapped
		// metadata and the export of this object are left as they are.
		Runtime.getRuntime().gc();
	}
	
	/**
	 * @see java.sql.DatabaseMetaData#allProceduresAreCallable()
	 */
	@Override
	public boolean allProceduresAreCallable() throws RemoteException,SQLException{
		// Each forwarding method costs one network round trip per call. RMI may run calls from
		// several clients on separate threads at once, all sharing this one metadata object, so
		// concurrent use is only as safe as the driver's DatabaseMetaData allows.
		return metaData.allProceduresAreCallable();
	}
	/**
	 * @see java.sql.DatabaseMetaData#allTablesAreSelectable()
	 */
	@Override
	public boolean allTablesAreSelectable() throws RemoteException,SQLException{
		// The check runs in the server JVM, so the answer is about the database user behind the
		// server-side connection. It says nothing about the remote client.
		return metaData.allTablesAreSelectable();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getURL()
	 */
	@Override
	public String getURL() throws RemoteException,SQLException{
		// This is the address as the server's driver reports it for its own connection. A null
		// from a driver that cannot build one reaches the client unchanged.
		return metaData.getURL();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getUserName()
	 */
	@Override
	public String getUserName() throws RemoteException,SQLException{
		// This is the database user name known to the server-side connection, which may differ
		// from any identity of the RMI caller.
		return metaData.getUserName();
	}
	/**
	 * @see java.sql.DatabaseMetaData#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() throws RemoteException,SQLException{
		// Nothing is cached in this class, so each call asks the driver again, and repeated calls
		// can see a change in the database's state.
		return metaData.isReadOnly();
	}
	/**
	 * @see java.sql.DatabaseMetaData#nullsAreSortedHigh()
	 */
	@Override
	public boolean nullsAreSortedHigh() throws RemoteException,SQLException{
		// The four null-ordering answers are forwarded one at a time, so a client that needs the
		// full picture makes four separate round trips. No consistency between the answers is
		// checked here.
		return metaData.nullsAreSortedHigh();
	}
	/**
	 * @see java.sql.DatabaseMetaData#nullsAreSortedLow()
	 */
	@Override
	public boolean nullsAreSortedLow() throws RemoteException,SQLException{
		return metaData.nullsAreSortedLow();
	}
	/**
	 * @see java.sql.DatabaseMetaData#nullsAreSortedAtStart()
	 */
	@Override
	public boolean nullsAreSortedAtStart() throws RemoteException,SQLException{
		return metaData.nullsAreSortedAtStart();
	}
	/**
	 * @see java.sql.DatabaseMetaData#nullsAreSortedAtEnd()
	 */
	@Override
	public boolean nullsAreSortedAtEnd() throws RemoteException,SQLException{
		return metaData.nullsAreSortedAtEnd();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDatabaseProductName()
	 */
	@Override
	public String getDatabaseProductName() throws RemoteException,SQLException{
		// The product name and version are plain strings passed through. For numeric comparisons,
		// getDatabaseMajorVersion and getDatabaseMinorVersion give the same information as ints.
		return metaData.getDatabaseProductName();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDatabaseProductVersion()
	 */
	@Override
	public String getDatabaseProductVersion() throws RemoteException,SQLException{
		return metaData.getDatabaseProductVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDriverName()
	 */
	@Override
	public String getDriverName() throws RemoteException,SQLException{
		// This describes the JDBC driver loaded in the server JVM, not any driver present on the
		// client side.
		return metaData.getDriverName();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDriverVersion()
	 */
	@Override
	public String getDriverVersion() throws RemoteException,SQLException{
		return metaData.getDriverVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDriverMajorVersion()
	 */
	@Override
	public int getDriverMajorVersion(){
		// No exceptions are declared, matching the driver-version getters of DatabaseMetaData,
		// which throw no SQLException. Transport failures are raised on the client side, not in
		// this body.
		return metaData.getDriverMajorVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDriverMinorVersion()
	 */
	@Override
	public int getDriverMinorVersion(){
		// Pairs with getDriverMajorVersion: to rebuild a version such as 4.2, a client needs both
		// calls, 4 from the major getter and 2 from this one.
		return metaData.getDriverMinorVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#usesLocalFiles()
	 */
	@Override
	public boolean usesLocalFiles() throws RemoteException,SQLException{
		// Local here is relative to the driver in the server JVM, not to the remote client's
		// machine.
		return metaData.usesLocalFiles();
	}
	/**
	 * @see java.sql.DatabaseMetaData#usesLocalFilePerTable()
	 */
	@Override
	public boolean usesLocalFilePerTable() throws RemoteException,SQLException{
		return metaData.usesLocalFilePerTable();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsMixedCaseIdentifiers()
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws RemoteException,SQLException{
		// These identifier-case answers describe how unquoted names are treated. The quoted
		// variants that follow ask the same questions for quoted names, and a client needs both
		// sets to match names correctly.
		return metaData.supportsMixedCaseIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#storesUpperCaseIdentifiers()
	 */
	@Override
	public boolean storesUpperCaseIdentifiers() throws RemoteException,SQLException{
		return metaData.storesUpperCaseIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#storesLowerCaseIdentifiers()
	 */
	@Override
	public boolean storesLowerCaseIdentifiers() throws RemoteException,SQLException{
		return metaData.storesLowerCaseIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#storesMixedCaseIdentifiers()
	 */
	@Override
	public boolean storesMixedCaseIdentifiers() throws RemoteException,SQLException{
		return metaData.storesMixedCaseIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsMixedCaseQuotedIdentifiers()
	 */
	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws RemoteException,SQLException{
		return metaData.supportsMixedCaseQuotedIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#storesUpperCaseQuotedIdentifiers()
	 */
	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws RemoteException,SQLException{
		// Each quoted-identifier answer is a separate remote call, with no caching or combining of
		// results here.
		return metaData.storesUpperCaseQuotedIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#storesLowerCaseQuotedIdentifiers()
	 */
	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws RemoteException,SQLException{
		return metaData.storesLowerCaseQuotedIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#storesMixedCaseQuotedIdentifiers()
	 */
	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws RemoteException,SQLException{
		return metaData.storesMixedCaseQuotedIdentifiers();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getIdentifierQuoteString()
	 */
	@Override
	public String getIdentifierQuoteString() throws RemoteException,SQLException{
		// JDBC has a driver return a single space when identifier quoting is not supported, and
		// that space reaches the client unchanged.
		return metaData.getIdentifierQuoteString();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSQLKeywords()
	 */
	@Override
	public String getSQLKeywords() throws RemoteException,SQLException{
		// The keyword list comes as one comma-separated string, exactly as the driver gives it. It
		// is not split, trimmed or checked here.
		return metaData.getSQLKeywords();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getNumericFunctions()
	 */
	@Override
	public String getNumericFunctions() throws RemoteException,SQLException{
		// Like the string, system and time-date lists below, this is one comma-separated string of
		// function names, so the whole list arrives in a single round trip.
		return metaData.getNumericFunctions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getStringFunctions()
	 */
	@Override
	public String getStringFunctions() throws RemoteException,SQLException{
		return metaData.getStringFunctions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSystemFunctions()
	 */
	@Override
	public String getSystemFunctions() throws RemoteException,SQLException{
		return metaData.getSystemFunctions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getTimeDateFunctions()
	 */
	@Override
	public String getTimeDateFunctions() throws RemoteException,SQLException{
		return metaData.getTimeDateFunctions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSearchStringEscape()
	 */
	@Override
	public String getSearchStringEscape() throws RemoteException,SQLException{
		// In the pattern arguments of methods such as getTables, a client must put this escape
		// string before a literal _ or %, because those characters are wildcards there.
		return metaData.getSearchStringEscape();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getExtraNameCharacters()
	 */
	@Override
	public String getExtraNameCharacters() throws RemoteException,SQLException{
		// These are the characters allowed in unquoted names beyond a-z, A-Z, 0-9 and the
		// underscore, returned as one string.
		return metaData.getExtraNameCharacters();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsAlterTableWithAddColumn()
	 */
	@Override
	public boolean supportsAlterTableWithAddColumn() throws RemoteException,SQLException{
		return metaData.supportsAlterTableWithAddColumn();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsAlterTableWithDropColumn()
	 */
	@Override
	public boolean supportsAlterTableWithDropColumn() throws RemoteException,SQLException{
		return metaData.supportsAlterTableWithDropColumn();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsColumnAliasing()
	 */
	@Override
	public boolean supportsColumnAliasing() throws RemoteException,SQLException{
		return metaData.supportsColumnAliasing();
	}
	/**
	 * @see java.sql.DatabaseMetaData#nullPlusNonNullIsNull()
	 */
	@Override
	public boolean nullPlusNonNullIsNull() throws RemoteException,SQLException{
		return metaData.nullPlusNonNullIsNull();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsConvert()
	 */
	@Override
	public boolean supportsConvert() throws RemoteException,SQLException{
		// The no-argument form only says whether CONVERT is supported at all. The two-argument
		// form below asks about one specific pair of types.
		return metaData.supportsConvert();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsConvert(int,int)
	 */
	@Override
	public boolean supportsConvert(int fromType,int toType) throws RemoteException,SQLException{
		// Both arguments are java.sql.Types codes and are forwarded as given. For example,
		// Types.INTEGER as fromType and Types.VARCHAR as toType asks whether an INTEGER value can
		// be converted to VARCHAR. Unknown codes are left for the driver to judge.
		return metaData.supportsConvert(fromType,toType);
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsTableCorrelationNames()
	 */
	@Override
	public boolean supportsTableCorrelationNames() throws RemoteException,SQLException{
		return metaData.supportsTableCorrelationNames();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsDifferentTableCorrelationNames()
	 */
	@Override
	public boolean supportsDifferentTableCorrelationNames() throws RemoteException,SQLException{
		return metaData.supportsDifferentTableCorrelationNames();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsExpressionsInOrderBy()
	 */
	@Override
	public boolean supportsExpressionsInOrderBy() throws RemoteException,SQLException{
		return metaData.supportsExpressionsInOrderBy();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsOrderByUnrelated()
	 */
	@Override
	public boolean supportsOrderByUnrelated() throws RemoteException,SQLException{
		return metaData.supportsOrderByUnrelated();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsGroupBy()
	 */
	@Override
	public boolean supportsGroupBy() throws RemoteException,SQLException{
		// Each GROUP BY answer is its own remote call. This class enforces no relation among the
		// three answers.
		return metaData.supportsGroupBy();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsGroupByUnrelated()
	 */
	@Override
	public boolean supportsGroupByUnrelated() throws RemoteException,SQLException{
		return metaData.supportsGroupByUnrelated();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsGroupByBeyondSelect()
	 */
	@Override
	public boolean supportsGroupByBeyondSelect() throws RemoteException,SQLException{
		return metaData.supportsGroupByBeyondSelect();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsLikeEscapeClause()
	 */
	@Override
	public boolean supportsLikeEscapeClause() throws RemoteException,SQLException{
		return metaData.supportsLikeEscapeClause();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsMultipleResultSets()
	 */
	@Override
	public boolean supportsMultipleResultSets() throws RemoteException,SQLException{
		return metaData.supportsMultipleResultSets();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsMultipleTransactions()
	 */
	@Override
	public boolean supportsMultipleTransactions() throws RemoteException,SQLException{
		return metaData.supportsMultipleTransactions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsNonNullableColumns()
	 */
	@Override
	public boolean supportsNonNullableColumns() throws RemoteException,SQLException{
		return metaData.supportsNonNullableColumns();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsMinimumSQLGrammar()
	 */
	@Override
	public boolean supportsMinimumSQLGrammar() throws RemoteException,SQLException{
		return metaData.supportsMinimumSQLGrammar();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCoreSQLGrammar()
	 */
	@Override
	public boolean supportsCoreSQLGrammar() throws RemoteException,SQLException{
		return metaData.supportsCoreSQLGrammar();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsExtendedSQLGrammar()
	 */
	@Override
	public boolean supportsExtendedSQLGrammar() throws RemoteException,SQLException{
		return metaData.supportsExtendedSQLGrammar();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsANSI92EntryLevelSQL()
	 */
	@Override
	public boolean supportsANSI92EntryLevelSQL() throws RemoteException,SQLException{
		return metaData.supportsANSI92EntryLevelSQL();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsANSI92IntermediateSQL()
	 */
	@Override
	public boolean supportsANSI92IntermediateSQL() throws RemoteException,SQLException{
		return metaData.supportsANSI92IntermediateSQL();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsANSI92FullSQL()
	 */
	@Override
	public boolean supportsANSI92FullSQL() throws RemoteException,SQLException{
		return metaData.supportsANSI92FullSQL();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsIntegrityEnhancementFacility()
	 */
	@Override
	public boolean supportsIntegrityEnhancementFacility() throws RemoteException,SQLException{
		return metaData.supportsIntegrityEnhancementFacility();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsOuterJoins()
	 */
	@Override
	public boolean supportsOuterJoins() throws RemoteException,SQLException{
		return metaData.supportsOuterJoins();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsFullOuterJoins()
	 */
	@Override
	public boolean supportsFullOuterJoins() throws RemoteException,SQLException{
		return metaData.supportsFullOuterJoins();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsLimitedOuterJoins()
	 */
	@Override
	public boolean supportsLimitedOuterJoins() throws RemoteException,SQLException{
		return metaData.supportsLimitedOuterJoins();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSchemaTerm()
	 */
	@Override
	public String getSchemaTerm() throws RemoteException,SQLException{
		// The schema, procedure and catalog terms are the vendor's preferred words for these
		// concepts, returned as display strings for a user interface.
		return metaData.getSchemaTerm();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getProcedureTerm()
	 */
	@Override
	public String getProcedureTerm() throws RemoteException,SQLException{
		return metaData.getProcedureTerm();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getCatalogTerm()
	 */
	@Override
	public String getCatalogTerm() throws RemoteException,SQLException{
		return metaData.getCatalogTerm();
	}
	/**
	 * @see java.sql.DatabaseMetaData#isCatalogAtStart()
	 */
	@Override
	public boolean isCatalogAtStart() throws RemoteException,SQLException{
		// Pairs with getCatalogSeparator. Suppose the separator were a dot: with true, catalog
		// sales and table orders combine as sales.orders; with false, the catalog goes after the
		// table name instead.
		return metaData.isCatalogAtStart();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getCatalogSeparator()
	 */
	@Override
	public String getCatalogSeparator() throws RemoteException,SQLException{
		return metaData.getCatalogSeparator();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSchemasInDataManipulation()
	 */
	@Override
	public boolean supportsSchemasInDataManipulation() throws RemoteException,SQLException{
		// The schema-support answers here and the catalog-support answers below say in which kinds
		// of statements a qualified name may appear. Each is asked with a separate call.
		return metaData.supportsSchemasInDataManipulation();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSchemasInProcedureCalls()
	 */
	@Override
	public boolean supportsSchemasInProcedureCalls() throws RemoteException,SQLException{
		return metaData.supportsSchemasInProcedureCalls();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSchemasInTableDefinitions()
	 */
	@Override
	public boolean supportsSchemasInTableDefinitions() throws RemoteException,SQLException{
		return metaData.supportsSchemasInTableDefinitions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSchemasInIndexDefinitions()
	 */
	@Override
	public boolean supportsSchemasInIndexDefinitions() throws RemoteException,SQLException{
		return metaData.supportsSchemasInIndexDefinitions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSchemasInPrivilegeDefinitions()
	 */
	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException,SQLException{
		return metaData.supportsSchemasInPrivilegeDefinitions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInDataManipulation()
	 */
	@Override
	public boolean supportsCatalogsInDataManipulation() throws RemoteException,SQLException{
		return metaData.supportsCatalogsInDataManipulation();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInProcedureCalls()
	 */
	@Override
	public boolean supportsCatalogsInProcedureCalls() throws RemoteException,SQLException{
		return metaData.supportsCatalogsInProcedureCalls();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInTableDefinitions()
	 */
	@Override
	public boolean supportsCatalogsInTableDefinitions() throws RemoteException,SQLException{
		return metaData.supportsCatalogsInTableDefinitions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInIndexDefinitions()
	 */
	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws RemoteException,SQLException{
		return metaData.supportsCatalogsInIndexDefinitions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInPrivilegeDefinitions()
	 */
	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException,SQLException{
		return metaData.supportsCatalogsInPrivilegeDefinitions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsPositionedDelete()
	 */
	@Override
	public boolean supportsPositionedDelete() throws RemoteException,SQLException{
		return metaData.supportsPositionedDelete();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsPositionedUpdate()
	 */
	@Override
	public boolean supportsPositionedUpdate() throws RemoteException,SQLException{
		return metaData.supportsPositionedUpdate();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSelectForUpdate()
	 */
	@Override
	public boolean supportsSelectForUpdate() throws RemoteException,SQLException{
		return metaData.supportsSelectForUpdate();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsStoredProcedures()
	 */
	@Override
	public boolean supportsStoredProcedures() throws RemoteException,SQLException{
		return metaData.supportsStoredProcedures();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInComparisons()
	 */
	@Override
	public boolean supportsSubqueriesInComparisons() throws RemoteException,SQLException{
		return metaData.supportsSubqueriesInComparisons();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInExists()
	 */
	@Override
	public boolean supportsSubqueriesInExists() throws RemoteException,SQLException{
		return metaData.supportsSubqueriesInExists();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInIns()
	 */
	@Override
	public boolean supportsSubqueriesInIns() throws RemoteException,SQLException{
		return metaData.supportsSubqueriesInIns();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInQuantifieds()
	 */
	@Override
	public boolean supportsSubqueriesInQuantifieds() throws RemoteException,SQLException{
		return metaData.supportsSubqueriesInQuantifieds();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsCorrelatedSubqueries()
	 */
	@Override
	public boolean supportsCorrelatedSubqueries() throws RemoteException,SQLException{
		return metaData.supportsCorrelatedSubqueries();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsUnion()
	 */
	@Override
	public boolean supportsUnion() throws RemoteException,SQLException{
		return metaData.supportsUnion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsUnionAll()
	 */
	@Override
	public boolean supportsUnionAll() throws RemoteException,SQLException{
		return metaData.supportsUnionAll();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsOpenCursorsAcrossCommit()
	 */
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws RemoteException,SQLException{
		// The four open-across-commit and rollback answers describe the driver's own cursors and
		// statements on the server. They do not describe the lifetime of the RMIResultSetServer
		// wrappers this class creates.
		return metaData.supportsOpenCursorsAcrossCommit();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsOpenCursorsAcrossRollback()
	 */
	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws RemoteException,SQLException{
		return metaData.supportsOpenCursorsAcrossRollback();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsOpenStatementsAcrossCommit()
	 */
	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws RemoteException,SQLException{
		return metaData.supportsOpenStatementsAcrossCommit();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsOpenStatementsAcrossRollback()
	 */
	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws RemoteException,SQLException{
		return metaData.supportsOpenStatementsAcrossRollback();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxBinaryLiteralLength()
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws RemoteException,SQLException{
		// Zero means no limit or an unknown limit. It is passed through unchanged, so a client
		// must not read zero as a limit of nothing; the same holds for the other getMax answers.
		return metaData.getMaxBinaryLiteralLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxCharLiteralLength()
	 */
	@Override
	public int getMaxCharLiteralLength() throws RemoteException,SQLException{
		return metaData.getMaxCharLiteralLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxColumnNameLength()
	 */
	@Override
	public int getMaxColumnNameLength() throws RemoteException,SQLException{
		// This limit counts characters, as the other name-length limits below do.
		return metaData.getMaxColumnNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInGroupBy()
	 */
	@Override
	public int getMaxColumnsInGroupBy() throws RemoteException,SQLException{
		return metaData.getMaxColumnsInGroupBy();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInIndex()
	 */
	@Override
	public int getMaxColumnsInIndex() throws RemoteException,SQLException{
		return metaData.getMaxColumnsInIndex();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInOrderBy()
	 */
	@Override
	public int getMaxColumnsInOrderBy() throws RemoteException,SQLException{
		return metaData.getMaxColumnsInOrderBy();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInSelect()
	 */
	@Override
	public int getMaxColumnsInSelect() throws RemoteException,SQLException{
		return metaData.getMaxColumnsInSelect();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInTable()
	 */
	@Override
	public int getMaxColumnsInTable() throws RemoteException,SQLException{
		return metaData.getMaxColumnsInTable();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxConnections()
	 */
	@Override
	public int getMaxConnections() throws RemoteException,SQLException{
		return metaData.getMaxConnections();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxCursorNameLength()
	 */
	@Override
	public int getMaxCursorNameLength() throws RemoteException,SQLException{
		return metaData.getMaxCursorNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxIndexLength()
	 */
	@Override
	public int getMaxIndexLength() throws RemoteException,SQLException{
		// Unlike the name-length limits, this one counts bytes and covers all parts of the index
		// together.
		return metaData.getMaxIndexLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxSchemaNameLength()
	 */
	@Override
	public int getMaxSchemaNameLength() throws RemoteException,SQLException{
		return metaData.getMaxSchemaNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxProcedureNameLength()
	 */
	@Override
	public int getMaxProcedureNameLength() throws RemoteException,SQLException{
		return metaData.getMaxProcedureNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxCatalogNameLength()
	 */
	@Override
	public int getMaxCatalogNameLength() throws RemoteException,SQLException{
		return metaData.getMaxCatalogNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxRowSize()
	 */
	@Override
	public int getMaxRowSize() throws RemoteException,SQLException{
		// This limit is in bytes. Whether LOB columns count toward it is answered separately by
		// doesMaxRowSizeIncludeBlobs.
		return metaData.getMaxRowSize();
	}
	/**
	 * @see java.sql.DatabaseMetaData#doesMaxRowSizeIncludeBlobs()
	 */
	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException,SQLException{
		return metaData.doesMaxRowSizeIncludeBlobs();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxStatementLength()
	 */
	@Override
	public int getMaxStatementLength() throws RemoteException,SQLException{
		return metaData.getMaxStatementLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxStatements()
	 */
	@Override
	public int getMaxStatements() throws RemoteException,SQLException{
		// This counts statements that may be open at the same time. Zero again means no limit or
		// an unknown one.
		return metaData.getMaxStatements();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxTableNameLength()
	 */
	@Override
	public int getMaxTableNameLength() throws RemoteException,SQLException{
		return metaData.getMaxTableNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxTablesInSelect()
	 */
	@Override
	public int getMaxTablesInSelect() throws RemoteException,SQLException{
		return metaData.getMaxTablesInSelect();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getMaxUserNameLength()
	 */
	@Override
	public int getMaxUserNameLength() throws RemoteException,SQLException{
		return metaData.getMaxUserNameLength();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDefaultTransactionIsolation()
	 */
	@Override
	public int getDefaultTransactionIsolation() throws RemoteException,SQLException{
		// The value is one of the Connection.TRANSACTION_ constants, for example
		// TRANSACTION_READ_COMMITTED, which is 2. The int is forwarded as is, so the client
		// compares it against those same constants.
		return metaData.getDefaultTransactionIsolation();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsTransactions()
	 */
	@Override
	public boolean supportsTransactions() throws RemoteException,SQLException{
		return metaData.supportsTransactions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsTransactionIsolationLevel(int)
	 */
	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws RemoteException,SQLException{
		// level should be a Connection.TRANSACTION_ constant. It goes straight to the driver, so
		// an out-of-range value gets whatever answer or exception the driver gives.
		return metaData.supportsTransactionIsolationLevel(level);
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsDataDefinitionAndDataManipulationTransactions()
	 */
	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws RemoteException,SQLException{
		// The DDL-and-transaction answers that follow are independent calls. A client needs them
		// together to learn whether mixing CREATE or ALTER with data changes in one transaction is
		// allowed, forces a commit, or is ignored.
		return metaData.supportsDataDefinitionAndDataManipulationTransactions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsDataManipulationTransactionsOnly()
	 */
	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws RemoteException,SQLException{
		return metaData.supportsDataManipulationTransactionsOnly();
	}
	/**
	 * @see java.sql.DatabaseMetaData#dataDefinitionCausesTransactionCommit()
	 */
	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws RemoteException,SQLException{
		return metaData.dataDefinitionCausesTransactionCommit();
	}
	/**
	 * @see java.sql.DatabaseMetaData#dataDefinitionIgnoredInTransactions()
	 */
	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws RemoteException,SQLException{
		return metaData.dataDefinitionIgnoredInTransactions();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getProcedures(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getProcedures(String catalog,String schemaPattern,String procedureNamePattern) throws RemoteException,SQLException{
		// Each call wraps the driver's ResultSet in a fresh RMIResultSetServer, so two calls give
		// two wrappers over two cursors. If the driver throws SQLException, no wrapper is built
		// and the exception goes to the client. Patterns use % and _ as wildcards, and a null
		// catalog or schema pattern leaves that criterion out.
		return new RMIResultSetServer(metaData.getProcedures(catalog,schemaPattern,procedureNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getProcedureColumns(java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getProcedureColumns(String catalog,String schemaPattern,String procedureNamePattern,String columnNamePattern) throws RemoteException,SQLException{
		// The wrapper is given rows in whatever order the driver produced them. Nothing is sorted
		// or filtered in this class.
		return new RMIResultSetServer(metaData.getProcedureColumns(catalog,schemaPattern,procedureNamePattern,columnNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getTables(java.lang.String,java.lang.String,java.lang.String,java.lang.String[])
	 */
	@Override
	public RemoteResultSet getTables(String catalog,String schemaPattern,String tableNamePattern,String[] types) throws RemoteException,SQLException{
		// types holds table type names taken from getTableTypes, and it arrives as a deserialized
		// copy of the client's array. A null array asks the driver for every type.
		return new RMIResultSetServer(metaData.getTables(catalog,schemaPattern,tableNamePattern,types));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSchemas()
	 */
	@Override
	public RemoteResultSet getSchemas() throws RemoteException,SQLException{
		// The no-argument form lists every schema. The two-argument getSchemas further down
		// narrows the list by catalog and pattern, and each form returns a new wrapper.
		return new RMIResultSetServer(metaData.getSchemas());
	}
	/**
	 * @see java.sql.DatabaseMetaData#getCatalogs()
	 */
	@Override
	public RemoteResultSet getCatalogs() throws RemoteException,SQLException{
		// The catalog names listed here are the values to pass as the catalog argument of the
		// search methods.
		return new RMIResultSetServer(metaData.getCatalogs());
	}
	/**
	 * @see java.sql.DatabaseMetaData#getTableTypes()
	 */
	@Override
	public RemoteResultSet getTableTypes() throws RemoteException,SQLException{
		// Its rows give the names that the types array of getTables accepts.
		return new RMIResultSetServer(metaData.getTableTypes());
	}
	/**
	 * @see java.sql.DatabaseMetaData#getColumns(java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getColumns(String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern) throws RemoteException,SQLException{
		// With % for both the table and column patterns, this matches every column that the
		// catalog and schema filters allow, so the result can be large.
		return new RMIResultSetServer(metaData.getColumns(catalog,schemaPattern,tableNamePattern,columnNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getColumnPrivileges(java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getColumnPrivileges(String catalog,String schema,String table,String columnNamePattern) throws RemoteException,SQLException{
		// Here schema and table are exact names, not patterns; only columnNamePattern takes
		// wildcards.
		return new RMIResultSetServer(metaData.getColumnPrivileges(catalog,schema,table,columnNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getTablePrivileges(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getTablePrivileges(String catalog,String schemaPattern,String tableNamePattern) throws RemoteException,SQLException{
		// Unlike getColumnPrivileges, both the schema and the table arguments here are patterns.
		return new RMIResultSetServer(metaData.getTablePrivileges(catalog,schemaPattern,tableNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getBestRowIdentifier(java.lang.String,java.lang.String,java.lang.String,int,boolean)
	 */
	@Override
	public RemoteResultSet getBestRowIdentifier(String catalog,String schema,String table,int scope,boolean nullable) throws RemoteException,SQLException{
		// scope is one of DatabaseMetaData.bestRowTemporary, bestRowTransaction or bestRowSession.
		// nullable says whether columns that allow NULL may be included. Both go to the driver
		// unchanged.
		return new RMIResultSetServer(metaData.getBestRowIdentifier(catalog,schema,table,scope,nullable));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getVersionColumns(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getVersionColumns(String catalog,String schema,String table) throws RemoteException,SQLException{
		// schema and table are exact names. The rows list columns the database updates by itself
		// whenever any value in a row changes.
		return new RMIResultSetServer(metaData.getVersionColumns(catalog,schema,table));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getPrimaryKeys(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getPrimaryKeys(String catalog,String schema,String table) throws RemoteException,SQLException{
		return new RMIResultSetServer(metaData.getPrimaryKeys(catalog,schema,table));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getImportedKeys(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getImportedKeys(String catalog,String schema,String table) throws RemoteException,SQLException{
		// Imported keys are the foreign keys held by this table. getExportedKeys below answers the
		// reverse direction: keys in other tables that point at this one.
		return new RMIResultSetServer(metaData.getImportedKeys(catalog,schema,table));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getExportedKeys(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getExportedKeys(String catalog,String schema,String table) throws RemoteException,SQLException{
		return new RMIResultSetServer(metaData.getExportedKeys(catalog,schema,table));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getCrossReference(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getCrossReference(String parentCatalog,String parentSchema,String parentTable,String foreignCatalog,String foreignSchema,String foreignTable) throws RemoteException,SQLException{
		// The parent arguments name the table whose primary or unique key is referenced, and the
		// foreign arguments name the table holding the foreign key. Swapping the two sets asks
		// about the opposite relation.
		return new RMIResultSetServer(metaData.getCrossReference(parentCatalog,parentSchema,parentTable,foreignCatalog,foreignSchema,foreignTable));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getTypeInfo()
	 */
	@Override
	public RemoteResultSet getTypeInfo() throws RemoteException,SQLException{
		// Each row describes one data type the database supports. A client maps these rows to
		// java.sql.Types codes through their DATA_TYPE column.
		return new RMIResultSetServer(metaData.getTypeInfo());
	}
	/**
	 * @see java.sql.DatabaseMetaData#getIndexInfo(java.lang.String,java.lang.String,java.lang.String,boolean,boolean)
	 */
	@Override
	public RemoteResultSet getIndexInfo(String catalog,String schema,String table,boolean unique,boolean approximate) throws RemoteException,SQLException{
		// unique=true limits the rows to unique indexes. approximate=true lets the driver return
		// cached or estimated statistics instead of exact ones.
		return new RMIResultSetServer(metaData.getIndexInfo(catalog,schema,table,unique,approximate));
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsBatchUpdates()
	 */
	@Override
	public boolean supportsBatchUpdates() throws RemoteException,SQLException{
		return metaData.supportsBatchUpdates();
	}
	/**
	 * @see java.sql.DatabaseMetaData#insertsAreDetected(int)
	 */
	@Override
	public boolean insertsAreDetected(int type) throws RemoteException,SQLException{
		// type is a ResultSet.TYPE_ constant such as TYPE_SCROLL_SENSITIVE. This check and the
		// detection and visibility checks that follow all take the same kind of argument and
		// forward it unchanged.
		return metaData.insertsAreDetected(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#deletesAreDetected(int)
	 */
	@Override
	public boolean deletesAreDetected(int type) throws RemoteException,SQLException{
		return metaData.deletesAreDetected(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#updatesAreDetected(int)
	 */
	@Override
	public boolean updatesAreDetected(int type) throws RemoteException,SQLException{
		return metaData.updatesAreDetected(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#othersInsertsAreVisible(int)
	 */
	@Override
	public boolean othersInsertsAreVisible(int type) throws RemoteException,SQLException{
		// The others checks ask about changes made by other transactions. The own checks further
		// down ask about changes made through the same result set.
		return metaData.othersInsertsAreVisible(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#othersDeletesAreVisible(int)
	 */
	@Override
	public boolean othersDeletesAreVisible(int type) throws RemoteException,SQLException{
		return metaData.othersDeletesAreVisible(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#othersUpdatesAreVisible(int)
	 */
	@Override
	public boolean othersUpdatesAreVisible(int type) throws RemoteException,SQLException{
		return metaData.othersUpdatesAreVisible(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#ownInsertsAreVisible(int)
	 */
	@Override
	public boolean ownInsertsAreVisible(int type) throws RemoteException,SQLException{
		return metaData.ownInsertsAreVisible(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#ownDeletesAreVisible(int)
	 */
	@Override
	public boolean ownDeletesAreVisible(int type) throws RemoteException,SQLException{
		return metaData.ownDeletesAreVisible(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#ownUpdatesAreVisible(int)
	 */
	@Override
	public boolean ownUpdatesAreVisible(int type) throws RemoteException,SQLException{
		return metaData.ownUpdatesAreVisible(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsResultSetConcurrency(int,int)
	 */
	@Override
	public boolean supportsResultSetConcurrency(int type,int concurrency) throws RemoteException,SQLException{
		// type is a ResultSet.TYPE_ constant and concurrency a ResultSet.CONCUR_ constant. For
		// example, TYPE_FORWARD_ONLY with CONCUR_READ_ONLY asks about the plainest kind of result
		// set.
		return metaData.supportsResultSetConcurrency(type,concurrency);
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsResultSetType(int)
	 */
	@Override
	public boolean supportsResultSetType(int type) throws RemoteException,SQLException{
		return metaData.supportsResultSetType(type);
	}
	/**
	 * @see java.sql.DatabaseMetaData#getUDTs(java.lang.String,java.lang.String,java.lang.String,int[])
	 */
	@Override
	public RemoteResultSet getUDTs(String catalog,String schemaPattern,String typeNamePattern,int[] types) throws RemoteException,SQLException{
		// types holds java.sql.Types codes such as Types.STRUCT or Types.DISTINCT to restrict
		// which user-defined types come back; a null array means no restriction.
		return new RMIResultSetServer(metaData.getUDTs(catalog,schemaPattern,typeNamePattern,types));
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsSavepoints()
	 */
	@Override
	public boolean supportsSavepoints() throws RemoteException,SQLException{
		return metaData.supportsSavepoints();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsNamedParameters()
	 */
	@Override
	public boolean supportsNamedParameters() throws RemoteException,SQLException{
		return metaData.supportsNamedParameters();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsMultipleOpenResults()
	 */
	@Override
	public boolean supportsMultipleOpenResults() throws RemoteException,SQLException{
		return metaData.supportsMultipleOpenResults();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsGetGeneratedKeys()
	 */
	@Override
	public boolean supportsGetGeneratedKeys() throws RemoteException,SQLException{
		return metaData.supportsGetGeneratedKeys();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSuperTypes(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getSuperTypes(String catalog,String schemaPattern,String typeNamePattern) throws RemoteException,SQLException{
		// Super-type and super-table lookups return only the direct parent level of the hierarchy,
		// as the driver reports it, wrapped like the other result sets.
		return new RMIResultSetServer(metaData.getSuperTypes(catalog,schemaPattern,typeNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSuperTables(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getSuperTables(String catalog,String schemaPattern,String tableNamePattern) throws RemoteException,SQLException{
		return new RMIResultSetServer(metaData.getSuperTables(catalog,schemaPattern,tableNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getAttributes(java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getAttributes(String catalog,String schemaPattern,String typeNamePattern,String attributeNamePattern) throws RemoteException,SQLException{
		return new RMIResultSetServer(metaData.getAttributes(catalog,schemaPattern,typeNamePattern,attributeNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsResultSetHoldability(int)
	 */
	@Override
	public boolean supportsResultSetHoldability(int holdability) throws RemoteException,SQLException{
		// holdability is ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT.
		// getResultSetHoldability returns one of the same two constants as the default.
		return metaData.supportsResultSetHoldability(holdability);
	}
	/**
	 * @see java.sql.DatabaseMetaData#getResultSetHoldability()
	 */
	@Override
	public int getResultSetHoldability() throws RemoteException,SQLException{
		return metaData.getResultSetHoldability();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDatabaseMajorVersion()
	 */
	@Override
	public int getDatabaseMajorVersion() throws RemoteException,SQLException{
		// Used with getDatabaseMinorVersion, this lets a client compare versions numerically. For
		// example, major 10 and minor 4 meet a required 10.2: the majors tie, so the minors
		// decide, and 4 is at least 2.
		return metaData.getDatabaseMajorVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getDatabaseMinorVersion()
	 */
	@Override
	public int getDatabaseMinorVersion() throws RemoteException,SQLException{
		return metaData.getDatabaseMinorVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getJDBCMajorVersion()
	 */
	@Override
	public int getJDBCMajorVersion() throws RemoteException,SQLException{
		// This is the JDBC version the server's driver implements, which may differ from the JDBC
		// classes available on the client side.
		return metaData.getJDBCMajorVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getJDBCMinorVersion()
	 */
	@Override
	public int getJDBCMinorVersion() throws RemoteException,SQLException{
		return metaData.getJDBCMinorVersion();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSQLStateType()
	 */
	@Override
	public int getSQLStateType() throws RemoteException,SQLException{
		// The result is DatabaseMetaData.sqlStateXOpen or sqlStateSQL. It tells the client how to
		// read the SQLState codes of exceptions that the other methods pass through.
		return metaData.getSQLStateType();
	}
	/**
	 * @see java.sql.DatabaseMetaData#locatorsUpdateCopy()
	 */
	@Override
	public boolean locatorsUpdateCopy() throws RemoteException,SQLException{
		// true means changes made through a LOB locator go to a copy; false means they change the
		// stored LOB directly.
		return metaData.locatorsUpdateCopy();
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsStatementPooling()
	 */
	@Override
	public boolean supportsStatementPooling() throws RemoteException,SQLException{
		return metaData.supportsStatementPooling();
	}
	
	/**
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public Object unwrap(Class iface) throws RemoteException,SQLException{
		// Because iface is a raw Class, the result is typed as Object. Whatever the driver returns
		// must be marshalled by RMI, so the client only receives it if it is serializable or
		// remote. If the metadata cannot be unwrapped to iface, the driver throws SQLException.
		return metaData.unwrap(iface);
	}
	/**
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor(Class iface) throws RemoteException,SQLException{
		// A client can ask this before calling unwrap. The Class argument is resolved in the
		// server JVM when the call is unmarshalled, and the test runs against the driver's class
		// hierarchy there.
		return metaData.isWrapperFor(iface);
	}
	/**
	 * @see java.sql.DatabaseMetaData#getRowIdLifetime()
	 */
	@Override
	public RowIdLifetime getRowIdLifetime() throws RemoteException,SQLException{
		// RowIdLifetime is an enum, so it crosses RMI as a serializable constant that the client
		// can compare with values such as ROWID_UNSUPPORTED.
		return metaData.getRowIdLifetime();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getSchemas(java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getSchemas(String catalog,String schemaPattern) throws RemoteException,SQLException{
		// A null catalog or schema pattern leaves that filter out; the no-argument getSchemas
		// never filters at all.
		return new RMIResultSetServer(metaData.getSchemas(catalog,schemaPattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#supportsStoredFunctionsUsingCallSyntax()
	 */
	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws RemoteException,SQLException{
		// Tells the client whether stored functions may be called through the JDBC escape call
		// syntax.
		return metaData.supportsStoredFunctionsUsingCallSyntax();
	}
	/**
	 * @see java.sql.DatabaseMetaData#autoCommitFailureClosesAllResultSets()
	 */
	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws RemoteException,SQLException{
		// true means an SQLException raised while autocommit is on closes every open result set,
		// including the ones beneath wrappers this class has already handed out.
		return metaData.autoCommitFailureClosesAllResultSets();
	}
	/**
	 * @see java.sql.DatabaseMetaData#getClientInfoProperties()
	 */
	@Override
	public RemoteResultSet getClientInfoProperties() throws RemoteException,SQLException{
		// These are client info properties of the server-side connection, which are set through
		// that Connection and not through this class.
		return new RMIResultSetServer(metaData.getClientInfoProperties());
	}
	/**
	 * @see java.sql.DatabaseMetaData#getFunctions(java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getFunctions(String catalog,String schemaPattern,String functionNamePattern) throws RemoteException,SQLException{
		// As with getProcedures, each call builds a fresh wrapper, and functionNamePattern uses
		// the same % and _ wildcards.
		return new RMIResultSetServer(metaData.getFunctions(catalog,schemaPattern,functionNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getFunctionColumns(java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getFunctionColumns(String catalog,String schemaPattern,String functionNamePattern,String columnNamePattern) throws RemoteException,SQLException{
		// The rows describe the parameters and return columns of the matching functions, wrapped
		// in a new result-set server on each call.
		return new RMIResultSetServer(metaData.getFunctionColumns(catalog,schemaPattern,functionNamePattern,columnNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#getPseudoColumns(java.lang.String,java.lang.String,java.lang.String,java.lang.String)
	 */
	@Override
	public RemoteResultSet getPseudoColumns(String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern) throws RemoteException,SQLException{
		// Pseudo columns are hidden columns that do not appear in getColumns results; the same
		// pattern rules apply to them here.
		return new RMIResultSetServer(metaData.getPseudoColumns(catalog,schemaPattern,tableNamePattern,columnNamePattern));
	}
	/**
	 * @see java.sql.DatabaseMetaData#generatedKeyAlwaysReturned()
	 */
	@Override
	public boolean generatedKeyAlwaysReturned() throws RemoteException,SQLException{
		// true means generated keys come back whenever the named key columns are valid and the
		// statement succeeds.
		return metaData.generatedKeyAlwaysReturned();
	}

}
