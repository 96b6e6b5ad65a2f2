/*
 * Stand-in for the host platform's mapping page of the database consumer: a tree of the table
 * mappings and their children (columns Source, Target, Target type, Mapping; target and mapping
 * cells edited in place; a row's check box transfers or skips it) beside the buttons panel with
 * Mapping rules and Preview. Its protected members are what a page built on it uses and overrides.
 */
package org.jkiss.dbeaver.tools.transfer.ui.pages.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferPipe;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingObject;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingType;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.jkiss.utils.CommonUtils;

/**
 * This stub has no target container chooser; the host's page picks the target container above the
 * tree and offers more buttons than these two.
 */
public class DatabaseConsumerPageMapping extends WizardPage {

    private static final Log log = Log.getLog(DatabaseConsumerPageMapping.class);
    private static final int PREVIEW_ROWS = 10;

    protected CheckboxTreeViewer mappingViewer;
    protected Composite buttonsPanel;
    protected Button mappingRules;
    protected Button previewButton;
    private DatabaseConsumerSettings consumerSettings;

    public DatabaseConsumerPageMapping() {
        super("mapping");
        setTitle("Tables mapping");
        setDescription("Map the source tables and their columns to the target container");
    }

    @Override
    public DataTransferWizard getWizard() {
        return (DataTransferWizard) super.getWizard();
    }

    protected DatabaseConsumerSettings getDatabaseConsumerSettings() {
        if (consumerSettings == null) {
            DataTransferSettings settings = getWizard().getSettings();
            consumerSettings = (DatabaseConsumerSettings) settings.getNodeSettings(settings.getDataPipes().getFirst().getConsumer());
        }
        return consumerSettings;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 2);
        mappingViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 700;
        gridData.heightHint = 420;
        mappingViewer.getTree().setLayoutData(gridData);
        mappingViewer.getTree().setHeaderVisible(true);
        mappingViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((Collection<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                return getElementChildren(element);
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return hasMappingChildren(element);
            }
        });
        createColumn("Source", 220, this::getSourceLabel, null);
        createColumn("Target", 170, m -> m.getMappingType() == DatabaseMappingType.skip && !isConfigurationRow(m) ? "[skip]" : CommonUtils.toString(m.getTargetName()),
            new EditingSupport(mappingViewer) {
                @Override
                protected boolean canEdit(Object element) {
                    return element instanceof DatabaseMappingObject mapping && isTargetEditable(mapping);
                }

                @Override
                protected CellEditor getCellEditor(Object element) {
                    try {
                        return createTargetEditor(element);
                    } catch (DBException e) {
                        log.debug("Cannot create the target editor", e);
                        return null;
                    }
                }

                @Override
                protected Object getValue(Object element) {
                    Object value = getTargetEditValue((DatabaseMappingObject) element);
                    return value instanceof DBPNamedObject named ? named.getName() : CommonUtils.toString(value);
                }

                @Override
                protected void setValue(Object element, Object value) {
                    if (!CommonUtils.isEmpty((String) value) && !value.equals(getValue(element))) {
                        setMappingTarget(new LoggingProgressMonitor(log), (DatabaseMappingObject) element, (String) value, true, true);
                        mappingViewer.update(element, null);
                        updatePageCompletion();
                    }
                }
            });
        createColumn("Target type", 170, m -> m instanceof DatabaseMappingAttribute attribute ? attribute.getTargetType() : "", null);
        createColumn("Mapping", 80, m -> isConfigurationRow(m) ? "" : m.getMappingType().name(), new EditingSupport(mappingViewer) {
            @Override
            protected boolean canEdit(Object element) {
                return element instanceof DatabaseMappingObject && !isConfigurationRow(element);
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                return createMappingTypeEditor((DatabaseMappingObject) element);
            }

            @Override
            protected Object getValue(Object element) {
                return ((DatabaseMappingObject) element).getMappingType().name();
            }

            @Override
            protected void setValue(Object element, Object value) {
                if (!CommonUtils.isEmpty((String) value)) {
                    try {
                        applyMappingType((DatabaseMappingObject) element, DatabaseMappingType.valueOf((String) value));
                    } catch (DBException e) {
                        DBWorkbench.getPlatformUI().showError("Mapping", "Cannot change the mapping", e);
                    }
                    refreshMapping((DatabaseMappingObject) element);
                }
            }
        });
        ColumnViewerToolTipSupport.enableFor(mappingViewer);
        mappingViewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isChecked(Object element) {
                return element instanceof DatabaseMappingObject mapping && mapping.getMappingType().isValid();
            }

            @Override
            public boolean isGrayed(Object element) {
                return isConfigurationRow(element);
            }
        });
        mappingViewer.addCheckStateListener(event -> toggleMapping(event.getElement(), event.getChecked()));
        mappingViewer.addSelectionChangedListener(this::onMappingChanged);

        buttonsPanel = UIUtils.createPlaceholder(composite, 1, 5);
        buttonsPanel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        mappingRules = UIUtils.createDialogButton(buttonsPanel, "Mapping rules...", SelectionListener.widgetSelectedAdapter(e -> {
            DBSObjectContainer container = getDatabaseConsumerSettings().getContainer();
            if (container != null && new MappingRulesDialog(getShell(), container.getDataSource(),
                new ArrayList<>(getDatabaseConsumerSettings().getDataMappings().values())).open() == IDialogConstants.OK_ID) {
                mappingViewer.refresh();
            }
        }));
        previewButton = UIUtils.createDialogButton(buttonsPanel, "Preview...", SelectionListener.widgetSelectedAdapter(e -> showPreview()));
        setControl(composite);
    }

    private void createColumn(String title, int width, Function<DatabaseMappingObject, String> label, EditingSupport editingSupport) {
        TreeViewerColumn column = new TreeViewerColumn(mappingViewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element instanceof DatabaseMappingObject mapping ? label.apply(mapping) : "";
            }

            @Override
            public String getToolTipText(Object element) {
                return element instanceof DatabaseMappingObject mapping ? getMappingTooltip(mapping) : null;
            }
        });
        column.setEditingSupport(editingSupport);
    }

    private void toggleMapping(Object element, boolean checked) {
        if (element instanceof DatabaseMappingObject mapping && !isConfigurationRow(element)) {
            try {
                if (checked) {
                    applyMappingTransfer(element);
                } else {
                    applyMappingSkip(element);
                }
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError("Mapping", "Cannot change the mapping", e);
            }
            refreshMapping(mapping);
            if (shouldExpandOnToggle(mapping)) {
                mappingViewer.setExpandedState(element, true);
            }
        }
        mappingViewer.refresh(element);
        updatePageCompletion();
    }

    private void refreshMapping(DatabaseMappingObject mapping) {
        DatabaseMappingContainer container = getMappingContainer(mapping);
        if (container != null) {
            mappingViewer.refresh(container);
        } else {
            mappingViewer.refresh();
        }
    }

    /**
     * Lists up to PREVIEW_ROWS rows as plain text in a message box, where the host shows its
     * preview in a dialog with a grid of values.
     */
    private void showPreview() {
        if (getSelectedMapping() instanceof DatabaseMappingContainer container && getPipe(container) != null) {
            PreviewConsumer preview = new PreviewConsumer(new LoggingProgressMonitor(log), container, PREVIEW_ROWS);
            try {
                getPipe(container).getProducer().transferData(preview.getCtlMonitor(), preview, null, null, null, PREVIEW_ROWS);
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError("Preview", "Cannot read " + container.getSource().getName(), e);
                return;
            }
            StringBuilder text = new StringBuilder();
            for (Object[] row : preview.getRows()) {
                text.append(Arrays.toString(row)).append('\n');
            }
            DBWorkbench.getPlatformUI().showMessageBox("Preview of " + container.getSource().getName(), text.toString(), false);
        }
    }

    /** Builds the table mappings of the pipes not mapped yet, then shows them. */
    public void activatePage() {
        DatabaseConsumerSettings settings = getDatabaseConsumerSettings();
        try {
            for (DataTransferPipe pipe : getWizard().getSettings().getDataPipes()) {
                if (pipe.getProducer().getDatabaseObject() instanceof DBSDataContainer source && !settings.getDataMappings().containsKey(source)) {
                    settings.getDataMappings().put(source, new DatabaseMappingContainer(new LoggingProgressMonitor(log), settings, source));
                }
            }
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Mapping", "Cannot read the source tables", e);
        }
        if (mappingViewer.getInput() == null) {
            mappingViewer.setInput(settings.getDataMappings().values());
        } else {
            mappingViewer.refresh();
        }
        updateMappingsAndButtons();
        updatePageCompletion();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            activatePage();
        }
    }

    protected DataTransferPipe getPipe(DatabaseMappingContainer container) {
        return getWizard().getSettings().getDataPipes().stream()
            .filter(pipe -> pipe.getProducer().getDatabaseObject() == container.getSource())
            .findFirst().orElse(null);
    }

    protected DatabaseMappingObject getSelectedMapping() {
        return mappingViewer.getStructuredSelection().getFirstElement() instanceof DatabaseMappingObject mapping ? mapping : null;
    }

    protected boolean hasMappings(DatabaseMappingObject mapping) {
        return mapping instanceof DatabaseMappingContainer container && !container.getAttributeMappings().isEmpty();
    }

    protected void onMappingChanged(SelectionChangedEvent event) {
        updateMappingsAndButtons();
    }

    protected void updateMappingsAndButtons() {
        previewButton.setEnabled(getSelectedMapping() instanceof DatabaseMappingContainer);
    }

    /** Complete when every table mapping has a target container to go to. */
    protected void updatePageCompletion() {
        setPageComplete(getDatabaseConsumerSettings().getDataMappings().values().stream()
            .noneMatch(container -> container.getMappingType() == DatabaseMappingType.unspecified));
    }

    protected boolean hasMappingChildren(Object element) {
        return element instanceof DatabaseMappingContainer;
    }

    protected Object[] getElementChildren(Object element) {
        return element instanceof DatabaseMappingContainer container ? getMappingChildren(container) : new Object[0];
    }

    protected Object[] getMappingChildren(DatabaseMappingContainer containerMapping) {
        return containerMapping.getAttributeMappings().toArray();
    }

    /** A row that only shows configuration: no mapping type of its own, its check box follows its owner. */
    protected boolean isConfigurationRow(Object element) {
        return false;
    }

    protected boolean shouldExpandOnToggle(DatabaseMappingObject mapping) {
        return false;
    }

    protected String getSourceLabel(DatabaseMappingObject mapping) {
        return mapping.getSource() == null ? "" : mapping.getSource().getName();
    }

    protected String getMappingTooltip(DatabaseMappingObject mapping) {
        return null;
    }

    protected DatabaseMappingContainer getMappingContainer(DatabaseMappingObject mapping) {
        if (mapping instanceof DatabaseMappingAttribute attribute) {
            return attribute.getParent();
        }
        return mapping instanceof DatabaseMappingContainer container ? container : null;
    }

    protected Object getTargetEditValue(DatabaseMappingObject mapping) {
        return mapping.getTargetName();
    }

    protected boolean isTargetEditable(DatabaseMappingObject mapping) {
        return true;
    }

    /**
     * This stub gives a plain text editor; the host's target cell is a combo listing the target's
     * existing tables or columns, in which a new name can also be typed.
     */
    protected CellEditor createTargetEditor(Object element) throws DBException {
        return new TextCellEditor(mappingViewer.getTree());
    }

    protected CustomComboBoxCellEditor createMappingTypeEditor(DatabaseMappingObject mapping) {
        return new CustomComboBoxCellEditor(mappingViewer, mappingViewer.getTree(),
            Arrays.stream(DatabaseMappingType.values()).filter(type -> type != DatabaseMappingType.unspecified).map(Enum::name).toArray(String[]::new),
            SWT.DROP_DOWN | SWT.READ_ONLY);
    }

    protected void setMappingTarget(DBRProgressMonitor monitor, DatabaseMappingObject mapping, String name, boolean forceRefresh, boolean updateAttributesNames) {
        try {
            if (mapping instanceof DatabaseMappingContainer container) {
                container.setTargetName(monitor, name);
            } else if (mapping instanceof DatabaseMappingAttribute attribute) {
                attribute.setTargetName(name);
            }
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Mapping", "Cannot map to " + name, e);
        }
        if (forceRefresh) {
            refreshMapping(mapping);
        }
    }

    protected void applyMappingType(DatabaseMappingObject mapping, DatabaseMappingType mappingType) throws DBException {
        if (mapping instanceof DatabaseMappingContainer container) {
            container.setMappingType(mappingType);
        } else if (mapping instanceof DatabaseMappingAttribute attribute) {
            attribute.setMappingType(mappingType);
        }
    }

    protected void applyMappingSkip(Object element) throws DBException {
        if (element instanceof DatabaseMappingObject mapping) {
            applyMappingType(mapping, DatabaseMappingType.skip);
        }
    }

    /** Transfers into the existing target when there is one, else into a new one. */
    protected void applyMappingTransfer(Object element) throws DBException {
        if (element instanceof DatabaseMappingContainer container) {
            container.setTargetName(new LoggingProgressMonitor(log), container.getTargetName());
        } else if (element instanceof DatabaseMappingAttribute attribute) {
            attribute.setMappingType(attribute.getParent().getTarget() != null ? DatabaseMappingType.existing : DatabaseMappingType.create);
        }
    }
}
