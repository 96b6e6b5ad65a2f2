package com.renritor.db.mongodb.exec;

import com.renritor.db.mongodb.model.MGDataSource;
import com.mongodb.client.ClientSession;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Session in a Mongo execution context. Statements run in auto-commit mode, so no client session is
 * held and there is nothing to close.
 */
public class MGSession implements DBCSession {

    private final MGExecutionContext executionContext;
    private final DBRProgressMonitor monitor;

    public MGSession(MGExecutionContext executionContext, DBRProgressMonitor monitor) {
        this.executionContext = executionContext;
        this.monitor = monitor;
    }

    @Override
    public MGExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public MGDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    /**
     * The client session that operations join; null in auto-commit mode.
     */
    public ClientSession getClientSession() {
        return null;
    }

    @Override
    public void close() {
    }
}
