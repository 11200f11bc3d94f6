/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.caigen.msg;

/**
 * A user's logon to the socket transport (which is not available).
 */
public class UserLogon {
}
