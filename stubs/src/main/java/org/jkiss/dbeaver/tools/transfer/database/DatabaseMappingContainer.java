/*
 * Stand-in for the host platform's table mapping: a source table or query, its target table in the
 * target container (existing when one of that name is there, else created) and its column mappings.
 */
package org.jkiss.dbeaver.tools.transfer.database;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DatabaseMappingContainer implements DatabaseMappingObject {

    private final DatabaseConsumerSettings settings;
    private final DBSDataContainer source;
    private final List<DatabaseMappingAttribute> attributeMappings = new ArrayList<>();
    private DBSDataManipulator target;
    private String targetName;
    private DatabaseMappingType mappingType;

    public DatabaseMappingContainer(DBRProgressMonitor monitor, DatabaseConsumerSettings settings, DBSDataContainer source) throws DBException {
        this.settings = settings;
        this.source = source;
        // Only an entity source gets column mappings here, and a query source gets none, where the
        // host platform runs the query to read its result columns.
        if (source instanceof DBSEntity entity) {
            for (DBSEntityAttribute attribute : entity.getAttributes(monitor)) {
                attributeMappings.add(new DatabaseMappingAttribute(this, attribute));
            }
        }
        setTargetName(monitor, source.getName());
    }

    /** Targets the table of that name: existing when the target container has it, else created; unspecified without a container. */
    public void setTargetName(DBRProgressMonitor monitor, String name) throws DBException {
        targetName = name;
        target = null;
        if (settings.getContainer() != null) {
            for (DBSObject child : settings.getContainer().getChildren(monitor)) {
                if (child instanceof DBSDataManipulator table && child.getName().equalsIgnoreCase(name)) {
                    target = table;
                }
            }
        }
        mappingType = settings.getContainer() == null ? DatabaseMappingType.unspecified
            : target != null ? DatabaseMappingType.existing : DatabaseMappingType.create;
        // Each column mapping follows the table: existing whenever the target table exists,
        // whether or not it has that column, where the host platform marks a column that is absent
        // from an existing table as one to create.
        for (DatabaseMappingAttribute attribute : attributeMappings) {
            attribute.setMappingType(target != null ? DatabaseMappingType.existing : DatabaseMappingType.create);
        }
    }

    /** Targets that existing table, whatever the target container. */
    public void setTarget(DBSDataManipulator target) {
        this.target = target;
        targetName = target.getName();
        mappingType = DatabaseMappingType.existing;
        for (DatabaseMappingAttribute attribute : attributeMappings) {
            attribute.setMappingType(DatabaseMappingType.existing);
        }
    }

    public DatabaseConsumerSettings getSettings() {
        return settings;
    }

    @Override
    public DBSDataContainer getSource() {
        return source;
    }

    @Override
    public DBSDataManipulator getTarget() {
        return target;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public DatabaseMappingType getMappingType() {
        return mappingType;
    }

    public void setMappingType(DatabaseMappingType mappingType) {
        this.mappingType = mappingType;
    }

    public List<DatabaseMappingAttribute> getAttributeMappings() {
        return attributeMappings;
    }
}
