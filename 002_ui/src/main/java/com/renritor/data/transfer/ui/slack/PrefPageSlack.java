/*
 * A preference page that edits the global list of Slack profiles. createPreferenceContent loads
 * the stored profiles, tries to resolve their secrets, and shows them in a table editor. Adding or
 * editing a profile goes through a modal dialog that builds either a token or an OAuth profile
 * from one of two configuration parts. The test button runs a connection job and then lists the
 * scopes the profile holds. Nothing is stored until performOk hands the table's current rows to
 * the profile manager, which replaces the saved set.
 */
package com.renritor.data.transfer.ui.slack;

import com.renritor.data.transfer.slack.SlackScope;
import com.renritor.data.transfer.slack.profile.SlackOAuthProfile;
import com.renritor.data.transfer.slack.profile.SlackProfile;
import com.renritor.data.transfer.slack.profile.SlackProfileManager;
import com.renritor.data.transfer.slack.profile.SlackTokenProfile;
import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.StringEditorTableFactory;
import org.jkiss.dbeaver.ui.controls.StringEditorTableUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;

/**
 * Global Slack profile preferences.
 */
public class PrefPageSlack extends AbstractPrefPage implements IWorkbenchPreferencePage {

    public static final String PAGE_ID = "com.renritor.preferences.slack";

    /**
     * Shared manager; it is read once when the page content is built and written once in
     * performOk.
     */
    private final SlackProfileManager profileManager = SlackProfileManager.getInstance();

    /**
     * Assigned in createPreferenceContent, so performOk relies on the page content having been
     * created first.
     */
    private SlackProfileTableFactory profileTableFactory;

    public PrefPageSlack() {
        noDefaultButton();
    }

    @Override
    public void init(IWorkbench workbench) {
        // Nothing to initialize.
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);

        // The group has two columns, so the table and the vertical toolbar from createRightArea
        // sit side by side. The test button row is added to this same group.
        Composite group = UIUtils.createTitledComposite(composite, DTEEMessages.pref_page_slack_group_profiles, 2, GridData.FILL_HORIZONTAL, 300);
        // Profiles are loaded and their secrets resolved before the table is created, so the rows
        // start from the stored values.
        profileTableFactory = new SlackProfileTableFactory(group, loadProfiles());
        profileTableFactory.createTable();
        return composite;
    }

    @Override
    public boolean performOk() {
        try {
            // Replaces the whole stored set with the table rows, in table order, including rows
            // added, edited or removed in this session.
            profileManager.setProfiles(profileTableFactory.getProfiles());
            return true;
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                DTEEMessages.pref_page_slack_save_error_title,
                DTEEMessages.pref_page_slack_save_error_message,
                e
            );
            // Returning false keeps the preference dialog open, so the user's edits are not lost
            // and saving can be retried.
            return false;
        }
    }

    private List<SlackProfile> loadProfiles() {
        List<SlackProfile> profiles = profileManager.getProfiles();
        // A secret that fails to resolve shows an error for that profile, but the loop continues
        // and the profile is still listed.
        for (SlackProfile profile : profiles) {
            try {
                profile.resolveSecrets();
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(
                    DTEEMessages.pref_page_slack_load_error_title,
                    DTEEMessages.pref_page_slack_load_error_message,
                    e
                );
            }
        }
        return profiles;
    }

    private void testConnection(SlackProfile profile) {
        // The result dialog opens only when the job reports success. The capabilities it shows are
        // read from the profile after refreshState has run.
        if (SlackUIUtils.runConnectionJob(getShell(), "Test Slack connection", profile::refreshState)) {
            new ConnectionTestResultDialog(getShell(), profile.getCapabilities()).open();
        }
    }

    /**
     * An informational dialog that lists the Slack scopes of a tested profile, with a warning
     * first when file writing is not among them.
     */
    private static final class ConnectionTestResultDialog extends BaseDialog {

        private final Set<SlackScope> capabilities;

        private ConnectionTestResultDialog(Shell shell, Set<SlackScope> capabilities) {
            super(shell, DTEEMessages.pref_page_slack_test_success_title, null);
            this.capabilities = capabilities;
        }

        @Override
        protected Composite createDialogArea(Composite parent) {
            Composite composite = super.createDialogArea(parent);
            Composite contents = UIUtils.createPlaceholder(composite, 1, 5);
            contents.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(500, SWT.DEFAULT).create());

            UIUtils.createLabel(contents, DTEEMessages.pref_page_slack_test_success_message);
            createCapabilityLabels(contents, capabilities);
            return composite;
        }

        private void createCapabilityLabels(Composite parent, Set<SlackScope> capabilities) {
            // The warning is created before the loop, so it always appears above the info labels.
            if (!capabilities.contains(SlackScope.FILES)) {
                UIUtils.createWarningLabel(
                    parent,
                    DTEEMessages.pref_page_slack_test_files_write_missing,
                    GridData.FILL_HORIZONTAL,
                    1
                );
            }
            // One info label is created per scope in the set, in the set's iteration order.
            for (SlackScope capability : capabilities) {
                switch (capability) {
                    case FILES -> UIUtils.createInfoLabel(
                        parent,
                        DTEEMessages.pref_page_slack_test_files_write_available
                    );
                    case CHAT -> UIUtils.createInfoLabel(
                        parent,
                        DTEEMessages.pref_page_slack_test_chat_write_available
                    );
                    case DIRECT_MESSAGES -> UIUtils.createInfoLabel(
                        parent,
                        DTEEMessages.pref_page_slack_test_im_write_available
                    );
                    case GROUP_DIRECT_MESSAGES -> UIUtils.createInfoLabel(
                        parent,
                        DTEEMessages.pref_page_slack_test_mpim_write_available
                    );
                }
            }
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // Only an OK button is created, so the dialog can be closed but offers no other
            // action.
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        }
    }

    /**
     * A null argument opens the dialog in "new profile" mode. The result is null when the dialog
     * is cancelled, and callers treat null as "no change".
     */
    private SlackProfile promptForProfile(SlackProfile profile) {
        ConfigurationDialog dialog = new ConfigurationDialog(getShell(), profile);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.getValue() : null;
    }

    /**
     * A table editor in which each row carries a SlackProfile as item data. The values manager
     * turns off in-place text editing, so every change goes through the toolbar, double-click or
     * test actions below.
     */
    private final class SlackProfileTableFactory extends StringEditorTableFactory<SlackProfile> {

        /**
         * Used to size the table height so that this many rows are visible below the header.
         */
        private static final int VISIBLE_ROW_COUNT = 5;

        private ToolItem editItem;
        private ToolItem removeItem;
        private Button testButton;

        private SlackProfileTableFactory(Composite parent, List<SlackProfile> profiles) {
            super(parent, profiles, new SlackProfileValuesManager(), null, false);
        }

        @Override
        public Table createTable() {
            Table table = super.createTable();
            // Double-clicking a row does the same as the Edit tool item.
            table.addListener(SWT.MouseDoubleClick, event -> editSelectedProfile());
            // Runs once after the table is built, so the buttons start disabled while no row is
            // selected.
            buttonsRefresher.run();
            return table;
        }

        @Override
        protected void setLayout() {
            // Fills the width and sticks to the top without taking extra vertical space, so the
            // height comes only from the hint set in createValueColumn.
            GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
            layoutData.widthHint = 300;
            valueTable.setLayoutData(layoutData);
            valueTable.setLinesVisible(true);
        }

        @Override
        protected TableColumn createValueColumn() {
            TableColumn nameColumn = UIUtils.createTableColumn(valueTable, SWT.LEFT, DTEEMessages.pref_page_slack_column_name);
            TableColumn typeColumn = UIUtils.createTableColumn(valueTable, SWT.LEFT, DTEEMessages.pref_page_slack_column_type);
            valueTable.setHeaderVisible(true);

            // Casts the GridData that setLayout installed, so setLayout must run before this
            // method.
            GridData layoutData = (GridData) valueTable.getLayoutData();
            // computeTrim adds the table's borders and scroll bars to the client height of the
            // header plus five rows.
            layoutData.heightHint =
                valueTable.computeTrim(0, 0, 0, valueTable.getHeaderHeight() + valueTable.getItemHeight() * VISIBLE_ROW_COUNT).height;

            valueTable.addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                    // The width is split one third for type and the remainder for name. For
                    // example, a width of 301 gives type 100 and name 201, so the integer-division
                    // remainder goes to the name column.
                    int width = valueTable.getClientArea().width;
                    typeColumn.setWidth(width / 3);
                    nameColumn.setWidth(width - typeColumn.getWidth());
                }
            });
            // The name column is returned as the value column. The type text in column 1 is filled
            // separately in setTableItemValue.
            return nameColumn;
        }

        @Override
        protected void setTableItemValue(TableItem item, SlackProfile value) {
            super.setTableItemValue(item, value);
            // Null rows get empty type text, because getProfileType must not receive null.
            item.setText(1, value == null ? "" : getProfileType(value));
        }

        private String getProfileType(SlackProfile profile) {
            // The switch lists no default case, so the compiler accepts it only if these two types
            // cover every SlackProfile. A null value would throw, which is why the caller checks
            // for null first.
            return switch (profile) {
                case SlackTokenProfile ignored -> DTEEMessages.pref_page_slack_profile_type_static_tokens;
                case SlackOAuthProfile ignored -> DTEEMessages.pref_page_slack_profile_type_rotating_tokens;
            };
        }

        @Override
        protected Composite createRightArea() {
            // Created in the table's parent, the two-column group, so it takes the column to the
            // right of the table.
            Composite rightArea = UIUtils.createPlaceholder(valueTable.getParent(), 1, 0);
            rightArea.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

            ToolBar toolbar = new ToolBar(rightArea, SWT.VERTICAL);
            UIUtils.createToolItem(
                toolbar,
                DTEEMessages.pref_page_slack_group_profiles_button_add,
                UIIcon.ADD,
                SelectionListener.widgetSelectedAdapter(event -> addProfile())
            );
            removeItem = UIUtils.createToolItem(
                toolbar,
                DTEEMessages.pref_page_slack_group_profiles_button_remove,
                UIIcon.DELETE,
                SelectionListener.widgetSelectedAdapter(event -> removeSelectedProfile())
            );
            editItem = UIUtils.createToolItem(
                toolbar,
                DTEEMessages.pref_page_slack_group_profiles_button_edit,
                UIIcon.EDIT,
                SelectionListener.widgetSelectedAdapter(event -> editSelectedProfile())
            );

            // Two columns: the empty label grabs the spare width, which pushes the test button to
            // the right edge.
            Composite testButtonGroup = UIUtils.createComposite(valueTable.getParent(), 2);
            testButtonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            UIUtils.createEmptyLabel(testButtonGroup, 1, 1)
                .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            testButton = UIUtils.createDialogButton(
                testButtonGroup,
                DTEEMessages.pref_page_slack_group_profiles_button_test,
                SelectionListener.widgetSelectedAdapter(event -> testSelectedProfile())
            );

            return rightArea;
        }

        @Override
        protected Runnable buttonsRefresher() {
            // Remove, Edit and Test are enabled only while a row is selected.
            return () -> {
                boolean enabled = valueTable.getSelectionIndex() >= 0;
                removeItem.setEnabled(enabled);
                editItem.setEnabled(enabled);
                testButton.setEnabled(enabled);
            };
        }

        private List<SlackProfile> getProfiles() {
            // Returns the profile objects stored on the table items, in row order.
            return StringEditorTableUtils.collectCustomValues(valueTable);
        }

        private void addProfile() {
            SlackProfile profile = promptForProfile(null);
            if (profile != null) {
                addTableItem(profile);
            }
        }

        private void editSelectedProfile() {
            SlackProfile original = getSelectedProfile();
            if (original == null) {
                return;
            }

            SlackProfile profile = promptForProfile(original);
            if (profile != null) {
                // The profile returned by the dialog replaces the data and text of the currently
                // selected row.
                setTableItemValue(valueTable.getSelection()[0], profile);
            }
        }

        private void removeSelectedProfile() {
            SlackProfile profile = getSelectedProfile();
            if (profile == null) {
                return;
            }

            if (UIUtils.confirmAction(
                PrefPageSlack.this.getShell(),
                DTEEMessages.pref_page_slack_delete_title,
                NLS.bind(DTEEMessages.pref_page_slack_delete_message, profile.getName())
            )) {
                // After removal, the selection stays at the same index, or moves to the last row
                // if the removed row was last. For example, removing index 2 of three rows selects
                // index 1.
                int index = valueTable.getSelectionIndex();
                valueTable.remove(index);
                if (valueTable.getItemCount() > 0) {
                    valueTable.select(Math.min(index, valueTable.getItemCount() - 1));
                }
                // Programmatic remove and select do not fire SWT selection events, so the button
                // states are refreshed by hand here.
                buttonsRefresher.run();
            }
        }

        private void testSelectedProfile() {
            SlackProfile profile = getSelectedProfile();
            if (profile != null) {
                testConnection(profile);
                // The row is rewritten after the test, whether or not it succeeded, so its text
                // reflects the profile after refreshState.
                setTableItemValue(valueTable.getSelection()[0], profile);
            }
        }

        private SlackProfile getSelectedProfile() {
            int index = valueTable.getSelectionIndex();
            if (index < 0) {
                return null;
            }
            // Returns the object stored on the row itself, so a test acts on the same instance
            // that performOk will later save.
            return (SlackProfile) valueTable.getItem(index).getData("CUSTOM_EDITABLE_LIST_VALUE");
        }
    }

    /**
     * Shows each profile by its name, with no icon. It marks every value as not editable, and
     * prepareNewValue returns the original value unchanged.
     */
    private static final class SlackProfileValuesManager implements StringEditorTableUtils.TableValuesManager<SlackProfile> {

        @Override
        public DBPImage getIcon(SlackProfile value) {
            return null;
        }

        @Override
        public String getString(SlackProfile value) {
            return value == null ? "" : value.getName();
        }

        @Override
        public Boolean isEditable(SlackProfile value) {
            return false;
        }

        @Override
        public SlackProfile prepareNewValue(SlackProfile originalValue, String stringValue) {
            return originalValue;
        }
    }

    /**
     * The dialog holds both configuration parts, each built from the same source profile. It shows
     * one part at a time in a stack layout, switched by radio buttons, and builds the result from
     * whichever part is visible when OK is pressed.
     */
    private class ConfigurationDialog extends BaseDialog {

        private final SlackProfileConfigurationPart tokenConfiguration;
        private final SlackProfileConfigurationPart oauthConfiguration;
        private SlackProfileConfigurationPart selectedConfiguration;
        private Composite configurationStack;
        private StackLayout configurationStackLayout;

        ConfigurationDialog(Shell shell, SlackProfile source) {
            super(
                shell,
                source == null ? DTEEMessages.pref_page_slack_dialog_new_title : DTEEMessages.pref_page_slack_dialog_edit_title,
                null
            );
            // Both parts report changes through updateCompletion, which keeps the OK button's
            // state in step with the visible part.
            tokenConfiguration = new SlackTokenConfigurationPart(source, this::updateCompletion);
            // The OAuth part also receives the page's testConnection, so it can run the same
            // connection test and result dialog.
            oauthConfiguration = new SlackOAuthConfigurationPart(source, this::updateCompletion, PrefPageSlack.this::testConnection);
            // A new profile (null source) opens on the token form; otherwise the form matches the
            // source's concrete type.
            selectedConfiguration = switch (source) {
                case null -> tokenConfiguration;
                case SlackOAuthProfile ignored -> oauthConfiguration;
                case SlackTokenProfile ignored -> tokenConfiguration;
            };

            setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        }

        @Override
        protected Composite createDialogArea(Composite parent) {
            Composite composite = super.createDialogArea(parent);
            Composite inner = UIUtils.createPlaceholder(composite, 1, 5);
            inner.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(350, SWT.DEFAULT).create());

            Composite typeComposite = UIUtils.createPlaceholder(inner, 2, 5);
            Button tokenButton = UIUtils.createRadioButton(
                typeComposite,
                DTEEMessages.pref_page_slack_dialog_type_token,
                null,
                SelectionListener.widgetSelectedAdapter(event -> {
                    if (((Button) event.widget).getSelection()) {
                        selectConfiguration(tokenConfiguration);
                    }
                })
            );
            Button oauthButton = UIUtils.createRadioButton(
                typeComposite,
                DTEEMessages.pref_page_slack_dialog_type_oauth,
                null,
                SelectionListener.widgetSelectedAdapter(event -> {
                    if (((Button) event.widget).getSelection()) {
                        selectConfiguration(oauthConfiguration);
                    }
                })
            );
            // The radio states come from the choice made in the constructor. setSelection fires no
            // selection event, so the call below applies that choice to the stack.
            tokenButton.setSelection(getSelectedConfiguration() == tokenConfiguration);
            oauthButton.setSelection(getSelectedConfiguration() == oauthConfiguration);

            configurationStack = new Composite(inner, SWT.NONE);
            configurationStack.setLayoutData(new GridData(GridData.FILL_BOTH));
            configurationStackLayout = new StackLayout();
            configurationStack.setLayout(configurationStackLayout);
            // Both forms are created up front, so switching only changes the top control, and
            // values typed into the hidden form are kept.
            tokenConfiguration.createControl(configurationStack);
            oauthConfiguration.createControl(configurationStack);
            selectConfiguration(getSelectedConfiguration());
            return composite;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            // The OK button exists only after the superclass call. Earlier updateCompletion calls
            // find no button and do nothing, so this call sets the initial enabled state.
            updateCompletion();
        }

        SlackProfile getValue() {
            // Only the visible part builds the result; anything entered in the other part is
            // discarded.
            return getSelectedConfiguration().createProfile();
        }

        private void selectConfiguration(SlackProfileConfigurationPart configuration) {
            selectedConfiguration = configuration;
            // The stack fields are null until createDialogArea has created them, and this check
            // skips the layout work until then.
            if (configurationStackLayout != null) {
                configurationStackLayout.topControl = getSelectedConfiguration().getControl();
                // Both flags are true so that the newly raised part and all of its children are
                // laid out again.
                configurationStack.layout(true, true);
            }
            updateCompletion();
        }

        private SlackProfileConfigurationPart getSelectedConfiguration() {
            return selectedConfiguration;
        }

        private void updateCompletion() {
            Button okButton = getButton(IDialogConstants.OK_ID);
            if (okButton != null) {
                // OK is enabled only while the visible part reports itself complete.
                okButton.setEnabled(getSelectedConfiguration().isComplete());
            }
        }
    }
}
