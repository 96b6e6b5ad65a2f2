/*
 * Stand-in for the host platform's query data container: the rows of a query, run on the
 * context's JDBC connection with the query's parameters. Its name is the query text; the columns
 * of its result are read from the prepared statement, so that it maps and exports as a table does.
 */
package org.jkiss.dbeaver.model.sql.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.impl.generic.GenericTable;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.model.sql.SQLScriptContext;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;

public class SQLQueryDataContainer implements DBSDataContainer, DBSEntity {

    private final DBPContextProvider contextProvider;
    private final SQLQuery query;

    /**
     * The script context and the log are ignored in this stub, unlike DBeaver's container, which
     * keeps both for running the query.
     */
    public SQLQueryDataContainer(DBPContextProvider contextProvider, SQLQuery query, SQLScriptContext scriptContext, Log log) {
        this.contextProvider = contextProvider;
        this.query = query;
    }

    @Override
    public String getName() {
        return query.getText();
    }

    @Override
    public DBPDataSource getDataSource() {
        return contextProvider.getExecutionContext().getDataSource();
    }

    @Override
    public List<GenericTable.Column> getAttributes(DBRProgressMonitor monitor) throws DBException {
        return run(monitor, "Read query columns", (session, statement) -> {
            ResultSetMetaData meta = statement.getMetaData();
            List<GenericTable.Column> columns = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(new GenericTable.Column(this, meta.getColumnLabel(i), meta.getColumnTypeName(i), meta.getPrecision(i)));
            }
            return columns;
        });
    }

    @Override
    public List<DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) {
        return List.of();
    }

    @Override
    public void readData(DBRProgressMonitor monitor, IDataTransferConsumer consumer, long maxRows) throws DBException {
        run(monitor, "Read query", (session, statement) -> {
            try (ResultSet rs = statement.executeQuery()) {
                session.fetchRows(monitor, rs, consumer, maxRows);
            }
            return null;
        });
    }

    private <T> T run(DBRProgressMonitor monitor, String task, StatementTask<T> work) throws DBException {
        if (!(contextProvider.getExecutionContext().openSession(monitor, DBCExecutionPurpose.UTIL, task) instanceof GenericDataSource.Session session)) {
            throw new DBException("The query needs a JDBC connection");
        }
        try (session; PreparedStatement statement = session.connection().prepareStatement(query.getText())) {
            for (int i = 0; i < query.getParameters().size(); i++) {
                statement.setObject(i + 1, query.getParameters().get(i));
            }
            return work.run(session, statement);
        } catch (SQLException e) {
            throw new DBException("Query failed: " + e.getMessage(), e);
        }
    }

    private interface StatementTask<T> {
        T run(GenericDataSource.Session session, PreparedStatement statement) throws SQLException, DBException;
    }
}
