/*
 * Immutable descriptor of a value type in a Mongo data source, holding a numeric type id, a
 * display name and a separate JS name. Its data kind is not stored but is asked of the owning data
 * source on every call.
 */
package com.renritor.db.mongodb.model;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

public class MGDataType extends AbstractDataType<MGDataSource> {

    private final int valueType;
    private final String name;
    /**
     * Only exposed through getJsName and kept apart from the display name that getTypeName
     * returns.
     */
    private final String jsName;

    public MGDataType(MGDataSource dataSource, int valueType, String name, String jsName) {
        super(dataSource);
        this.valueType = valueType;
        this.name = name;
        this.jsName = jsName;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public int getTypeID() {
        return valueType;
    }

    public String getJsName() {
        return jsName;
    }

    @Override
    public DBPDataKind getDataKind() {
        // Resolved on each call from the name and type id, so the result follows whatever mapping
        // the data source applies.
        return getDataSource().resolveDataKind(name, valueType);
    }
}
