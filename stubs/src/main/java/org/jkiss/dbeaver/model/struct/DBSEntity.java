/*
 * Stand-in for the host platform's entity (table): its columns and constraints.
 */
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {

    List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;

    default DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    /** The attribute of that name; null when there is none. */
    default DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        for (DBSEntityAttribute attribute : getAttributes(monitor)) {
            if (attribute.getName().equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }

    /** The primary key and the foreign keys. */
    List<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) throws DBException;
}
