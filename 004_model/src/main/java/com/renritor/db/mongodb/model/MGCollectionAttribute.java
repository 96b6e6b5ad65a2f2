package com.renritor.db.mongodb.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableColumn;

public abstract class MGCollectionAttribute implements DBSTableColumn {
    private final MGCollection table;
    private String name;
    private int position;

    public MGCollectionAttribute(MGCollection table, String name, int position)
    {
        this.table = table;
        this.name = name;
        this.position = position;
    }

    @Override
    public DBPDataSource getDataSource()
    {
        // The data source is always the owning collection's.
        return table.getDataSource();
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isPersisted() {
        // Every attribute reports itself as persisted. Each one also has no default value and no
        // description, and reports zero for scale, precision, maximum length and type modifiers.
        return true;
    }

    @Override
    public int getOrdinalPosition() {
        return position;
    }

    @Override
    public MGCollection getParentObject()
    {
        return table;
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @NotNull
    @Override
    public String getFullTypeName()
    {
        return DBUtils.getFullTypeName(this);
    }

    @Override
    public Integer getScale()
    {
        return 0;
    }

    @Override
    public Integer getPrecision()
    {
        return 0;
    }

    @Override
    public long getMaxLength()
    {
        return 0L;
    }

    @Override
    public long getTypeModifiers()
    {
        return 0L;
    }

    @Override
    public String toString()
    {
        // The full name is built from the data source, the collection and this attribute, in that
        // order.
        return DBUtils.getFullQualifiedName(getDataSource(), new DBPNamedObject[]{table, this});
    }

}
