/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.msg;

/**
 * A {@code jdbc:<subprotocol>://host:port/database} URL taken apart; driverIndex is the subprotocol's row in
 * DriverRegistry.drivers.
 */
public class ParsedUrl {
    public int driverIndex;
    public String host;
    public String port;
    public String database;
}
