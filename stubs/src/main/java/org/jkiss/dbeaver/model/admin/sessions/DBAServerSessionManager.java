/*
 * Stand-in for the host platform's server session manager.
 */
package org.jkiss.dbeaver.model.admin.sessions;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCSession;

import java.util.Collection;
import java.util.Map;

public interface DBAServerSessionManager<SESSION extends AbstractServerSession> {
    DBPDataSource getDataSource();

    Collection<SESSION> getSessions(DBCSession session, Map<String, Object> options) throws DBException;

    void alterSession(DBCSession session, String sessionId, Map<String, Object> options) throws DBException;

    Map<String, Object> getTerminateOptions();
}
