/*
 * Stand-in for the host platform's table.
 */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;

import java.util.Collection;
import java.util.List;

public interface DBSTable extends DBSEntity, DBPQualifiedObject {
    boolean isView();

    Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException;

    List<? extends DBSTrigger> getTriggers(DBRProgressMonitor monitor) throws DBException;
}
