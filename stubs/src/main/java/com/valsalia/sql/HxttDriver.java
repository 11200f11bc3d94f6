/*
 * Stand-in for HXTT's vendor support classes (renamed com.caigen / com.valsalia, not to be had), written from their
 * callers in com/valsalia: called members only.
 */
package com.valsalia.sql;

import com.caigen.global.ErrorFactory;
import com.caigen.msg.server.MessageServer;
import com.valsalia.global.DriverRegistry;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of HXTT's JDBC drivers: the driver type is its row in DriverRegistry.drivers.
 */
public abstract class HxttDriver implements Driver {

    protected int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    public static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HXTT's embedded engines report their transactions to the server manager; the drivers here have none to report.
     */
    public static void setTransactionWatcher(MessageServer server) {
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:" + DriverRegistry.drivers[driverType][0] + ":");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("HXTT driver does not use java.util.logging.", ErrorFactory.getSQLState(40960));
    }
}
