/*
 * Stand-in for the host platform's AI helpers: only the members this project calls. Tables are
 * looked up in the context's database through its JDBC metadata.
 */
package org.jkiss.dbeaver.model.ai.utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AISettings;
import org.jkiss.dbeaver.model.ai.engine.AIDatabaseContext;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.model.sql.data.SQLQueryDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.utils.CommonUtils;

public final class AIUtils {

    private AIUtils() {
    }

    /** AI is on and the AI service has an API token. */
    public static boolean hasValidConfiguration() throws DBException {
        AISettings settings = AISettingsManager.getInstance().getSettings();
        return !settings.isAiDisabled() && !CommonUtils.isEmpty(settings.getApiToken());
    }

    /**
     * The table or view of that name, in any case and optionally after its schema's name, in the
     * context's database. A view is read through a query, so rows cannot be written into it.
     */
    public static DBSDataContainer findTableInContext(AIFunctionContext context, String tableName) throws DBException {
        AIDatabaseContext databaseContext = context.getContext();
        if (databaseContext == null) {
            throw new DBException("Database context is missing");
        }
        DBCExecutionContext executionContext = databaseContext.getExecutionContext();
        String name = tableName.strip();
        String schema = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : null;
        name = name.substring(name.lastIndexOf('.') + 1);
        if (executionContext.getDataSource() instanceof GenericDataSource dataSource) {
            try (GenericDataSource.Session session = dataSource.openSession(context.getMonitor(), DBCExecutionPurpose.UTIL, "Find table");
                 ResultSet tables = session.connection().getMetaData().getTables(null, null, null, new String[]{"TABLE", "VIEW"})) {
                while (tables.next()) {
                    String tableSchema = tables.getString("TABLE_SCHEM");
                    String found = tables.getString("TABLE_NAME");
                    if (found.equalsIgnoreCase(name) && (schema == null || schema.equalsIgnoreCase(tableSchema))) {
                        if ("VIEW".equals(tables.getString("TABLE_TYPE"))) {
                            SQLQuery query = new SQLQuery(dataSource, "SELECT * FROM " + quote(tableSchema) + "." + quote(found));
                            return new SQLQueryDataContainer(() -> executionContext, query, null, Log.getLog(AIUtils.class));
                        }
                        return dataSource.getSchema(tableSchema).getTable(context.getMonitor(), found);
                    }
                }
            } catch (SQLException e) {
                throw new DBException("Cannot read the tables: " + e.getMessage(), e);
            }
        }
        throw new DBException("Table '" + tableName + "' not found");
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
