/*
 * Stand-in for the host platform's local statement: the statement a producer names for rows that it
 * makes itself. The stand-in keeps nothing of it.
 */
package org.jkiss.dbeaver.model.impl.local;

import org.jkiss.dbeaver.model.exec.DBCSession;

public class LocalStatement {

    public LocalStatement(DBCSession session, String query) {
    }
}
