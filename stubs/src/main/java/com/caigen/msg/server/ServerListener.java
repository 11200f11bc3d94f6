/*
 * Stand-in for HXTT's admin tool support (renamed com.caigen / com.valsalia, not to be had), written from its caller
 * com.valsalia.sql.admin.Admin: called members only.
 */
package com.caigen.msg.server;

/**
 * Told when the server manager's configs or their servers change.
 */
public interface ServerListener {

    void serverChanged();
}
