/*
 * Stand-in for the host platform's exception raised by a database server.
 */
package org.jkiss.dbeaver;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBDatabaseException extends DBException {

    public DBDatabaseException(Throwable cause, DBPDataSource dataSource) {
        super(cause.getMessage(), cause);
    }
}
