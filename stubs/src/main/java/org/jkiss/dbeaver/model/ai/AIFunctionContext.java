/*
 * Stand-in for the host platform's AI function context: the database the conversation is about
 * (none when it is about no database) and the monitor of the call.
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.model.ai.engine.AIDatabaseContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AIFunctionContext {

    private final AIDatabaseContext context;
    private final DBRProgressMonitor monitor;

    public AIFunctionContext(AIDatabaseContext context, DBRProgressMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    public AIDatabaseContext getContext() {
        return context;
    }

    public DBRProgressMonitor getMonitor() {
        return monitor;
    }
}
