/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.global;

import java.sql.SQLException;

public final class ExceptionFactory {

    private ExceptionFactory() {
    }

    public static SQLException wrap(String message, Exception cause, int code) {
        return new SQLException(message, getSqlState(code), code, cause);
    }

    public static SQLException create(String message, int code) {
        return ErrorFactory.createException(message, code);
    }

    public static String getSqlState(int code) {
        return ErrorFactory.getSQLState(code);
    }
}
