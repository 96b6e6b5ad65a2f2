/*
 * Stand-in for the host platform's base of data types.
 */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;

public abstract class AbstractDataType<DS extends DBPDataSource> {

    private final DS dataSource;

    protected AbstractDataType(DS dataSource) {
        this.dataSource = dataSource;
    }

    public DS getDataSource() {
        return dataSource;
    }

    public String getName() {
        return getTypeName();
    }

    public abstract String getTypeName();

    public abstract int getTypeID();

    public abstract DBPDataKind getDataKind();
}
