/*
 * Turns a target table name and an optional input format into an action that opens the data
 * transfer wizard for importing into that table. callFunction maps the format to a stream-producer
 * processor with findImporter, resolves the table and requires it to accept data changes; the
 * callback then schedules openWizard on the UI thread. With no format the wizard opens with only
 * the target consumer. With a format, openWizard builds a configuration from the saved wizard
 * settings that preselects the stream producer and processor, and withProcessorDefaults fills in
 * the processor's default properties when none are saved.
 */
package com.renritor.data.transfer.ui.ai.function;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.AIFunctionType;
import org.jkiss.dbeaver.model.ai.utils.AIUtils;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithReturn;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.DataTransferState;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferNodeDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferRegistry;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import org.jkiss.dbeaver.ui.DialogSettingsMap;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Imports table data from a file in the given format selecting the importer processor for it.
 */
public class AIFunctionImportData implements AIFunction {

	public static final String PARAM_TARGET_TABLE = "targetTable"; //$NON-NLS-1$
	public static final String PARAM_INPUT_FORMAT = "inputFormat"; //$NON-NLS-1$

	@Override
	public AIFunctionResult callFunction(
			final AIFunctionContext context,
			final Map<String, Object> parameters
	) throws DBException {
		final String tableName = JSONUtils.getString(parameters, PARAM_TARGET_TABLE);
		if (CommonUtils.isEmpty(tableName)) {
			throw new DBException("Target table name parameter is missing"); //$NON-NLS-1$
		}
		final String inputFormat = JSONUtils.getString(parameters, PARAM_INPUT_FORMAT);
		// The format is optional: empty means no processor and the plain wizard, while an unknown
		// non-empty format fails here, before the table lookup.
		final DataTransferProcessorDescriptor processor = CommonUtils.isEmpty(inputFormat)
				? null
				: findImporter(inputFormat);
		final DBSDataContainer table = AIUtils.findTableInContext(context, tableName);
		// Only a DBSDataManipulator can receive imported rows; the pattern variable is what the
		// callback captures.
		if (!(table instanceof DBSDataManipulator targetTable)) {
			throw new DBException("Table '" + tableName + "' does not support data import"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		final DBRRunnableWithReturn<?> callback = monitor -> {
			// asyncExec opens the wizard on the UI thread, and the callback returns null at once
			// without waiting for the wizard to close.
			UIUtils.asyncExec(() -> openWizard(targetTable, processor));
			return null;
		};
		return new AIFunctionResult(
				AIFunctionType.ACTION,
				"Import data to '" + tableName + "'" //$NON-NLS-1$ //$NON-NLS-2$
						+ (processor == null ? "" : " from " + inputFormat.toUpperCase(Locale.ROOT)), //$NON-NLS-1$ //$NON-NLS-2$
				callback
		);
	}

	/**
	 * Returns the {@link DataTransferProcessorDescriptor} which imports from given format.
	 */
	private static DataTransferProcessorDescriptor findImporter(
			final String inputFormat
	) throws DBException {
		final DataTransferRegistry registry = DataTransferRegistry.getInstance();
		final DataTransferNodeDescriptor streamProducer = registry.getNodeById("stream_producer"); //$NON-NLS-1$
		if (streamProducer == null) {
			throw new DBException("Stream producer node is not registered"); //$NON-NLS-1$
		}
		DataTransferProcessorDescriptor processor = null;
		// The first processor whose AI format id equals the input ignoring case wins.
		for (final DataTransferProcessorDescriptor descriptor : streamProducer.getProcessors()) {
			if (inputFormat.equalsIgnoreCase(descriptor.getAIFormatId())) {
				processor = descriptor;
				break;
			}
		}
		if (processor == null) {
			// Fallback by id built from the lowercased format, so "JSON" looks up "stream.json".
			processor = streamProducer.getProcessor("stream." + inputFormat.toLowerCase(Locale.ROOT)); //$NON-NLS-1$
		}
		if (processor == null) {
			throw new DBException("Unsupported input format: " + inputFormat); //$NON-NLS-1$
		}
		return processor;
	}

	/**
	 * Opens the wizard to import data with pre-selected target table and transfer processor.
	 */
	private static void openWizard(
			final DBSDataManipulator targetTable,
			final DataTransferProcessorDescriptor processor
	) {
		// Without a processor the wizard gets only the target consumer and leaves the source
		// choice to the user.
		if (processor == null) {
			DataTransferWizard.openWizard(
					UIUtils.getActiveWorkbenchWindow(),
					List.of(),
					List.of(new DatabaseTransferConsumer(targetTable)),
					true
			);
			return;
		}
		// Pre-configure wizard with the stream producer and the chosen processor
		final Map<String, Object> configuration = new LinkedHashMap<>(
				new DialogSettingsMap(DataTransferWizard.getWizardDialogSettings())
		);
		// The saved consumer entry is dropped; the consumer here comes from the explicit list
		// passed to DataTransferSettings.
		configuration.remove("consumer"); //$NON-NLS-1$
		configuration.put("producer", "stream_producer"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.put("processor", processor.getId()); //$NON-NLS-1$
		// Ensures the chosen processor has a parameter entry so the wizard opens with usable
		// settings for it.
		configuration.put("processors", withProcessorDefaults(configuration, processor)); //$NON-NLS-1$

		final DataTransferSettings settings = new DataTransferSettings(
				List.of(),
				List.of(new DatabaseTransferConsumer(targetTable)),
				configuration,
				new DataTransferState(),
				true,
				false,
				false,
				false
		);
		final DataTransferWizard wizard = new DataTransferWizard(null, settings, true);
		final TaskConfigurationWizardDialog dialog = new TaskConfigurationWizardDialog(
				UIUtils.getActiveWorkbenchWindow(),
				wizard
		);
		dialog.open();
	}

	private static Map<String, Object> withProcessorDefaults(
			final Map<String, Object> configuration,
			final DataTransferProcessorDescriptor processor
	) {
		// A copy, so adding the processor's defaults does not change the map read from the
		// configuration.
		final Map<String, Object> processors = new LinkedHashMap<>(
				JSONUtils.getObject(configuration, "processors") //$NON-NLS-1$
		);
		// Saved settings for this processor that already list "@propNames" are returned unchanged,
		// so earlier user choices win over defaults.
		if (processors.get(processor.getFullId()) instanceof Map<?, ?> parameters
				&& parameters.containsKey("@propNames")) { //$NON-NLS-1$
			return processors;
		}

		final Map<String, Object> importerParameters = new LinkedHashMap<>();
		final StringJoiner propertyNames = new StringJoiner(","); //$NON-NLS-1$
		// Each property gets its default value, and "@propNames" lists every id comma-joined;
		// properties "p1" and "p2" give "p1,p2".
		for (final DBPPropertyDescriptor property : processor.getProperties()) {
			importerParameters.put(property.getId(), property.getDefaultValue());
			propertyNames.add(property.getId());
		}
		importerParameters.put("@propNames", propertyNames.toString()); //$NON-NLS-1$
		processors.put(processor.getFullId(), importerParameters);
		return processors;
	}
}
