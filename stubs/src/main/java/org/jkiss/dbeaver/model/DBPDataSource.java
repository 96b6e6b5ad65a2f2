/*
 * Stand-in for the host platform's data source: only the members this project calls.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public interface DBPDataSource {

    DBSInstance getDefaultInstance();

    DBPDataSourceContainer getContainer();

    default SQLDialect getSQLDialect() {
        return SQLDialect.BASIC;
    }

    /** Releases the connection when the host disconnects. */
    default void shutdown(DBRProgressMonitor monitor) {
    }
}
