/*
 * Holds a Mongo data source and its client. Each openSession call returns a new MGSession bound to
 * this context and the given monitor.
 */
package com.renritor.db.mongodb.exec;

import com.renritor.db.mongodb.model.MGDataSource;
import com.mongodb.client.MongoClient;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Execution context of a Mongo data source: it gives its sessions the data source's client.
 */
public class MGExecutionContext implements DBCExecutionContext {

    private final MGDataSource dataSource;
    /**
     * The client that sessions of this context reach through getClient.
     */
    private final MongoClient client;

    public MGExecutionContext(MGDataSource dataSource, MongoClient client) {
        this.dataSource = dataSource;
        this.client = client;
    }

    public MGDataSource getDataSource() {
        return dataSource;
    }

    public MongoClient getClient() {
        return client;
    }

    @Override
    public MGSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        return new MGSession(this, monitor);
    }
}
