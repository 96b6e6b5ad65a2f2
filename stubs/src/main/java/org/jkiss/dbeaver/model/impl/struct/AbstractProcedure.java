/*
 * Stand-in for the host platform's base of procedures and functions.
 */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameter;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

import java.util.Collection;

public abstract class AbstractProcedure<DS extends DBPDataSource, C extends DBSObject> implements DBSObject, DBPQualifiedObject {

    private final C container;
    private final boolean persisted;
    private final String name;
    private final String description;

    protected AbstractProcedure(C container, boolean persisted, String name, String description) {
        this.container = container;
        this.persisted = persisted;
        this.name = name;
        this.description = description;
    }

    public C getContainer() {
        return container;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @SuppressWarnings("unchecked")
    @Override
    public DS getDataSource() {
        return (DS) container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public abstract DBSProcedureType getProcedureType();

    public abstract Collection<? extends DBSProcedureParameter> getParameters(DBRProgressMonitor monitor) throws DBException;
}
