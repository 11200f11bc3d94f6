/*
 * Stand-in for JDICOM (com.archimed.*, not served anywhere): the members the plugins call, doing the work through
 * PixelMed (Debian libpixelmed-java).
 */
package com.archimed.log;

/**
 * JDICOM's log level, 1 (trace) to 5 (error). The PixelMed work behind these stand-ins logs through slf4j, whose
 * own configuration sets its level, so the level is only kept here.
 */
public final class DefaultJdtLogger {

    private static volatile int level = 3;

    private DefaultJdtLogger() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }
}
