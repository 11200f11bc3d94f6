/*
 * Abstract Hibernate dialect that sets default fetch depth and batch size on construction and
 * fixes capability answers and SQL fragments for schema generation; every method here except
 * supportsCascadeDelete is final.
 */
package com.valsalia.support.hibernate;

import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SimpleDatabaseVersion;

public abstract class HxttDialect extends Dialect {

    protected HxttDialect() {
        // The major version comes from a string hash and the minor is 0, so the reported version
        // is a constant.
        super(new SimpleDatabaseVersion("BBZ".hashCode(), 0));
        getDefaultProperties().setProperty(Environment.MAX_FETCH_DEPTH, "2");
        getDefaultProperties().setProperty(Environment.STATEMENT_BATCH_SIZE, "15");

    }


    public final boolean supportsOuterJoinForUpdate() {
        return false;
    }

    public final boolean supportsCurrentTimestampSelection() {
        return true;
    }

    public final boolean isCurrentTimestampSelectStringCallable() {
        return false;
    }

    public final String getCurrentTimestampSelectString() {
        return "select now()";
    }


    public final boolean supportsUnionAll() {
        return true;
    }


    /**
     * Booleans render as the literals true and false rather than 1 and 0.
     */
    public final String toBooleanValueString(boolean bool) {
        return bool ? "true" : "false";
    }


    public final boolean dropConstraints() {
        return false;
    }


    public final boolean qualifyIndexName() {
        return false;
    }

    public final String getAddColumnString() {
        return "add column";
    }

    public final String getDropForeignKeyString() {
        // Callers asking for the drop-foreign-key fragment get an exception instead of SQL.
        throw new UnsupportedOperationException("No drop foreign key foreign supported by Hxtt Dialect");
    }


    /**
     * The constraint name is ignored, so the clause never names the constraint.
     */
    public final String getAddPrimaryKeyConstraintString(String constraintName) {
        return " primary key ";
    }

    public final String getNullColumnString() {
        return " null";
    }

    public final boolean supportsIfExistsBeforeTableName() {
        return true;
    }

    public final boolean supportsColumnCheck() {
        return false;
    }


    public final boolean supportsTableCheck() {
        return false;
    }


    /**
     * Not final, so a subclass may report cascade delete support.
     */
    public boolean supportsCascadeDelete() {
        return false;
    }

    public final boolean useInputStreamToInsertBlob() {
        return false;
    }

    public final boolean supportsCircularCascadeDeleteConstraints() {
        return false;
    }

}
