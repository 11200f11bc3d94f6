/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.sql.common;

import java.sql.ResultSet;

/**
 * A ResultSet of an HXTT engine, which names its source.
 */
public interface SourcedResultSet extends ResultSet {

    String getSourceId();
}
