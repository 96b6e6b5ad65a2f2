/*
 * Gives each table mapping one constraint mapping per primary key and foreign key of its source
 * table, in the order the source entity lists its constraints. Constraints of any other type are
 * left out, and a source that is not an entity yields an empty list. Each
 * DatabaseMappingConstraint picks its own existing target and starting mapping type when it is
 * built.
 */
package com.renritor.data.transfer.database;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingObject;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingObjectProvider;

/**
 * Supplies the database consumer's extra mapping objects (declared in plugin.xml): a constraint
 * mapping for the primary key and each foreign key of the source table.
 */
public class DatabaseMappingConstraintProvider implements DatabaseMappingObjectProvider {

    @Override
    public List<DatabaseMappingObject> createMappingObjects(
        DBRProgressMonitor monitor,
        DatabaseMappingContainer container
    ) throws DBException {
        List<DatabaseMappingObject> result = new ArrayList<>();
        // Only an entity source has constraints to read.
        if (container.getSource() instanceof DBSEntity entity) {
            for (DBSEntityConstraint constraint : entity.getConstraints(monitor)) {
                if (constraint.getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY
                    || constraint.getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY) {
                    // Construction can throw DBException while reading key columns or target
                    // constraints, and that aborts the whole list.
                    result.add(new DatabaseMappingConstraint(monitor, container, constraint));
                }
            }
        }
        return result;
    }
}
