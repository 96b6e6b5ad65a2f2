/*
 * Turns an AI function call into a ready-to-run action that opens the data transfer wizard. The
 * source comes from the sourceSQL parameter, which wins when present, or else from the sourceTable
 * name looked up in the AI context. The targetTable name is optional, and failing to find it is
 * only logged. The result is an ACTION carrying a description and a callback, and nothing is
 * transferred until that callback runs and schedules the wizard on the UI thread.
 */
package com.renritor.data.transfer.ui.ai.function;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.AIFunctionType;
import org.jkiss.dbeaver.model.ai.engine.AIDatabaseContext;
import org.jkiss.dbeaver.model.ai.utils.AIUtils;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.sql.data.SQLQueryDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferProducer;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class AIFunctionTransferData implements AIFunction {
    private static final Log log = Log.getLog(AIFunctionTransferData.class);

    /**
     * Keys read from the parameter map passed to callFunction.
     */
    public static final String PARAM_SOURCE_TABLE = "sourceTable";
    public static final String PARAM_SOURCE_SQL = "sourceSQL";
    public static final String PARAM_TARGET_TABLE = "targetTable";

    @Override
    public AIFunctionResult callFunction(
        AIFunctionContext context,
        Map<String, Object> parameters
    ) throws DBException {
        String sourceTableName = JSONUtils.getString(parameters, PARAM_SOURCE_TABLE);
        String sourceSQL = JSONUtils.getString(parameters, PARAM_SOURCE_SQL);
        String targetTableName = JSONUtils.getString(parameters, PARAM_TARGET_TABLE);

        DBSDataContainer sourceTable = null;

        // Resolve source table or create a query from source SQL
        if (CommonUtils.isNotEmpty(sourceSQL)) {
            AIDatabaseContext dbCtx = context.getContext();
            // A SQL source needs a live execution context, so a call without a database context
            // fails here rather than producing a container with no connection.
            if (dbCtx == null) {
                throw new DBException("Database context is missing");
            }
            DBCExecutionContext execCtx = dbCtx.getExecutionContext();
            // Strips a trailing statement delimiter by the data source's dialect rules, so text
            // ending in a delimiter is stored in the SQLQuery without it.
            String queryText = SQLUtils.removeQueryDelimiter(execCtx.getDataSource().getSQLDialect(), sourceSQL);
            SQLQuery query = new SQLQuery(execCtx.getDataSource(), queryText);
            query.setParameters(Collections.emptyList());
            // The supplier always hands back the execution context captured above, so the query
            // runs on the connection the AI context held at call time.
            sourceTable = new SQLQueryDataContainer(() -> execCtx, query, null, log);
        } else if (CommonUtils.isNotEmpty(sourceTableName)) {
            sourceTable = AIUtils.findTableInContext(context, sourceTableName);
        }
        // Reached when both sourceSQL and sourceTable are empty, or when the table lookup yields
        // null.
        if (sourceTable == null) {
            throw new DBException("Source table name or SQL query is missing");
        }

        // Resolve target table if name is provided
        DBSDataContainer targetTable = null;
        if (CommonUtils.isNotEmpty(targetTableName)) {
            // An unresolved target is not an error: the wizard then gets a consumer with no target
            // container, and the target is left to be chosen inside the wizard.
            try {
                targetTable = AIUtils.findTableInContext(context, targetTableName);
            } catch (DBException e) {
                log.debug("Target table '" + targetTableName + "' not found: ", e);
            }
        }
        // Return callback function to open data transfer wizard
        DBSDataContainer finalTargetTable = targetTable;
        // Effectively final copies, needed because the lambdas below capture them.
        DBSDataContainer finalSourceTable = sourceTable;
        // The callback is returned in the result and opens the wizard when it runs.
        DBRRunnableWithReturn<?> callback = monitor -> {
            // asyncExec moves the wizard opening onto the UI thread, and the callback returns null
            // at once without waiting for the wizard.
            UIUtils.asyncExec(() -> {
                DataTransferWizard.openWizard(
                    UIUtils.getActiveWorkbenchWindow(),
                    List.of(new DatabaseTransferProducer(finalSourceTable, null)),
                    finalTargetTable != null ? List.of(new DatabaseTransferConsumer((DBSDataManipulator) finalTargetTable)) : List.of(new DatabaseTransferConsumer()),
                    false
                );
            });
            return null;
        };
        // A SQL source is always described generically; a table source echoes the requested name,
        // so sourceTable "orders" gives "'orders'".
        String sourceDescription = CommonUtils.isNotEmpty(sourceSQL) ? "SQL query" : "'" + sourceTableName + "'";
        // A target name that was given but not found still reads "a table", e.g. "Transfer data
        // from 'orders' to a table".
        String targetDescription = targetTable != null ? "'" + targetTableName + "'" : "a table";

        return new AIFunctionResult(
            AIFunctionType.ACTION,
            "Transfer data from " + sourceDescription + " to " + targetDescription,
            callback
        );
    }
}
