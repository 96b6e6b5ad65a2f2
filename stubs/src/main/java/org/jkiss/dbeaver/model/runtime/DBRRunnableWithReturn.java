/*
 * Stand-in for the host platform's task that returns a value.
 */
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRRunnableWithReturn<T> {

    T runTask(DBRProgressMonitor monitor) throws DBException;
}
