/*
 * Stand-in for the host platform's object with size statistics.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPObjectStatistics {
    boolean hasStatistics();

    long getStatObjectSize();

    void readStatistics(DBRProgressMonitor monitor) throws DBException;
}
