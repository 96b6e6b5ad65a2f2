/*
 * Extends the data transfer wizard's database mapping page with three features: an AI button that
 * resolves target types, an extended mapping rules dialog, and an expandable panel that switches
 * primary and foreign key migration on or off. The migration flags live in the consumer settings
 * through EEConstraintMigrationSettings. Each checkbox writes its flag and refreshes the tree, and
 * getMappingChildren then rereads the flags to decide which constraint mappings appear under each
 * container. Foreign key rows expand into detail rows, and the label, tooltip, edit and mapping
 * type hooks are overridden so constraint rows and detail rows are handled apart from attribute
 * rows. createControl must run first, since it creates the buttons that the state updates later
 * touch.
 */
package com.renritor.data.transfer.ui.ai.wizard;

import com.renritor.data.transfer.database.DatabaseMappingConstraint;
import com.renritor.data.transfer.database.EEConstraintMigrationSettings;
import com.renritor.data.transfer.ui.internal.DTEEMessages;
import com.renritor.model.ai.prompt.dt.DTTContainer;
import com.renritor.ui.ai.messages.AIUIAdvancedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.ai.AIContextSettingsDataSource;
import org.jkiss.dbeaver.model.ai.AIIcons;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.model.ai.utils.AIUtils;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferPipe;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProducer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingObject;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingType;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.DatabaseConsumerPageMapping;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.PreviewConsumer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.ai.AIUIUtils;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.jkiss.utils.CommonUtils;

public class EEDatabaseConsumerPageMapping extends DatabaseConsumerPageMapping {

    private static final Log log = Log.getLog(EEDatabaseConsumerPageMapping.class);

    /**
     * Keeps one resolver for the life of the page, so every AI resolve run goes through the same
     * instance.
     */
    private final DTTargetTypeResolver targetTypeResolver = new DTTargetTypeResolver();
    private Button aiResolveButton;
    private Button migratePrimaryKeys;
    private Button migrateForeignKeys;
    /**
     * Read only when the AI resolve runs, to fetch the mapping mode saved by EEMappingRulesDialog.
     */
    private final DBPPreferenceStore preferenceStore = DBWorkbench.getPlatform().getPreferenceStore();

    /**
     * The superclass call must come first because it creates buttonsPanel, mappingRules,
     * previewButton and mappingViewer, which everything below uses. The AI button is added only
     * when AI is not disabled in the settings. It starts disabled and is enabled later by
     * onMappingChanged once the selected mapping has mappings.
     */
    @Override
    public void createControl(Composite composite) {
        super.createControl(composite);
        boolean isDisabledAI = AISettingsManager.getInstance().getSettings().isAiDisabled();
        if (!isDisabledAI) {
            this.aiResolveButton = createAIResolveButton(buttonsPanel);
            aiResolveButton.setEnabled(false);
            mappingRules.moveBelow(aiResolveButton);
        }

        if (mappingRules != null) {
            // Replace the default mapping rules handler with the extended dialog
            for (Listener listener : mappingRules.getListeners(SWT.Selection)) {
                mappingRules.removeListener(SWT.Selection, listener);
            }
            mappingRules.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openEEMappingRulesDialog()));
        }

        createMigrateConstraintsPanel(buttonsPanel);
    }

    /**
     * The panel is placed under the preview button when that button exists. Otherwise it stays
     * where it was created in the buttons panel.
     */
    private void createMigrateConstraintsPanel(Composite parent) {
        DatabaseConsumerSettings settings = getDatabaseConsumerSettings();
        ExpandableComposite constraintsExpander = UIUtils.createExpandableCompositeWithSeparator(
                parent,
                SWT.NONE,
                ExpandableComposite.TWISTIE | ExpandableComposite.FOCUS_TITLE);
        constraintsExpander.setText(DTEEMessages.database_consumer_page_mapping_migrate_constraints);
        constraintsExpander.setExpanded(true);
        constraintsExpander.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The parent is laid out again on expand or collapse, so the surrounding buttons move to
        // fit the new height.
        constraintsExpander.addExpansionListener(IExpansionListener.expansionStateChangedAdapter(e -> parent.layout(true, true)));
        if (previewButton != null) {
            constraintsExpander.moveBelow(previewButton);
        }

        Composite constraintsPanel = UIUtils.createComposite(constraintsExpander, 1);
        constraintsExpander.setClient(constraintsPanel);

        // Each checkbox starts from the flag already stored in the consumer settings, so reopening
        // the page shows the earlier choice.
        migratePrimaryKeys = UIUtils.createCheckbox(
                constraintsPanel,
                DTEEMessages.database_consumer_page_mapping_migrate_primary_keys,
                DTEEMessages.database_consumer_page_mapping_migrate_primary_keys_tip,
                EEConstraintMigrationSettings.isMigratePrimaryKeys(settings),
                1
        );
        // The viewer is refreshed after the flag is stored, because getMappingChildren reads the
        // flag when it rebuilds each container's children.
        migratePrimaryKeys.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            EEConstraintMigrationSettings.setMigratePrimaryKeys(settings, migratePrimaryKeys.getSelection());
            mappingViewer.refresh();
        }));

        migrateForeignKeys = UIUtils.createCheckbox(
                constraintsPanel,
                DTEEMessages.database_consumer_page_mapping_migrate_foreign_keys,
                DTEEMessages.database_consumer_page_mapping_migrate_foreign_keys_tip,
                EEConstraintMigrationSettings.isMigrateForeignKeys(settings),
                1
        );
        migrateForeignKeys.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            EEConstraintMigrationSettings.setMigrateForeignKeys(settings, migrateForeignKeys.getSelection());
            mappingViewer.refresh();
        }));

        // Sets the enabled state once at creation. Later changes come from activatePage and
        // onMappingChanged.
        updateMigrateConstraintsState();
    }

    /**
     * This can be called before the panel exists or after its widgets are disposed, so it returns
     * early in those cases. Both checkboxes are enabled only when at least one container mapping
     * allows constraint migration. With no mappings at all, both are disabled.
     */
    private void updateMigrateConstraintsState() {
        if (migratePrimaryKeys == null || migratePrimaryKeys.isDisposed() ||
                migrateForeignKeys == null || migrateForeignKeys.isDisposed()) {
            return;
        }
        boolean canMigrate = getDatabaseConsumerSettings().getDataMappings().values().stream()
                .anyMatch(DatabaseMappingConstraint::canMigrateConstraints);
        migratePrimaryKeys.setEnabled(canMigrate);
        migrateForeignKeys.setEnabled(canMigrate);
    }

    @Override
    public void activatePage() {
        super.activatePage();
        updateMigrateConstraintsState();
    }

    /**
     * Attribute mappings always come first. Constraint mappings are added only when the
     * container's mapping type is not unspecified and at least one flag is set. For example, with
     * primary keys on and foreign keys off, a table with one primary key and two foreign keys
     * shows its attributes plus only the primary key row. If reading the constraints fails, the
     * error is logged and the attribute rows alone are returned.
     */
    protected Object[] getMappingChildren(DatabaseMappingContainer containerMapping) {
        List<Object> children = new ArrayList<>(containerMapping.getAttributeMappings());
        DatabaseConsumerSettings settings = getDatabaseConsumerSettings();
        boolean migratePrimaryKeys = EEConstraintMigrationSettings.isMigratePrimaryKeys(settings);
        boolean migrateForeignKeys = EEConstraintMigrationSettings.isMigrateForeignKeys(settings);
        if (containerMapping.getMappingType() != DatabaseMappingType.unspecified &&
                (migratePrimaryKeys || migrateForeignKeys)) {
            try {
                // Only DatabaseMappingConstraint objects of primary or foreign key type are kept.
                // Any other extra mapping objects are ignored.
                for (DatabaseMappingObject mappingObject : settings.getExtraMappingObjects(new LoggingProgressMonitor(log), containerMapping)) {
                    if (mappingObject instanceof DatabaseMappingConstraint constraintMapping) {
                        if (constraintMapping.getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY && migratePrimaryKeys) {
                            children.add(constraintMapping);
                        } else if (constraintMapping.getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY && migrateForeignKeys) {
                            children.add(constraintMapping);
                        }
                    }
                }
            } catch (DBException e) {
                log.debug("Error reading constraint mappings for " + containerMapping.getTargetName(), e);
            }
        }
        return children.toArray();
    }

    @Override
    protected boolean hasMappingChildren(Object element) {
        if (element instanceof DatabaseMappingConstraint constraint) {
            return constraint.getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY;
        }
        return super.hasMappingChildren(element);
    }

    @Override
    protected Object[] getElementChildren(Object element) {
        if (element instanceof DatabaseMappingConstraint constraint
                && constraint.getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY) {
            try {
                return constraint.getChildRows(new LoggingProgressMonitor(log)).toArray();
            } catch (DBException e) {
                log.debug("Error building foreign key detail rows", e);
                return new Object[0];
            }
        }
        return super.getElementChildren(element);
    }

    /**
     * Marks every constraint detail row as a configuration row, as opposed to a data mapping row.
     */
    protected boolean isConfigurationRow(Object element) {
        return element instanceof DatabaseMappingConstraint.DetailRow;
    }

    /**
     * Toggling a foreign key row expands it so its detail rows show at once. Toggling other rows
     * does not expand them.
     */
    protected boolean shouldExpandOnToggle(DatabaseMappingObject mapping) {
        return mapping instanceof DatabaseMappingConstraint constraint
                && constraint.getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY;
    }

    @Override
    protected String getSourceLabel(DatabaseMappingObject mapping) {
        if (mapping instanceof DatabaseMappingConstraint constraintMapping) {
            return getConstraintLabel(constraintMapping);
        }
        if (mapping instanceof DatabaseMappingConstraint.DetailRow) {
            return mapping.getSource() != null ? mapping.getSource().getName() : "?";
        }
        return super.getSourceLabel(mapping);
    }

    @Override
    protected String getMappingTooltip(DatabaseMappingObject mapping) {
        return switch (mapping) {
            case DatabaseMappingConstraint constraintMapping when constraintMapping.getMappingType() == DatabaseMappingType.skip ->
                    constraintMapping.getSkipReason();
            case DatabaseMappingConstraint.TargetColumnRow row -> row.getErrorTooltip();
            case DatabaseMappingConstraint.SourceColumnRow row -> row.getErrorTooltip();
            default -> super.getMappingTooltip(mapping);
        };
    }

    @Override
    protected DatabaseMappingContainer getMappingContainer(DatabaseMappingObject mapping) {
        if (mapping instanceof DatabaseMappingConstraint constraintMapping) {
            return constraintMapping.getParent();
        }
        if (mapping instanceof DatabaseMappingConstraint.DetailRow detailRow) {
            return detailRow.getConstraint().getParent();
        }
        return super.getMappingContainer(mapping);
    }

    @Override
    protected Object getTargetEditValue(DatabaseMappingObject mapping) {
        if (mapping instanceof DatabaseMappingConstraint.TargetColumnRow row) {
            return row.getTargetName();
        }
        if (mapping instanceof DatabaseMappingConstraint constraintMapping) {
            if (constraintMapping.getMappingType() == DatabaseMappingType.existing) {
                return constraintMapping.getTarget() == null ? constraintMapping.getTargetName() : constraintMapping.getTarget();
            }
            return constraintMapping.getTargetName();
        }
        return super.getTargetEditValue(mapping);
    }

    @Override
    protected void applyMappingType(DatabaseMappingObject mapping, DatabaseMappingType mappingType) throws DBException {
        if (mapping instanceof DatabaseMappingConstraint constraintMapping) {
            constraintMapping.setMappingType(mappingType);
            return;
        }
        super.applyMappingType(mapping, mappingType);
    }

    @Override
    protected void applyMappingSkip(Object element) throws DBException {
        if (element instanceof DatabaseMappingConstraint constraintMapping) {
            constraintMapping.setMappingType(DatabaseMappingType.skip);
            return;
        }
        super.applyMappingSkip(element);
    }

    @Override
    protected void applyMappingTransfer(Object element) throws DBException {
        if (element instanceof DatabaseMappingConstraint constraintMapping) {
            constraintMapping.setMappingType(constraintMapping.getParent().getTarget() instanceof DBSEntity
                    ? DatabaseMappingType.existing
                    : DatabaseMappingType.create);
            return;
        }
        super.applyMappingTransfer(element);
    }

    @Override
    protected CustomComboBoxCellEditor createMappingTypeEditor(DatabaseMappingObject mapping) {
        if (mapping instanceof DatabaseMappingConstraint constraintMapping) {
            List<String> mappingTypes = new ArrayList<>();
            DatabaseMappingType mappingType = constraintMapping.getMappingType();
            if (mappingType != DatabaseMappingType.skip) {
                mappingTypes.add(mappingType.name());
            }
            DatabaseMappingType parentMapping = constraintMapping.getParent().getMappingType();
            if (mappingType != DatabaseMappingType.create && parentMapping.isValid()) {
                mappingTypes.add(DatabaseMappingType.create.name());
            }
            if (mappingType != DatabaseMappingType.existing && constraintMapping.getParent().getTarget() instanceof DBSEntity) {
                mappingTypes.add(DatabaseMappingType.existing.name());
            }
            return new CustomComboBoxCellEditor(mappingViewer, mappingViewer.getTree(),
                    mappingTypes.toArray(new String[0]), SWT.DROP_DOWN | SWT.READ_ONLY);
        }
        return super.createMappingTypeEditor(mapping);
    }

    @Override
    protected void setMappingTarget(DBRProgressMonitor monitor, DatabaseMappingObject mapping, String name, boolean forceRefresh, boolean updateAttributesNames) {
        if (mapping instanceof DatabaseMappingConstraint.TargetColumnRow row) {
            try {
                row.getConstraint().setManualReferencedTarget(monitor, name);
            } catch (DBException e) {
                log.debug("Error resolving referenced target table '" + name + "' for foreign key", e);
            }
            mappingViewer.refresh(row.getConstraint());
            return;
        }
        if (mapping instanceof DatabaseMappingConstraint constraintMapping) {
            // The literal "[skip]" marks the constraint as skipped. Any other name becomes a new
            // target name with type create.
            if (name.equals("[skip]")) {
                constraintMapping.setMappingType(DatabaseMappingType.skip);
            } else {
                constraintMapping.setTargetName(name);
                constraintMapping.setMappingType(DatabaseMappingType.create);
            }
            return;
        }
        super.setMappingTarget(monitor, mapping, name, forceRefresh, updateAttributesNames);
    }

    @Override
    protected CellEditor createTargetEditor(Object element) throws DBException {
        if (element instanceof DatabaseMappingConstraint.TargetColumnRow) {
            DBRProgressMonitor monitor = new LoggingProgressMonitor(log);
            List<String> items = new ArrayList<>();
            for (DatabaseMappingContainer container : getDatabaseConsumerSettings().getDataMappings().values()) {
                if (container.getMappingType().isValid()) {
                    addUnique(items, container.getTargetName());
                }
            }
            DBSObjectContainer targetContainer = getDatabaseConsumerSettings().getContainer();
            if (targetContainer != null) {
                for (DBSObject child : CommonUtils.safeCollection(targetContainer.getChildren(monitor))) {
                    if (child instanceof DBSDataManipulator) {
                        addUnique(items, child.getName());
                    }
                }
            }
            return new CustomComboBoxCellEditor(mappingViewer, mappingViewer.getTree(), items.toArray(new String[0]), SWT.DROP_DOWN | SWT.READ_ONLY);
        }
        return super.createTargetEditor(element);
    }

    /**
     * Empty values and values already present are left out, so a table that is both a mapped
     * target and an existing child appears once.
     */
    private static void addUnique(List<String> items, String value) {
        if (!CommonUtils.isEmpty(value) && !items.contains(value)) {
            items.add(value);
        }
    }

    @Override
    protected boolean isTargetEditable(DatabaseMappingObject mapping) {
        if (mapping instanceof DatabaseMappingConstraint.SourceColumnRow) {
            return false;
        }
        return super.isTargetEditable(mapping);
    }

    /**
     * Builds the constraint name followed by its columns in parentheses. For example, a key
     * "pk_orders" on columns id and region gives "pk_orders (id, region)". A column with no source
     * attribute shows as "?", and a constraint without attribute mappings shows its name alone.
     */
    private static String getConstraintLabel(DatabaseMappingConstraint constraintMapping) {
        StringBuilder label = new StringBuilder();
        label.append(constraintMapping.getSource().getName());
        if (!constraintMapping.getAttributeMappings().isEmpty()) {
            label.append(" (");
            for (int i = 0; i < constraintMapping.getAttributeMappings().size(); i++) {
                if (i > 0) {
                    label.append(", ");
                }
                DBSEntityAttribute sourceAttribute = constraintMapping.getAttributeMappings().get(i).getSourceAttribute();
                label.append(sourceAttribute == null ? "?" : sourceAttribute.getName());
            }
            label.append(")");
        }
        return label.toString();
    }

    /**
     * Does nothing without a target container or data source. The dialog receives the data of the
     * top-level tree items only, which are the container mappings. After OK, the tree, the
     * mappings, the buttons and page completion are all brought up to date.
     */
    private void openEEMappingRulesDialog() {
        DBSObjectContainer container = getDatabaseConsumerSettings().getContainer();
        if (container == null) {
            return;
        }
        DBPDataSource dataSource = container.getDataSource();
        if (dataSource == null) {
            return;
        }
        List<Object> elementList = Arrays.stream(mappingViewer.getTree().getItems())
                .map(Widget::getData)
                .toList();
        EEMappingRulesDialog dialog = new EEMappingRulesDialog(getShell(), dataSource, elementList);
        if (dialog.open() == IDialogConstants.OK_ID) {
            mappingViewer.refresh();
            updateMappingsAndButtons();
            updatePageCompletion();
        }
    }

    @Override
    protected void onMappingChanged(SelectionChangedEvent event) {
        super.onMappingChanged(event);
        updateMigrateConstraintsState();
        if (aiResolveButton != null) {
            aiResolveButton.setEnabled(hasMappings(getSelectedMapping()));
        }
    }

    /**
     * Before any work, the handler checks three things in order: a valid AI configuration, a
     * target container, and the user's consent to send metadata. If any check fails, or the checks
     * throw, it shows an error or returns quietly without starting the progress task.
     */
    private Button createAIResolveButton(Composite parent) {
        SelectionListener selectionListener = SelectionListener.widgetSelectedAdapter(event -> {
            try {
                if (!AIUtils.hasValidConfiguration()) {
                    DBWorkbench.getPlatformUI().showError(
                            AIUIAdvancedMessages.ai_popup_description_title,
                            AIUIAdvancedMessages.ai_token_not_specified_message
                    );
                    return;
                }
                DBSObjectContainer container = getDatabaseConsumerSettings().getContainer();
                if (container == null) {
                    DBWorkbench.getPlatformUI().showError(
                            DTEEMessages.ai_data_transfer_error_title,
                            DTEEMessages.ai_data_transfer_error_no_container
                    );
                    return;
                }
                DBPDataSourceContainer dataSourceContainer;
                // The container may itself be the data source container. Otherwise the container
                // is taken from its data source.
                if (container instanceof DBPDataSourceContainer dbpDataSourceContainer) {
                    dataSourceContainer = dbpDataSourceContainer;
                } else {
                    dataSourceContainer = container.getDataSource().getContainer();
                }
                AIContextSettingsDataSource settings = new AIContextSettingsDataSource(dataSourceContainer);
                if (!AIUIUtils.confirmMetaTransfer(settings)) {
                    return;
                }
            } catch (DBException ex) {
                DBWorkbench.getPlatformUI().showError(
                        DTEEMessages.ai_data_transfer_error_title,
                        DTEEMessages.ai_data_transfer_error_config_check_failed,
                        ex
                );
                return;
            }

            getWizard().runWithProgress(monitor -> {

                // Each container mapping is wrapped with a row supplier that reads sample rows
                // only when the resolver asks for them, using the progress task's monitor.
                List<DTTContainer> containers = getDatabaseConsumerSettings().getDataMappings().values()
                        .stream()
                        .map(it -> new DTTContainer(it, maxRows -> getRows(monitor, it, maxRows)))
                        .toList();

                try {
                    // The mode saved by the mapping rules dialog is used. When no mode is read
                    // back, ALL is the default.
                    MappingMode savedMode = CommonUtils.valueOf(MappingMode.class, preferenceStore.getString(EEMappingRulesDialog.PREF_AI_MAPPING_MODE));
                    MappingMode mode = savedMode == null ? MappingMode.ALL : savedMode;
                    targetTypeResolver.resolve(
                            monitor,
                            getDatabaseConsumerSettings().getContainer(),
                            containers,
                            mode
                    );
                } catch (DBException ex) {
                    DBWorkbench.getPlatformUI().showError(
                            DTEEMessages.database_consumer_page_mapping_resolve_target_type_error_title,
                            DTEEMessages.database_consumer_page_mapping_resolve_target_type_error_message,
                            ex
                    );
                }
            });
        });
        return UIUtils.createDialogButton(
                parent,
                DTEEMessages.ai_data_transfer_button_label,
                AIIcons.AI,
                DTEEMessages.ai_data_transfer_button_tip,
                selectionListener
        );
    }

    /**
     * Reads sample rows by temporarily pointing the mapping's pipe at a PreviewConsumer and
     * running the producer with maxRows as the limit. The finally block restores the original
     * consumer and closes the preview, so the pipe is left as the wizard had it even when the
     * transfer throws. A mapping without a pipe yields an empty list.
     */
    private List<Object[]> getRows(
            DBRProgressMonitor monitor,
            DatabaseMappingContainer container,
            int maxRows
    ) throws DBException {
        DataTransferPipe pipe = getPipe(container);
        if (pipe == null) {
            return List.of();
        }
        DataTransferSettings dtSettings = getWizard().getSettings();

        PreviewConsumer previewConsumer = new PreviewConsumer(monitor, container);
        IDataTransferConsumer originalConsumer = pipe.getConsumer();
        try {
            pipe.setConsumer(previewConsumer);
            pipe.initPipe(
                    dtSettings,
                    0,
                    1
            );

            IDataTransferProducer producer = pipe.getProducer();
            producer.transferData(
                    previewConsumer.getCtlMonitor(),
                    previewConsumer,
                    dtSettings.getProcessor() == null ? null : dtSettings.getProcessor().getInstance(),
                    dtSettings.getNodeSettings(producer),
                    null,
                    maxRows
            );
        } finally {
            pipe.setConsumer(originalConsumer);
            previewConsumer.close();
        }
        return previewConsumer.getRows();
    }
}
