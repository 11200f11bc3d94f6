package com.valsalia.support.hibernate;

import java.sql.Types;

public class HxttExcelDialect extends HxttDialect
{
	/**
	 * Runs after the parent constructor, so each registration here replaces any name the parent
	 * gave the same code; $l, $p and $s become length, precision and scale.
	 */
	public HxttExcelDialect() {
		registerColumnType( Types.BIT, "boolean");
		registerColumnType(Types.CHAR, "varchar($l)");
		registerColumnType(Types.VARCHAR, "varchar($l)");
		registerColumnType(Types.LONGVARCHAR, "longvarchar");
		registerColumnType(Types.NUMERIC, "numeric($p,$s)");
		registerColumnType( Types.BOOLEAN, "boolean");
		registerColumnType(Types.BIGINT, "bigint");
		// Three digits hold the TINYINT range -128 to 127.
		registerColumnType(Types.TINYINT, "numeric(3,0)");
		registerColumnType(Types.SMALLINT, "numeric(5,0)");
		registerColumnType(Types.INTEGER, "integer");
		registerColumnType(Types.REAL, "real");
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
		registerColumnType(Types.JAVA_OBJECT, "longvarchar");
	}

	public boolean supportsIdentityColumns() {
		return false;
	}

	public boolean hasDataTypeInIdentityColumn() {
		return false;
	}
}
