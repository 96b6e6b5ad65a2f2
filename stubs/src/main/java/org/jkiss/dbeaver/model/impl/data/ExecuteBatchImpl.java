/*
 * Stand-in for the host platform's batch of data changes: one statement prepared, then reused for the next rows.
 */
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ExecuteBatchImpl implements DBSDataManipulator.ExecuteBatch {

    protected final DBSAttributeBase[] attributes;
    private final boolean reuseStatement;
    private final List<Object[]> rows = new ArrayList<>();

    protected ExecuteBatchImpl(DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, boolean reuseStatement) {
        this.attributes = attributes;
        this.reuseStatement = reuseStatement;
    }

    @Override
    public void add(Object[] attributeValues) {
        rows.add(attributeValues);
    }

    /**
     * Runs the rows one by one: the first through a prepared statement, the next ones bound to it
     * (or to a new one when statements are not reused). A batch of no attributes runs once with no values.
     */
    @Override
    public DBCStatistics execute(DBCSession session, Map<String, Object> options) throws DBCException {
        DBCStatistics statistics = new DBCStatistics();
        DBDValueHandler[] handlers = new DBDValueHandler[attributes.length];
        List<Object[]> batch = rows.isEmpty() && attributes.length == 0 ? Collections.singletonList(new Object[0]) : rows;
        DBCStatement statement = null;
        try {
            for (Object[] values : batch) {
                if (statement == null || !reuseStatement) {
                    if (statement != null) {
                        statement.close();
                    }
                    statement = prepareStatement(session, handlers, values, options);
                } else {
                    bindStatement(handlers, statement, values);
                }
                statement.executeStatement();
                statistics.addStatementsCount();
                statistics.addRowsUpdated(statement.getUpdateRowCount());
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
            rows.clear();
        }
        return statistics;
    }

    @Override
    public void close() {
        rows.clear();
    }

    protected abstract DBCStatement prepareStatement(DBCSession session, DBDValueHandler[] handlers, Object[] values,
                                                     Map<String, Object> options) throws DBCException;

    protected abstract void bindStatement(DBDValueHandler[] handlers, DBCStatement statement, Object[] values) throws DBCException;
}
