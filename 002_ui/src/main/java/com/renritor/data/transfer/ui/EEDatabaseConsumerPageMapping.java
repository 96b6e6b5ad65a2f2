/*
 * Extends the database consumer mapping page with an AI button that fills in target column types
 * through DTTargetTypeResolver. It also rewires the mapping rules button to open
 * EEMappingRulesDialog, which stores the mapping mode this page reads later. The button is added
 * disabled in createControl and enabled by onMappingChanged. A click first runs the configuration,
 * container and consent checks on the spot. It then runs the resolver inside the wizard's progress
 * runner, and the resolver can pull preview rows for each mapping through getRows.
 */
package com.renritor.data.transfer.ui;

import com.renritor.model.ai.dt.DTTContainer;
import com.renritor.ui.ai.messages.AIUIAdvancedMessages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.ai.AICompletionSettings;
import org.jkiss.dbeaver.model.ai.registry.AIAssistantRegistry;
import org.jkiss.dbeaver.model.ai.registry.AISettingsRegistry;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferPipe;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProducer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.DatabaseConsumerPageMapping;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.PreviewConsumer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.ai.AIUIUtils;
import org.jkiss.utils.CommonUtils;

public class EEDatabaseConsumerPageMapping extends DatabaseConsumerPageMapping {
    /**
     * A single resolver instance serves every click, and resolve keeps no state between calls.
     */
    private final DTTargetTypeResolver targetTypeResolver = new DTTargetTypeResolver();
    /**
     * Stays null when AI was disabled as the page was built, so every use checks for null first.
     */
    @Nullable
    private Button aiResolveButton;
    /**
     * The same platform store the dialog writes PREF_AI_MAPPING_MODE into, which is how the chosen
     * mode reaches the button handler.
     */
    private final DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // The AI setting is read once, when the page is built; changing it afterwards neither adds
        // nor removes the button.
        var aiEnabled = !AISettingsRegistry.getInstance().getSettings().isAiDisabled();
        if (aiEnabled) {
            aiResolveButton = createAIResolveButton(buttonsPanel);
            // Starts disabled until onMappingChanged sees a selected mapping that has mappings.
            aiResolveButton.setEnabled(false);
            mappingRules.moveBelow(aiResolveButton);
        }

        if (mappingRules != null) {
            // Every inherited selection listener is removed, so a click on the rules button runs
            // only the handler added below.
            for (var listener : mappingRules.getListeners(SWT.Selection)) {
                mappingRules.removeListener(SWT.Selection, listener);
            }
            mappingRules.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    openEEMappingRulesDialog();
                }
            });

        }

    }

    /**
     * Returns without a message when the target container or its data source is missing.
     */
    private void openEEMappingRulesDialog() {
        // replacing org.jkiss.dbeaver.tools.transfer.ui.pages.database.MappingRulesDialog
        var container = getDatabaseConsumerSettings().getContainer();
        if (container == null) {
            return;
        }
        var dataSource = container.getDataSource();
        if (dataSource == null) {
            return;
        }
        // Only the top-level tree items are passed, as their data objects.
        var elementList = Arrays.stream(mappingViewer.getTree().getItems())
            .map(Widget::getData)
            .toList();
        var dialog = new EEMappingRulesDialog(
            getShell(),
            dataSource,
            elementList
        );
        // The tree, mappings, buttons and page completion are refreshed only when the dialog
        // closes with OK; cancel changes nothing here.
        if (dialog.open() == IDialogConstants.OK_ID) {
            mappingViewer.refresh();
            updateMappingsAndButtons();
            updatePageCompletion();
        }
    }

    @Override
    protected void onMappingChanged(@NotNull SelectionChangedEvent event) {
        super.onMappingChanged(event);
        if (aiResolveButton != null) {
            // Enablement follows the current selection on each change, so the button turns off
            // again when a selection without mappings is made.
            aiResolveButton.setEnabled(hasMappings(getSelectedMapping()));
        }
    }

    @NotNull
    private Button createAIResolveButton(@NotNull Composite parent) {
        // Each check before the long task returns early. A missing configuration, a missing
        // container and a failed check each show an error, while a declined metadata-transfer
        // confirmation returns silently.
        SelectionListener selectionListener = SelectionListener.widgetSelectedAdapter(event -> {
            try {
                if (!isAiConfigured()) {
                    DBWorkbench.getPlatformUI().showError(
                        AIUIAdvancedMessages.ai_popup_description_title,
                        AIUIAdvancedMessages.ai_token_not_specified_message
                    );
                    return;
                }
                var container = getDatabaseConsumerSettings().getContainer();
                if (container == null) {
                    DBWorkbench.getPlatformUI().showError(
                        AIUIAdvancedMessages.ai_data_transfer_error_title,
                        AIUIAdvancedMessages.ai_data_transfer_error_no_container
                    );
                    return;
                }
                DBPDataSourceContainer dataSourceContainer;
                // The target container may itself be the data source container; otherwise the
                // container is reached through its data source, and the AI settings are built for
                // that container.
                if (container instanceof DBPDataSourceContainer dbpDataSourceContainer) {
                    dataSourceContainer = dbpDataSourceContainer;
                } else {
                    dataSourceContainer = container.getDataSource().getContainer();
                }
                var settings = new AICompletionSettings(dataSourceContainer);
                if (!AIUIUtils.confirmMetaTransfer(settings)) {

                    return;
                }
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(
                    AIUIAdvancedMessages.ai_data_transfer_error_title,
                    AIUIAdvancedMessages.ai_data_transfer_error_config_check_failed,
                    e
                );
                return;
            }
            getWizard().runWithProgress(monitor -> {
                    List<DTTContainer> containers = getDatabaseConsumerSettings()
                        .getDataMappings()
                        .values()
                        .stream()
                        .map(it -> new DTTContainer(
                            it,
                            maxRows -> getRows(
                                monitor,
                                it,
                                maxRows
                            )
                        ))
                        .toList();
                    MappingMode mode;
                    try {
                        // The saved preference holds an enum constant name; when none is stored or
                        // it cannot be read back, ALL is used, which matches the dialog's initial
                        // selection.
                        MappingMode savedMode = CommonUtils.valueOf(MappingMode.class,
                            preferenceStore.getString(EEMappingRulesDialog.PREF_AI_MAPPING_MODE));
                        mode = savedMode == null ? MappingMode.ALL : savedMode;
                        targetTypeResolver.resolve(monitor, getDatabaseConsumerSettings().getContainer(), containers, mode);
                    } catch (DBException e) {
                        DBWorkbench.getPlatformUI().showError(
                            "Failed to Resolve Target Type",
                            "Failed to resolve target type for the selected container.",
                            e
                        );
                    }

                }
            );
        });
        return UIUtils.createDialogButton(
            parent,
            AIUIAdvancedMessages.ai_data_transfer_button_label,
            null,
            AIUIAdvancedMessages.ai_data_transfer_button_tip,
            selectionListener
        );
    }

    /**
     * Builds a new assistant on each call just to ask whether its configuration is valid; a
     * registry failure comes through as DBException.
     */
    private boolean isAiConfigured() throws DBException {
        return AIAssistantRegistry
            .getInstance()
            .createAssistant(DBWorkbench.getPlatform().getWorkspace())
            .hasValidConfiguration();
    }

    /**
     * Fetches sample rows for one mapping by swapping the pipe's consumer for a PreviewConsumer
     * capped at maxRows, running the producer, and restoring the consumer. With no pipe it returns
     * an empty list.
     */
    @NotNull
    private List<Object[]> getRows(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DatabaseMappingContainer container,
        int maxRows
    ) throws DBException {
        DataTransferPipe pipe = getPipe(container);
        if (pipe == null) {
            return List.of();
        }

        DataTransferSettings dtSettings = getWizard().getSettings();

        PreviewConsumer previewConsumer = new PreviewConsumer(
            monitor,
            container,
            maxRows
        );
        IDataTransferConsumer originalConsumer = pipe.getConsumer();
        try {
            pipe.setConsumer(previewConsumer);
            pipe.initPipe(dtSettings, 0, 1);

            IDataTransferProducer producer = pipe.getProducer();
            producer.transferData(
                previewConsumer.getCtlMonitor(),
                previewConsumer,
                (dtSettings.getProcessor() == null) ? null : dtSettings.getProcessor().getInstance(),
                dtSettings.getNodeSettings(producer),
                null
            );
        } finally {
            // The finally block puts the original consumer back even if the transfer throws, so
            // the wizard's own pipe setup is left as it was, and it closes the preview consumer.
            pipe.setConsumer(originalConsumer);
            previewConsumer.close();
        }
        // Rows are read after close; they are whatever the preview consumer collected before the
        // transfer ended.
        return previewConsumer.getRows();
    }
}
