/*
 * Reports a protocol failure as a SQLException, so JDBC callers can catch it like any database
 * error.
 */
package com.renritor.jdbc.upd.protocol;

import java.sql.SQLException;

/**
 * UPD error
 */
public class UPDException extends SQLException {

    public UPDException(String message) {
        super(message);
    }

    public UPDException(String message, Throwable cause) {
        super(message, cause);
    }
}
