/*
 * Abstract JDBC Driver base that reports its subclasses as not JDBC compliant and gives them all
 * one shared logger named after this package.
 */
package com.renritor.jdbc.upd.driver;

import java.sql.Driver;
import java.util.logging.Logger;

/**
 * Base of the proxy JDBC drivers
 */
public abstract class BaseProxyDriver implements Driver {

    protected static final Logger parentLogger = Logger.getLogger(BaseProxyDriver.class.getPackageName());

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return parentLogger;
    }
}
