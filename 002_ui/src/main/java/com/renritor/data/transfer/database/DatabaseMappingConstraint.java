package com.renritor.data.transfer.database;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingObject;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingType;

/**
 * Migration of one primary or foreign key of a table mapping's source table. A foreign key
 * expands into detail rows: one per source column, then the referenced table.
 */
public class DatabaseMappingConstraint implements DatabaseMappingObject {

    private final DatabaseMappingContainer parent;
    private final DBSEntityConstraint source;
    private final List<DatabaseMappingConstraintAttribute> attributeMappings = new ArrayList<>();
    private DBSEntityConstraint target;
    private String targetName;
    private DatabaseMappingType mappingType;
    private String manualReferencedTarget;
    private List<DetailRow> childRows;

    public DatabaseMappingConstraint(
        DBRProgressMonitor monitor,
        DatabaseMappingContainer parent,
        DBSEntityConstraint source
    ) throws DBException {
        this.parent = parent;
        this.source = source;
        this.targetName = source.getName();
        for (DBSEntityAttribute attribute : source.getAttributes(monitor)) {
            attributeMappings.add(new DatabaseMappingConstraintAttribute(this, attribute));
        }
        // Into an existing table, the table's own primary key, or its key of the same name, is
        // the existing target.
        if (parent.getTarget() instanceof DBSEntity targetEntity) {
            for (DBSEntityConstraint constraint : targetEntity.getConstraints(monitor)) {
                if (constraint.getConstraintType() == getConstraintType()
                    && (getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY || constraint.getName().equalsIgnoreCase(targetName))) {
                    target = constraint;
                    targetName = constraint.getName();
                }
            }
        }
        // A key that cannot be migrated as the mappings stand starts skipped; its skip reason says why.
        mappingType = getError() != null ? DatabaseMappingType.skip
            : target != null ? DatabaseMappingType.existing : DatabaseMappingType.create;
    }

    /**
     * A table mapping can migrate constraints when its source is a table and it is transferred.
     */
    public static boolean canMigrateConstraints(DatabaseMappingContainer container) {
        return container.getMappingType().isValid() && container.getSource() instanceof DBSEntity;
    }

    public DatabaseMappingContainer getParent() {
        return parent;
    }

    public DBSEntityConstraintType getConstraintType() {
        return source.getConstraintType();
    }

    @Override
    public DBSEntityConstraint getSource() {
        return source;
    }

    @Override
    public DBSEntityConstraint getTarget() {
        return target;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public DatabaseMappingType getMappingType() {
        return mappingType;
    }

    public void setMappingType(DatabaseMappingType mappingType) {
        this.mappingType = mappingType;
    }

    public List<DatabaseMappingConstraintAttribute> getAttributeMappings() {
        return attributeMappings;
    }

    /**
     * The first problem of the key's columns or referenced table, or the user's choice.
     */
    public String getSkipReason() {
        String error = getError();
        return error != null ? error : "Skipped by the user";
    }

    private String getError() {
        for (DetailRow row : getChildRows()) {
            if (row.getErrorTooltip() != null) {
                return row.getErrorTooltip();
            }
        }
        return null;
    }

    public List<DetailRow> getChildRows(DBRProgressMonitor monitor) throws DBException {
        return getChildRows();
    }

    private List<DetailRow> getChildRows() {
        if (childRows == null) {
            childRows = new ArrayList<>();
            for (DatabaseMappingConstraintAttribute attribute : attributeMappings) {
                childRows.add(new SourceColumnRow(this, attribute));
            }
            if (getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY) {
                childRows.add(new TargetColumnRow(this));
            }
        }
        return childRows;
    }

    /**
     * The source table this foreign key references.
     */
    public DBSEntity getReferencedEntity() {
        return source instanceof DBSEntityAssociation association ? association.getReferencedEntity() : null;
    }

    /**
     * The table chosen by name, else the target of the referenced table's mapping, else null.
     */
    public String getReferencedTargetName() {
        if (manualReferencedTarget != null) {
            return manualReferencedTarget;
        }
        for (DatabaseMappingContainer container : parent.getSettings().getDataMappings().values()) {
            if (container.getSource() == getReferencedEntity() && container.getMappingType().isValid()) {
                return container.getTargetName();
            }
        }
        return null;
    }

    /**
     * Chooses the referenced target table by name: a mapped target or a table of the target
     * container.
     */
    public void setManualReferencedTarget(DBRProgressMonitor monitor, String name) throws DBException {
        DatabaseConsumerSettings settings = parent.getSettings();
        boolean found = settings.getDataMappings().values().stream()
            .anyMatch(it -> it.getMappingType().isValid() && name.equals(it.getTargetName()));
        if (!found && settings.getContainer() != null) {
            for (DBSObject child : settings.getContainer().getChildren(monitor)) {
                found |= child instanceof DBSDataManipulator && name.equals(child.getName());
            }
        }
        if (!found) {
            throw new DBException("Table '" + name + "' is neither a mapped target nor a table of the target container");
        }
        manualReferencedTarget = name;
    }

    /**
     * A row under a constraint that shows its configuration; it is not a mapping of its own.
     */
    public interface DetailRow extends DatabaseMappingObject {

        DatabaseMappingConstraint getConstraint();

        String getErrorTooltip();

        @Override
        default DBSObject getTarget() {
            return null;
        }

        @Override
        default DatabaseMappingType getMappingType() {
            return getConstraint().getMappingType();
        }
    }

    /**
     * A column of the key and the target column it is transferred into.
     */
    public record SourceColumnRow(DatabaseMappingConstraint constraint, DatabaseMappingConstraintAttribute attribute) implements DetailRow {

        @Override
        public DatabaseMappingConstraint getConstraint() {
            return constraint;
        }

        @Override
        public DBSEntityAttribute getSource() {
            return attribute.getSourceAttribute();
        }

        @Override
        public String getTargetName() {
            return attribute.getTargetName();
        }

        @Override
        public String getErrorTooltip() {
            return getTargetName() == null ? "Column '" + getSource().getName() + "' is not transferred" : null;
        }
    }

    /**
     * The referenced table of a foreign key and its target table, which can be chosen by name.
     */
    public record TargetColumnRow(DatabaseMappingConstraint constraint) implements DetailRow {

        @Override
        public DatabaseMappingConstraint getConstraint() {
            return constraint;
        }

        @Override
        public DBSEntity getSource() {
            return constraint.getReferencedEntity();
        }

        @Override
        public String getTargetName() {
            return constraint.getReferencedTargetName();
        }

        @Override
        public String getErrorTooltip() {
            return getTargetName() == null
                ? "Referenced table '" + getSource().getName() + "' has no target table: choose one" : null;
        }
    }
}
