package com.renritor.data.transfer.ui.ai.function;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.AIFunctionType;
import org.jkiss.dbeaver.model.ai.engine.AIDatabaseContext;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.sql.data.SQLQueryDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.tools.transfer.ui.SQLPragmaExport;
import org.jkiss.utils.CommonUtils;

/**
 * Exports query results to a desired format (outputFormat).
 */
public class AIFunctionExportQueryResultsToFile implements AIFunction {

	/**
	 * Keys read from the parameters map passed to callFunction.
	 */
	public static final String PARAM_SQL = "sql"; //$NON-NLS-1$
	public static final String PARAM_FORMAT = "outputFormat"; //$NON-NLS-1$

	@Override
	public AIFunctionResult callFunction(
			final AIFunctionContext context,
			final Map<String, Object> parameters
	) throws DBException {
		final String sql = JSONUtils.getString(parameters, PARAM_SQL);
		// The trimmed check also rejects a query made only of whitespace.
		if (CommonUtils.isEmptyTrimmed(sql)) {
			throw new DBException("SQL query is missing"); //$NON-NLS-1$
		}
		final String outputFormat = JSONUtils.getString(parameters, PARAM_FORMAT);
		if (CommonUtils.isEmptyTrimmed(outputFormat)) {
			throw new DBException("Output format parameter is missing"); //$NON-NLS-1$
		}

		final AIDatabaseContext databaseContext = context.getContext();
		if (databaseContext == null) {
			throw new DBException("Database context is missing"); //$NON-NLS-1$
		}

		// Captured now; the callback below uses this same context when it runs.
		final DBCExecutionContext executionContext = databaseContext.getExecutionContext();
		final SQLPragmaExport pragma = new SQLPragmaExport();
		final Map<String, Object> args = new LinkedHashMap<>();
		args.put("type", outputFormat); //$NON-NLS-1$
		args.put("includePipesConfiguration", true); //$NON-NLS-1$
		args.put("searchSimilar", true); //$NON-NLS-1$

		final DBRRunnableWithReturn<?> callback = monitor -> {
			// The container resolves its execution context through this provider, which always
			// returns the captured one.
			final DBPContextProvider contextProvider = () -> executionContext;
			final DBPDataSource dataSource = executionContext.getDataSource();
			final String cleanedText = SQLUtils.removeQueryDelimiter(dataSource.getSQLDialect(), sql);
			final SQLQuery sqlQuery = new SQLQuery(executionContext.getDataSource(), cleanedText);
			// An empty parameter list means the query runs with no bound parameters.
			sqlQuery.setParameters(Collections.emptyList());
			final DBSDataContainer container = new SQLQueryDataContainer(
					contextProvider,
					sqlQuery,
					null,
					Log.getLog(AIFunctionExportQueryResultsToFile.class)
			);
			return pragma.processPragma(context.getMonitor(), container, args);
		};

		// The export runs when the returned action's callback runs.
		return new AIFunctionResult(
				AIFunctionType.ACTION,
				"Export query results to " + outputFormat.toUpperCase(Locale.ROOT), //$NON-NLS-1$
				callback
		);
	}
}
