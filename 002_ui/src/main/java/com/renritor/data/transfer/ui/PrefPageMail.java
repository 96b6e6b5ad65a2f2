/*
 * Keeps a list of SMTP profiles in memory and writes it through SMTPProfileManager only when the
 * preference page is accepted. createPreferenceContent binds a single-selection list viewer to the
 * shared profiles list, adds add, remove and edit tool items and a test button, then calls
 * setSettings to load the stored profiles and resolve their secrets. Add and edit open
 * ConfigurationDialog, which builds a new SMTPProfile from its fields instead of changing the
 * selected one; an edit keeps the original id and replaces the entry at the same position. The
 * connection test runs in a forked runnable, with failures passed back as
 * InvocationTargetException. performDefaults only empties the in-memory list.
 */
package com.renritor.data.transfer.ui;

import com.renritor.data.transfer.mail.SMTPAuthentication;
import com.renritor.data.transfer.mail.SMTPProfile;
import com.renritor.data.transfer.mail.SMTPProfileManager;
import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ListContentProvider;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.SecurityUtils;

public class PrefPageMail extends AbstractPrefPage implements IWorkbenchPreferencePage {

    public static final String PAGE_ID = "com.renritor.preferences.mail"; //$NON-NLS-1$

    /**
     * Working copy that the UI edits; it is the viewer's input itself, so handlers change it and
     * then call refresh, and it reaches storage only in performOk.
     */
    private final List<SMTPProfile> profiles = new ArrayList<>();

    private ListViewer profilesViewer;

    public PrefPageMail() {

    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        final Composite composite = UIUtils.createComposite(parent, 1);

        Composite group = UIUtils.createTitledComposite(composite, DTEEMessages.pref_page_mail_group_profiles, 2, GridData.FILL_HORIZONTAL, 300);

        // SWT.SINGLE allows at most one selected item, which the remove, edit and test handlers
        // rely on when they read one index or the first selected element.
        profilesViewer = new ListViewer(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        profilesViewer.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        profilesViewer.setContentProvider(new ListContentProvider());
        profilesViewer.setInput(profiles);
        ToolBar toolbar = new ToolBar(group, SWT.VERTICAL);
        toolbar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        UIUtils.createToolItem(toolbar, DTEEMessages.pref_page_mail_group_profiles_button_add, UIIcon.ADD,
                SelectionListener.widgetSelectedAdapter(e -> {
                    // A null result means the dialog was closed without OK, so nothing is added.
                    SMTPProfile profile = promptForProfile(null);
                    if (profile != null) {
                        profiles.add(profile);
                        profilesViewer.refresh();
                    }
                })
        );

        ToolItem removeItem = UIUtils.createToolItem(toolbar, DTEEMessages.pref_page_mail_group_profiles_button_remove, UIIcon.DELETE,
                SelectionListener.widgetSelectedAdapter(e -> {
                    // The widget index is used directly in profiles because the viewer shows the
                    // list in its own order; the item is enabled only while a selection exists, so
                    // the index is expected to be a real position.
                    int index = profilesViewer.getList().getSelectionIndex();
                    SMTPProfile smtpProfile = profiles.get(index);
                    if (!UIUtils.confirmAction(getShell(), DTEEMessages.smtp_profile_delete_confirm_title,
                            NLS.bind(DTEEMessages.smtp_profile_delete_confirm_message, smtpProfile.getHostname()))) {
                        return;
                    }
                    profiles.remove(index);
                    profilesViewer.refresh();
                    // Selects the same position again or, if that was the last row, the new last
                    // row; removing index 2 of 3 leaves 2 items, and clamp(2, 0, 1) selects index
                    // 1.
                    profilesViewer.getList().select(CommonUtils.clamp(index, 0, profilesViewer.getList().getItemCount() - 1));
                    // Programmatic select on an SWT list sends no selection event, so one is sent
                    // by hand to let the viewer's listener update the button states.
                    profilesViewer.getList().notifyListeners(SWT.Selection, new Event());
                })
        );

        ToolItem editItem = UIUtils.createToolItem(toolbar, DTEEMessages.pref_page_mail_group_profiles_button_edit, UIIcon.EDIT,
                SelectionListener.widgetSelectedAdapter(e -> {
                    SMTPProfile original = (SMTPProfile) profilesViewer.getStructuredSelection().getFirstElement();
                    SMTPProfile profile = promptForProfile(original);
                    if (profile != null) {
                        // The dialog result is a new object, so the original is looked up to find
                        // the position to overwrite, which keeps the list order.
                        int index = profiles.indexOf(original);
                        profiles.set(index, profile);
                        profilesViewer.refresh();
                        profilesViewer.getList().select(index);
                        profilesViewer.getList().notifyListeners(SWT.Selection, new Event());
                    }
                })
        );

        Composite buttonComposite = UIUtils.createComposite(group, 2);
        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The empty label grabs the spare width of the first column, which pushes the test button
        // to the right edge.
        UIUtils.createEmptyLabel(buttonComposite, 1, 1).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button connectionTestButton = UIUtils.createDialogButton(buttonComposite, DTEEMessages.pref_page_mail_group_profiles_button_test,
                SelectionListener.widgetSelectedAdapter(event -> {
                    // The selection is read here on the UI thread, before the forked runnable
                    // starts, and the runnable only uses the captured profile.
                    SMTPProfile profile = (SMTPProfile) profilesViewer.getStructuredSelection().getFirstElement();
                    try {
                        // run(true, true) forks the work and allows cancelling; testConnection
                        // rethrows any DBException as InvocationTargetException, which the first
                        // catch unwraps for the error dialog.
                        UIUtils.getDialogRunnableContext().run(true, true, monitor -> {
                            testConnection(monitor, profile);
                            // Reached only when testConnection returned without throwing.
                            DBWorkbench.getPlatformUI().showMessageBox(
                                    DTEEMessages.pref_page_mail_group_profiles_test_success_title,
                                    DTEEMessages.pref_page_mail_group_profiles_test_success_message,
                                    false);
                        });
                    } catch (InvocationTargetException e) {
                        DBWorkbench.getPlatformUI().showError(
                                DTEEMessages.pref_page_mail_group_profiles_test_error_title,
                                DTEEMessages.pref_page_mail_group_profiles_test_error_message,
                                e.getTargetException());

                    } catch (InterruptedException e) {
                        // ok
                    }
                }));

        // All three actions need exactly one selected profile, so they share one enabled flag.
        profilesViewer.addSelectionChangedListener(event -> {
            boolean enabled = !profilesViewer.getStructuredSelection().isEmpty();
            removeItem.setEnabled(enabled);
            editItem.setEnabled(enabled);
            connectionTestButton.setEnabled(enabled);
        });

        // Must run after the viewer and the selection listener exist, since it refreshes the
        // viewer and fires a selection event that sets the initial button states.
        setSettings();
        return composite;
    }

    @Override
    public boolean performOk() {
        try {
            // The whole list is saved at once; on failure the error is shown and false keeps the
            // preference dialog open.
            SMTPProfileManager.setProfiles(profiles);
            return true;
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                    DTEEMessages.smtp_profiles_save_error_title,
                    null,
                    e);
            return false;
        }
    }

    private void setSettings() {
        // Clearing first means a repeated call replaces the contents instead of appending
        // duplicates.
        profiles.clear();
        profiles.addAll(SMTPProfileManager.getProfiles());

        // Resolve secret values of all profiles
        for (SMTPProfile profile : profiles) {
            try {
                // A failure for one profile shows an error and the loop moves on; that profile
                // stays in the list.
                profile.resolveSecrets();
            } catch (DBException e) {
                DBWorkbench.getPlatformUI().showError(
                        DTEEMessages.smtp_profile_load_error_title,
                        DTEEMessages.smtp_profile_load_error_message,
                        e);
            }
        }
        profilesViewer.refresh();
        // Nothing is selected after loading, so this event disables remove, edit and test.
        profilesViewer.getList().notifyListeners(SWT.Selection, new Event());
    }

    @Override
    protected void performDefaults() {
        // Only the in-memory list is emptied; storage changes only if performOk then saves the
        // empty list.
        profiles.clear();
        profilesViewer.refresh();
    }

    private SMTPProfile promptForProfile(SMTPProfile profile) {
        ConfigurationDialog dialog = new ConfigurationDialog(getShell(), profile);
        // Any close code other than OK yields null, which the callers treat as cancel.
        if (dialog.open() == IDialogConstants.OK_ID) {
            return dialog.getValue();
        } else {
            return null;
        }
    }

    /**
     * Runs inside the forked runnable; wrapping DBException in InvocationTargetException lets it
     * pass out of run, and done() in finally ends the task on success and failure.
     */
    private void testConnection(DBRProgressMonitor monitor, SMTPProfile profile) throws InvocationTargetException {
        monitor.beginTask("Test SMTP connection to " + profile, 1);
        try {
            profile.testConnection(monitor);
        } catch (DBException e) {
            throw new InvocationTargetException(e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Dialog to configure SMTP profile parameters.
     */
    private static class ConfigurationDialog extends BaseDialog {

        /**
         * The profile being edited, or null for a new one; it picks the dialog title, the initial
         * field values and whether getValue reuses an id.
         */
        private final SMTPProfile source;

        /**
         * These fields hold the current input; the modify listeners update them and getValue and
         * updateCompletion read them.
         */
        private String hostname;
        private int port;
        private @Nullable String username;
        private @Nullable String password;

        /**
         * Kept as a field because updateCompletion enables or disables it.
         */
        private Text passwordText;

        public ConfigurationDialog(
                Shell shell,
                SMTPProfile source
        ) {
            super(shell, source != null ?
                            DTEEMessages.pref_page_mail_group_profiles_dialog_edit_title :
                            DTEEMessages.pref_page_mail_group_profiles_dialog_new_title,
                    null);
            this.source = source;
            this.hostname = source != null ? source.getHostname() : "";
            // New profiles start with port 587, the SMTP submission port.
            this.port = source != null ? source.getPort() : 587;
            // Username and password stay null when the source has no authentication, which leaves
            // the username field empty and the password field disabled.
            this.username =
                    source != null && source.getAuthentication() != null ? source.getAuthentication().getUsername() : null;
            this.password =
                    source != null && source.getAuthentication() != null ? source.getAuthentication().getPassword() : null;
            setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        }

        @Override
        protected Composite createDialogArea(Composite parent) {
            Composite composite = super.createDialogArea(parent);

            // Four columns let the host and port label-text pairs share one row, while username
            // and password each take a full row (label plus a three-column text).
            Composite inner = UIUtils.createPlaceholder(composite, 4, 5);
            inner.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(350, SWT.DEFAULT).create());

            Text hostText = UIUtils.createLabelText(inner, DTEEMessages.pref_page_mail_group_profiles_dialog_host, "");
            hostText.setText(CommonUtils.notEmpty(hostname));
            hostText.addModifyListener(e -> {
                hostname = hostText.getText();
                updateCompletion();
            });

            Text portText = UIUtils.createLabelText(inner, DTEEMessages.pref_page_mail_group_profiles_dialog_port, "");
            portText.setText(Integer.toString(port));
            // The verify listener only lets integer input into the field, and updateCompletion
            // then requires the parsed port to be above zero.
            portText.addVerifyListener(
                    UIUtils.getIntegerVerifyListener(Locale.getDefault())
            );
            portText.addModifyListener(e -> {
                port = CommonUtils.toInt(portText.getText());
                updateCompletion();
            });

            Text usernameText = UIUtils.createLabelText(inner, DTEEMessages.pref_page_mail_group_profiles_dialog_username, "");
            usernameText.setText(CommonUtils.notEmpty(username));
            usernameText.addModifyListener(e -> {
                // A blank or whitespace-only username is stored as null, which getValue turns into
                // a profile without authentication.
                username = CommonUtils.isEmptyTrimmed(usernameText.getText()) ? null : usernameText.getText();
                updateCompletion();
            });
            ((GridData) usernameText.getLayoutData()).horizontalSpan = 3;

            passwordText = UIUtils.createLabelText(inner, DTEEMessages.pref_page_mail_group_profiles_dialog_password, "", SWT.BORDER | SWT.PASSWORD);
            passwordText.setText(CommonUtils.notEmpty(password));
            passwordText.addModifyListener(e -> {
                password = CommonUtils.isEmptyTrimmed(passwordText.getText()) ? null : passwordText.getText();
                updateCompletion();
            });
            ((GridData) passwordText.getLayoutData()).horizontalSpan = 3;

            return composite;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            // Called after super so the OK button exists, setting its initial state and the
            // password field's from the prefilled values.
            updateCompletion();
        }

        public SMTPProfile getValue() {
            // Editing keeps the source id so the result replaces the same profile; a new profile
            // gets a generated id, and a null password becomes empty text inside the
            // authentication.
            return new SMTPProfile(
                    source != null ? source.getId() : SecurityUtils.generateUniqueId(),
                    hostname,
                    port,
                    username != null ? new SMTPAuthentication(username, CommonUtils.notEmpty(password)) : null
            );
        }

        private void updateCompletion() {
            // For example, host "mail", port 587, username "user" and an empty password leave OK
            // disabled; clearing the username makes the credentials valid and disables the
            // password field.
            boolean isHostnameValid = !CommonUtils.isEmptyTrimmed(hostname) && port > 0;
            boolean isCredentialsValid = CommonUtils.isEmptyTrimmed(username) || !CommonUtils.isEmptyTrimmed(password);

            passwordText.setEnabled(!CommonUtils.isEmptyTrimmed(username));
            getButton(IDialogConstants.OK_ID).setEnabled(isHostnameValid && isCredentialsValid);
        }
    }
}
