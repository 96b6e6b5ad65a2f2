/*
 * Stand-in for the host platform's table index.
 */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;

import java.util.List;

/**
 * Unlike the host platform's index, this stub is not a DBSEntityConstraint, so an index here fails
 * a DBSEntityConstraint check.
 */
public interface DBSTableIndex extends DBSObject, DBPQualifiedObject {
    DBSTable getContainer();

    DBSTable getTable();

    boolean isUnique();

    boolean isPrimary();

    DBSIndexType getIndexType();

    List<? extends DBSTableIndexColumn> getAttributeReferences(DBRProgressMonitor monitor);

    @Override
    DBSEntity getParentObject();

    DBSEntityConstraintType getConstraintType();
}
