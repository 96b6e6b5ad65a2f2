/*
 * Stand-in for the host platform's AI database context: the execution context of the database the
 * AI works on.
 */
package org.jkiss.dbeaver.model.ai.engine;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public class AIDatabaseContext {

    private final DBCExecutionContext executionContext;

    public AIDatabaseContext(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }
}
