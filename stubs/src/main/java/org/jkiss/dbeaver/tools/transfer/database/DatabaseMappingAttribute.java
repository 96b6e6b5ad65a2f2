/*
 * Stand-in for the host platform's column mapping: a source column, its target column name and
 * the target type (the source's full type until set).
 */
package org.jkiss.dbeaver.tools.transfer.database;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class DatabaseMappingAttribute implements DatabaseMappingObject {

    private final DatabaseMappingContainer parent;
    private final DBSAttributeBase source;
    private String targetName;
    private String targetType;
    private DatabaseMappingType mappingType = DatabaseMappingType.create;

    public DatabaseMappingAttribute(DatabaseMappingContainer parent, DBSAttributeBase source) {
        this.parent = parent;
        this.source = source;
        this.targetName = source.getName();
        this.targetType = source.getFullTypeName();
    }

    public DatabaseMappingContainer getParent() {
        return parent;
    }

    @Override
    public DBSAttributeBase getSource() {
        return source;
    }

    @Override
    public DBSObject getTarget() {
        return null;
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

    public String getTargetType() {
        return targetType;
    }

    /** The full type name when there is one, else the type name. */
    public void setTargetType(String typeName, String fullTypeName) {
        this.targetType = CommonUtils.isEmpty(fullTypeName) ? typeName : fullTypeName;
    }
}
