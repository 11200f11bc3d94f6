/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.sql.remote;

import java.sql.Connection;

/**
 * A connection over HXTT's socket transport (not rebuilt, see SocketBase): never made.
 */
public abstract class RemoteSocketConnection implements Connection {

    public abstract void initialize();
}
