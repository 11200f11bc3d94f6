/*
 * Provides a static check that rejects null, blank or "-1" UID strings.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.util;

public final class CommonUtil {

    private CommonUtil() {

    }

    public static boolean isBadUid(String uid) {
        // The "-1" match uses the untrimmed value, so " -1" is not flagged.
        return (uid == null || uid.trim().isEmpty() || "-1".equals(uid));
    }
}
