/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.global;

import java.sql.SQLException;

public final class SqlExceptionFactory {

    private SqlExceptionFactory() {
    }

    public static SQLException create(String message, int code) {
        return ErrorFactory.createException(message, code);
    }
}
