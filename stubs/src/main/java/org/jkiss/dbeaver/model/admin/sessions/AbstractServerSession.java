/*
 * Stand-in for the host platform's base of a server session shown in the session manager.
 */
package org.jkiss.dbeaver.model.admin.sessions;

public abstract class AbstractServerSession {
    public abstract String getActiveQuery();

    public abstract String getSessionId();
}
