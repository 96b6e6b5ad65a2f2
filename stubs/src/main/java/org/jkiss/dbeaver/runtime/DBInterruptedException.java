/*
 * Stand-in for the host platform's exception for an operation that was cancelled or interrupted.
 */
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.DBException;

public class DBInterruptedException extends DBException {

    public DBInterruptedException(String message) {
        super(message);
    }
}
