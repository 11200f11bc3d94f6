/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.global;

import java.sql.SQLException;

/**
 * SQLExceptions with HXTT's numeric error codes.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static SQLException createException(String message, int code) {
        return new SQLException(message, getSQLState(code), code);
    }

    /** The SQLSTATE of a code: the SQL class "HY" (general error) and the code's last three hex digits. */
    public static String getSQLState(int code) {
        return String.format("HY%03X", code & 0xFFF);
    }
}
