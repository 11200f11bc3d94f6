package com.valsalia.support.hibernate;

import java.sql.Types;

public class HxttPdfDialect extends HxttDialect
{
	/**
	 * The parent constructor runs first, so these mappings override its entries for the same
	 * codes; for example NUMERIC with precision 10 and scale 2 renders numeric(10,2).
	 */
	public  HxttPdfDialect() {
		registerColumnType(Types.BIT, "boolean");
		registerColumnType(Types.CHAR, "varchar($l)");
		registerColumnType(Types.VARCHAR, "varchar($l)");
		registerColumnType(Types.LONGVARCHAR, "longvarchar");
		registerColumnType(Types.NUMERIC, "numeric($p,$s)");
		registerColumnType(Types.DECIMAL, "decimal($p,$s)");
		registerColumnType(Types.BIGINT, "bigint");
		registerColumnType(Types.TINYINT, "numeric(3,0)");
		// Five digits cover the SMALLINT range -32768 to 32767.
		registerColumnType(Types.SMALLINT, "numeric(5,0)");
		registerColumnType(Types.INTEGER, "integer");
		registerColumnType(Types.BOOLEAN, "boolean");
		registerColumnType(Types.FLOAT, "float");
		registerColumnType(Types.DOUBLE, "double");
		registerColumnType(Types.BINARY, "binary");
		registerColumnType(Types.VARBINARY, "varbinary");
		registerColumnType(Types.LONGVARBINARY, "longvarbinary");
		registerColumnType(Types.DATE, "date");
		registerColumnType(Types.TIME, "time");
		registerColumnType(Types.TIMESTAMP, "timestamp");
		registerColumnType(Types.BLOB, "blob");
		registerColumnType(Types.CLOB, "clob");
		registerColumnType(Types.JAVA_OBJECT, "java_object");
	}

	public boolean hasAlterTable()
	{
		return false;
	}

	public boolean supportsIdentityColumns() {
		return false;
	}
	
	public boolean hasDataTypeInIdentityColumn() {
		return false;
	}
	
}
