/*
 * Stand-in for the host platform's generic JDBC model: a schema and its tables, read once.
 */
package org.jkiss.dbeaver.model.impl.generic;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public class GenericSchema implements DBSObjectContainer {

    private final GenericDataSource dataSource;
    private final String name;
    private Map<String, GenericTable> tables;

    GenericSchema(GenericDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public synchronized Collection<GenericTable> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (tables == null) {
            tables = new LinkedHashMap<>();
            for (String table : dataSource.readMetadata(
                meta -> meta.getTables(null, name, null, new String[]{"TABLE"}), rs -> rs.getString("TABLE_NAME"))) {
                tables.put(table, new GenericTable(this, table));
            }
        }
        return tables.values();
    }

    public GenericTable getTable(DBRProgressMonitor monitor, String tableName) throws DBException {
        getChildren(monitor);
        return tables.get(tableName);
    }
}
