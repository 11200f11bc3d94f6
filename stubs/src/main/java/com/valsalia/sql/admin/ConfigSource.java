/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.valsalia.sql.admin;

import java.nio.file.Path;

/**
 * Where the URL configs are kept when no config file is named: the {@code hxtt.config} system property, else
 * {@code hxtt-server.properties}, as for HxttService.
 */
class ConfigSource {

    Path getDefaultFile() {
        return Path.of(System.getProperty("hxtt.config", "hxtt-server.properties"));
    }
}
