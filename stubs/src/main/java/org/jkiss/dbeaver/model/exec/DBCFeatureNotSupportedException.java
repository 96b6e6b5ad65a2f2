/*
 * Stand-in for the host platform's exception for an unsupported operation.
 */
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {

    public DBCFeatureNotSupportedException(String message) {
        super(message);
    }
}
