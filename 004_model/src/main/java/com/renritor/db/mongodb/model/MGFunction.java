/*
 * Wraps a named JavaScript source string as a function-type procedure of an MGDatabase. The string
 * given at construction is returned unchanged as its definition text.
 */
package com.renritor.db.mongodb.model;

import java.util.Collection;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.impl.struct.AbstractProcedure;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameter;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

/**
 * MGFunction
 */
public class MGFunction extends AbstractProcedure<MGDataSource, MGDatabase> implements DBPScriptObject {

    private static final Log log = Log.getLog(MGFunction.class);

    private String value;

    public MGFunction(MGDatabase database, boolean persisted, String name, String value)
    {
        super(database, persisted, name, null);
        this.value = value;
    }

    @Override
    public DBSProcedureType getProcedureType() {
        return DBSProcedureType.FUNCTION;
    }

    @Override
    public Collection<? extends DBSProcedureParameter> getParameters(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Returns null rather than an empty collection, so callers that walk parameters need a
        // null check.
        return null;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // Qualified as database.function; for example, database test and function sum give
        // test.sum.
        return getContainer().getName() + "." + getName();
    }

    @NotNull
    @Override
    public String getObjectDefinitionText(@NotNull DBRProgressMonitor monitor, @NotNull Map<String, Object> options) throws DBException {
        return value;
    }
}
