/*
 * Turns a table name and output format into an export action that runs later. callFunction checks
 * both parameters, resolves the table at call time through AIUtils.findTableInContext, and returns
 * an ACTION result whose callback passes the table and the prepared arguments to SQLPragmaExport.
 * The export itself runs only when that callback is invoked.
 */
package com.renritor.data.transfer.ui.ai.function;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.AIFunctionType;
import org.jkiss.dbeaver.model.ai.utils.AIUtils;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.tools.transfer.ui.SQLPragmaExport;
import org.jkiss.utils.CommonUtils;

/**
 * Exports table data to a file in the given format.
 */
public class AIFunctionExportTableDataToFile implements AIFunction {

	public static final String PARAM_TABLE = "table"; //$NON-NLS-1$
	public static final String PARAM_FORMAT = "outputFormat"; //$NON-NLS-1$

	@Override
	public AIFunctionResult callFunction(
			final AIFunctionContext context,
			final Map<String, Object> parameters
	) throws DBException {
		final String tableName = JSONUtils.getString(parameters, PARAM_TABLE);
		// isEmpty is not trimmed, so a whitespace-only name passes this check and goes on to the
		// table lookup.
		if (CommonUtils.isEmpty(tableName)) {
			throw new DBException("Table name parameter is missing"); //$NON-NLS-1$
		}
		final String outputFormat = JSONUtils.getString(parameters, PARAM_FORMAT);
		if (CommonUtils.isEmpty(outputFormat)) {
			throw new DBException("Format parameter is missing"); //$NON-NLS-1$
		}
		// The lookup happens here, before the action is returned, not when the callback runs.
		final DBSDataContainer table = AIUtils.findTableInContext(context, tableName);
		final SQLPragmaExport pragmaExport = new SQLPragmaExport();
		final Map<String, Object> pragmaParameters = new LinkedHashMap<>();
		// The same three arguments as the query export, with "type" set to the requested format.
		pragmaParameters.put("type", outputFormat); //$NON-NLS-1$
		pragmaParameters.put("includePipesConfiguration", true); //$NON-NLS-1$
		pragmaParameters.put("searchSimilar", true); //$NON-NLS-1$
		final DBRRunnableWithReturn<?> callback = monitor -> pragmaExport.processPragma(
				context.getMonitor(),
				table,
				pragmaParameters
		);
		// The export runs when the returned action's callback runs.
		return new AIFunctionResult(
				AIFunctionType.ACTION,
				"Export table '" + tableName + "' as " + outputFormat, //$NON-NLS-1$ //$NON-NLS-2$
				callback
		);
	}
}
