/*
 * Stand-in for the host platform's execution context: only the members this project calls.
 */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    DBPDataSource getDataSource();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);
}
