/*
 * Stand-in for the host platform's data source instance: only the members this project calls.
 */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSInstance {

    DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta);
}
