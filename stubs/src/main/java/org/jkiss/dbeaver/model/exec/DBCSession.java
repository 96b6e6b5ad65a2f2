/*
 * Stand-in for the host platform's session: only the members this project calls.
 */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public interface DBCSession extends AutoCloseable {

    /** The context the session runs in; null for a session that belongs to none. */
    default DBCExecutionContext getExecutionContext() {
        return null;
    }

    default DBPDataSource getDataSource() {
        return null;
    }

    default DBRProgressMonitor getProgressMonitor() {
        return new VoidProgressMonitor();
    }

    @Override
    void close();
}
