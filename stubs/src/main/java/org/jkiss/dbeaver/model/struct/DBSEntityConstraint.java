/*
 * Stand-in for the host platform's table constraint: its type and columns.
 */
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntityConstraint extends DBSObject {

    DBSEntityConstraintType getConstraintType();

    List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;
}
