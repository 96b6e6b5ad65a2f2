/*
 * Stand-in for the host platform's stream data source: the data source an importer reads into, being
 * its own default instance and execution context; its sessions hold nothing to close.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public class StreamTransferDataSource implements DBPDataSource, DBSInstance, DBCExecutionContext {

    /** A stream belongs to no connection. */
    @Override
    public DBPDataSourceContainer getContainer() {
        return null;
    }

    @Override
    public DBSInstance getDefaultInstance() {
        return this;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return this;
    }

    @Override
    public DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        return () -> {
        };
    }
}
