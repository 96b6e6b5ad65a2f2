/*
 * Stand-in for the host platform's generic JDBC model: a data source over a JDBC URL (H2 in the
 * examples and tests). It is its own container, instance and execution context; every session
 * opens a connection of its own, and schemas and their tables are read from the JDBC metadata.
 */
package org.jkiss.dbeaver.model.impl.generic;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;

public class GenericDataSource implements DBPDataSource, DBPDataSourceContainer, DBSInstance, DBCExecutionContext {

    private final String name;
    private final String url;
    private final Map<String, GenericSchema> schemas = new HashMap<>();

    public GenericDataSource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return this;
    }

    @Override
    public DBSInstance getDefaultInstance() {
        return this;
    }

    @Override
    public DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return this;
    }

    @Override
    public Session openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        try {
            return new Session(DriverManager.getConnection(url));
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot connect to " + name + " for " + task + ": " + e.getMessage(), e);
        }
    }

    public synchronized GenericSchema getSchema(String schemaName) {
        return schemas.computeIfAbsent(schemaName, it -> new GenericSchema(this, it));
    }

    /** One object for each row of a metadata result set. */
    <T> List<T> readMetadata(SQLFunction<DatabaseMetaData, ResultSet> query, SQLFunction<ResultSet, T> row) throws DBException {
        try (Session session = openSession(null, DBCExecutionPurpose.UTIL, "Read metadata");
             ResultSet resultSet = query.apply(session.connection().getMetaData())) {
            List<T> result = new ArrayList<>();
            while (resultSet.next()) {
                result.add(row.apply(resultSet));
            }
            return result;
        } catch (SQLException e) {
            throw new DBException("Cannot read the metadata of " + name + ": " + e.getMessage(), e);
        }
    }

    interface SQLFunction<T, R> {
        R apply(T value) throws SQLException;
    }

    /** A session on one JDBC connection, closed with it. */
    public record Session(java.sql.Connection connection) implements DBCSession {

        /** Hands the rows of a result set, at most maxRows of them (all with 0), to the consumer. */
        public void fetchRows(DBRProgressMonitor monitor, ResultSet rs, IDataTransferConsumer consumer, long maxRows) throws SQLException, DBException {
            DBCResultSet resultSet = index -> {
                try {
                    return rs.getObject(index + 1);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            };
            consumer.fetchStart(this, resultSet, 0, maxRows);
            try {
                for (long count = 0; (maxRows <= 0 || count < maxRows) && !monitor.isCanceled() && rs.next(); count++) {
                    consumer.fetchRow(this, resultSet);
                }
            } finally {
                consumer.fetchEnd(this, resultSet);
            }
        }

        @Override
        public void close() {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // nothing left to release
            }
        }
    }
}
