package com.renritor.data.transfer.database;

import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;

/**
 * A column of a migrated key, transferred into the target column of its table's attribute mapping.
 */
public class DatabaseMappingConstraintAttribute {

    private final DatabaseMappingConstraint parent;
    private final DBSEntityAttribute sourceAttribute;

    public DatabaseMappingConstraintAttribute(DatabaseMappingConstraint parent, DBSEntityAttribute sourceAttribute) {
        this.parent = parent;
        this.sourceAttribute = sourceAttribute;
    }

    public DBSEntityAttribute getSourceAttribute() {
        return sourceAttribute;
    }

    /**
     * The target column name, or null when the column is not transferred.
     */
    public String getTargetName() {
        for (DatabaseMappingAttribute mapping : parent.getParent().getAttributeMappings()) {
            if (mapping.getSource() == sourceAttribute) {
                return mapping.getMappingType().isValid() ? mapping.getTargetName() : null;
            }
        }
        return null;
    }
}
