/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.global;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public final class DateParser {

    private DateParser() {
    }

    /** A date written yyyy-mm-dd, with an optional hh:mm:ss[.f]; the second argument is unused by the callers. */
    public static Date parse(Object value, Object unused) throws SQLException {
        String text = String.valueOf(value).trim();
        try {
            return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text);
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.createException("Not a date: " + text, 0x22007);
        }
    }
}
