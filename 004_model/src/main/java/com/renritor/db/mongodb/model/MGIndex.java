/*
 * Wraps one index description document of a collection, read from its "key" and "name" fields, as
 * a table index for the DBeaver metadata model. The constructor turns each field of the "key"
 * subdocument into an IndexColumn with a sort direction, and sets a flag when the index covers
 * only "_id", which isUnique then uses. Table, container and parent all return the owning
 * collection, and the data source is taken from it.
 */
package com.renritor.db.mongodb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSIndexType;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndexColumn;
import org.jkiss.utils.CommonUtils;

public class MGIndex implements DBSTableIndex
{
    private final MGCollection table;
    private final Document metadata;

    /**
     * Filled once by the constructor; getAttributeReferences hands out this same list object
     * rather than a copy.
     */
    private List<IndexColumn> columns = new ArrayList<>();
    private boolean primary;

    public MGIndex(DBRProgressMonitor monitor, MGCollection table, Document metadata) throws DBException {
        this.table = table;
        this.metadata = metadata;
        // Unchecked cast: if the metadata has no "key" field, key is null and the loop below
        // throws NullPointerException.
        Map<String, Object> key = (Map<String, Object>) metadata.get("key");
        // Column order follows the key map's iteration order, so a compound index keeps its field
        // sequence.
        for (Map.Entry<String, Object> entry : key.entrySet()) {
            String name = entry.getKey();
            // Only a value that converts to exactly 1 counts as ascending; for {a: 1, b: -1},
            // column a is ascending and b is not, and any other value also gives false.
            boolean asc = CommonUtils.toInt(entry.getValue()) == 1;
            columns.add(new IndexColumn(name, asc));
        }
        // True only for a single-field index on "_id": {_id: 1} sets it, while {_id: 1, x: 1} does
        // not.
        primary = columns.size() == 1 && columns.get(0).getName().equals("_id");
    }

    @Override
    public DBSTable getContainer() {
        return table;
    }

    @Override
    public DBSTable getTable() {
        return table;
    }

    /**
     * The _id index is unique, and so is any index whose metadata says unique: true.
     */
    @Override
    public boolean isUnique() {
        return primary || CommonUtils.toBoolean(metadata.get("unique"));
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public DBSIndexType getIndexType() {
        return DBSIndexType.UNKNOWN;
    }

    @Override
    public List<IndexColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        return columns;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSEntity getParentObject() {
        return table;
    }

    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public DBSEntityConstraintType getConstraintType() {
        return DBSEntityConstraintType.INDEX;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        // The name is cast straight from the metadata, so it is null when "name" is absent and
        // throws ClassCastException when it is not a string.
        return (String) metadata.get("name");
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // Not prefixed with collection or database, so the qualified name equals the plain index
        // name.
        return getName();
    }

    /**
     * Non-static inner class, so each column reaches its owning index through MGIndex.this for its
     * parent, index and data source.
     */
    public class IndexColumn implements DBSTableIndexColumn {

        private final String name;
        private final boolean asc;

        public IndexColumn(String name, boolean asc) {
            this.name = name;
            this.asc = asc;
        }

        @Override
        public DBSEntityAttribute getAttribute() {
            // Resolves through getTableColumn, so both calls always return the same value.
            return getTableColumn();
        }

        @Override
        public MGCollectionAttribute getTableColumn() {
            return null;
        }

        @Override
        public DBSObject getParentObject() {
            return MGIndex.this;
        }

        @Override
        public DBPDataSource getDataSource() {
            return MGIndex.this.getDataSource();
        }

        @Property(viewable = true, editable = true, order = 1)
        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isPersisted() {
            return true;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public DBSTableIndex getIndex() {
            return MGIndex.this;
        }

        @Override
        public int getOrdinalPosition() {
            return 0;
        }

        @Property(viewable = true, editable = true, order = 2)
        @Override
        public boolean isAscending() {
            return asc;
        }

    }

}
