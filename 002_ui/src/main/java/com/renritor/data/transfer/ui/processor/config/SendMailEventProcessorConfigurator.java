/*
 * Builds the SWT form that configures an email sent after a data transfer, and stores every option
 * in instance fields. loadSettings fills those fields from a settings map, and saveSettings writes
 * them back under the same keys. createControl uses the fields as the initial widget values, so
 * the widgets show stored values only when loadSettings has run first. Each widget listener copies
 * edits back into its field, and most also call the supplied propertyChangeListener so the host
 * can check isComplete again. refreshProfiles fills the profile combo later on the UI thread: it
 * reloads profiles from SMTPProfileManager, resolves their secrets and reselects the earlier
 * profile by id.
 */
package com.renritor.data.transfer.ui.processor.config;

import com.renritor.data.transfer.mail.SMTPProfile;
import com.renritor.data.transfer.mail.SMTPProfileManager;
import com.renritor.data.transfer.ui.PrefPageMail;
import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.stream.StreamConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.stream.StreamTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.ui.IDataTransferEventProcessorConfigurator;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.contentassist.ContentAssistUtils;
import org.jkiss.dbeaver.ui.contentassist.SmartTextContentAdapter;
import org.jkiss.dbeaver.ui.contentassist.StringContentProposalProvider;
import org.jkiss.dbeaver.ui.controls.ExpandableCompositeEx;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Send mail event processor UI configuration
 */
public class SendMailEventProcessorConfigurator implements IDataTransferEventProcessorConfigurator<IDataTransferConsumerSettings> {

    /**
     * The list is index-aligned with the combo items, so the combo's selection index is used
     * directly as an index into this list. refreshProfiles rebuilds both together.
     */
    private final List<SMTPProfile> profiles = new ArrayList<>();

    /**
     * The profile is read from the stored id in loadSettings and set again from the combo
     * selection. isComplete requires it to be non-null, and saveSettings reads its id.
     */
    private SMTPProfile profile;
    private String from;
    private String recipient;
    private String subject;
    private String body;

    /**
     * These flags default to true for both report kinds when the keys are missing, because
     * loadSettings passes true as the default.
     */
    private boolean sendSuccessReports;
    private boolean sendFailureReports;
    private boolean omitResultFiles;
    private boolean omitEmptyResults;
    private boolean trustServer;
    private boolean includeFooter;
    private boolean splitFiles;
    /**
     * The value is shown next to an "mB" label, and the spinner is created with the bounds 5 and
     * 50. loadSettings falls back to 5 when the key is missing.
     */
    private int splitFileSize;


    /**
     * The combo is kept as a field because refreshProfiles repopulates it both after the deferred
     * startup call and after the mail preferences page has been shown.
     */
    private Combo profileCombo;

    /**
     * Widgets are created in a fixed order. The profile combo listener is added last because it
     * updates fromText's hint, and the options block needs every control it toggles to exist
     * before its listeners can refer to them.
     */
    @Override
    public void createControl(Composite parent, IDataTransferConsumerSettings settings, Runnable propertyChangeListener) {
        Composite group = new Composite(parent, SWT.NONE);
        // The three columns fit the profile row's label, combo and configure button. Later fields
        // set horizontalSpan 2 so that each one fills the rest of its row.
        group.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        group.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        ((GridData)group.getLayoutData()).widthHint = 320;

        profileCombo = UIUtils.createLabelCombo(
            group,
            DTEEMessages.data_transfer_event_processor_send_mail_profile, SWT.DROP_DOWN | SWT.READ_ONLY);

        UIUtils.createPushButton(group, null, DTEEMessages.data_transfer_event_processor_send_mail_profile_configure, UIIcon.CONFIGURATION, SelectionListener.widgetSelectedAdapter(
            e -> {
                // Once the mail preferences page has been shown, the combo is rebuilt so that
                // profile changes appear, and the earlier choice is selected again by id.
                UIUtils.showPreferencesFor(group.getShell(), null, new String[]{PrefPageMail.PAGE_ID});
                refreshProfiles();
            }));

        Text fromText = UIUtils.createLabelText(
            group,
            DTEEMessages.data_transfer_event_processor_send_mail_from,
            this.from);
        fromText.setToolTipText(DTEEMessages.data_transfer_event_processor_send_mail_from_tip);
        // The stored value is trimmed, so leading or trailing spaces never reach the settings map.
        // Each edit notifies the host so it can revalidate.
        fromText.addModifyListener(e -> {
            this.from = fromText.getText().trim();
            propertyChangeListener.run();
        });
        ((GridData)fromText.getLayoutData()).horizontalSpan = 2;

        Text recipientText = UIUtils.createLabelText(
            group,
            DTEEMessages.data_transfer_event_processor_send_mail_to,
            this.recipient);
        recipientText.setToolTipText(DTEEMessages.data_transfer_event_processor_send_mail_to_tip);
        recipientText.addModifyListener(e -> {
            this.recipient = recipientText.getText().trim();
            propertyChangeListener.run();
        });
        ((GridData)recipientText.getLayoutData()).horizontalSpan = 2;

        Text subjectText = UIUtils.createLabelText(
            group,
            DTEEMessages.data_transfer_event_processor_send_mail_subject,
            this.subject);
        subjectText.addModifyListener(e -> {
            this.subject = subjectText.getText().trim();
            propertyChangeListener.run();
        });
        ((GridData)subjectText.getLayoutData()).horizontalSpan = 2;

        Text bodyText = UIUtils.createLabelText(
            group,
            DTEEMessages.data_transfer_event_processor_send_mail_body,
            this.body,
            SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        // Trimming also drops leading and trailing blank lines from the stored body text.
        bodyText.addModifyListener(e -> {
            this.body = bodyText.getText().trim();
            propertyChangeListener.run();
        });

        // Append variable names
        if (settings instanceof StreamConsumerSettings) {
            // Each VARIABLES entry is an array whose first element is the variable name. Those
            // names feed the tooltip, while their variablePattern forms become the content-assist
            // proposals.
            String[] variables = Stream.of(StreamTransferConsumer.VARIABLES).map(x -> x[0]).toArray(String[]::new);
            String[] proposals = Stream.of(variables).map(GeneralUtils::variablePattern).toArray(String[]::new);
            // Subject and body both get variable completion. The blank-line separator is added
            // only when the control already has a tooltip, so an empty tooltip never starts with
            // blank lines.
            for (Control control : List.of(bodyText, subjectText)) {
                ContentAssistUtils.installContentProposal(
                    control,
                    new SmartTextContentAdapter(),
                    new StringContentProposalProvider(proposals)
                );

                String toolTipText = CommonUtils.notEmpty(control.getToolTipText());
                if (!CommonUtils.isEmpty(toolTipText)) {
                    toolTipText += "\n\n";
                }
                toolTipText += UIUtils.getSupportedVariablesTip(variables);
                control.setToolTipText(toolTipText);
            }
        }

        // The body grabs space in both directions and asks for five text lines of height, so extra
        // vertical room goes to it.
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(SWT.DEFAULT, bodyText.getLineHeight() * 5)
            .applyTo(bodyText);

        // The placeholder fills the first column, so the footer checkbox (span 2) lines up under
        // the input fields rather than under the labels.
        UIUtils.createPlaceholder(group, 1);
        {
            Button includeFooterCheckbox = UIUtils.createCheckbox(group,
                DTEEMessages.data_transfer_event_processor_send_mail_include_footer,
                DTEEMessages.data_transfer_event_processor_send_mail_include_footer_tip,
                this.includeFooter, 2);
            includeFooterCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.includeFooter = includeFooterCheckbox.getSelection();
                propertyChangeListener.run();
            }));
        }

        //section for expanded options
        {
            ExpandableCompositeEx optionsExpander = UIUtils.createExpandableCompositeWithSeparator(group, 2, ExpandableComposite.TWISTIE);
            optionsExpander.setPersistenceKey("mail-event-processor-options");
            optionsExpander.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
            optionsExpander.setText(DTEEMessages.data_transfer_event_processor_send_mail_options);
            // After expanding or collapsing, the shell is resized to its preferred size. This lets
            // the dialog grow to show the options or shrink back.
            optionsExpander.addExpansionListener(new ExpansionAdapter() {
                public void expansionStateChanged(ExpansionEvent e) {
                    Shell shell = parent.getShell();
                    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                    shell.setSize(size);
                }
            });

            Composite optionsGroup = new Composite(optionsExpander, SWT.NONE);
            optionsGroup.setLayout(new GridLayout());
            optionsExpander.setClient(optionsGroup);

            // This checkbox gets its listener further down, because that listener must enable or
            // disable controls that are created after it.
            Button sendSuccessReportsCheckbox = UIUtils.createCheckbox(optionsGroup,
                DTEEMessages.data_transfer_event_processor_send_mail_send_success_reports,
                DTEEMessages.data_transfer_event_processor_send_mail_send_success_reports_tip,
                this.sendSuccessReports, 1);

            Button omitResultFilesCheckbox = UIUtils.createCheckbox(optionsGroup,
                DTEEMessages.data_transfer_event_processor_send_mail_omit_result_files,
                DTEEMessages.data_transfer_event_processor_send_mail_omit_result_files_tip,
                this.omitResultFiles, 1);
            omitResultFilesCheckbox.setLayoutData(GridDataFactory.swtDefaults().indent(LayoutConstants.getIndent(), 0).create());
            // Dependent options start enabled only while success reports are on. Their indent
            // shows that they belong to that checkbox.
            omitResultFilesCheckbox.setEnabled(sendSuccessReports);
            omitResultFilesCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.omitResultFiles = omitResultFilesCheckbox.getSelection();
                propertyChangeListener.run();
            }));
            Button omitEmptyResultsCheckbox = UIUtils.createCheckbox(optionsGroup,
                DTEEMessages.data_transfer_event_processor_send_mail_omit_empty_result_files,
                DTEEMessages.data_transfer_event_processor_send_mail_omit_empty_result_files_tip,
                this.omitEmptyResults, 1);
            omitEmptyResultsCheckbox.setLayoutData(GridDataFactory.swtDefaults().indent(LayoutConstants.getIndent(), 0).create());
            omitEmptyResultsCheckbox.setEnabled(sendSuccessReports);
            omitEmptyResultsCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.omitEmptyResults = omitEmptyResultsCheckbox.getSelection();
                propertyChangeListener.run();
            }));
            Composite splitFilesComposite = new Composite(optionsGroup, SWT.NONE);
            splitFilesComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).create());
            splitFilesComposite.setLayoutData(GridDataFactory.swtDefaults().indent(LayoutConstants.getIndent(), 0).create());
            Button splitFilesCheckbox = UIUtils.createCheckbox(splitFilesComposite, DTEEMessages.data_transfer_event_processor_send_mail_split_files,
                DTEEMessages.data_transfer_event_processor_send_mail_split_files_tip, this.splitFiles, 1);
            // The spinner starts at splitFileSize. Only spinner changes update splitFileSize; the
            // split checkbox only toggles whether the spinner can be used.
            Spinner splitFileSizeSpinner = UIUtils.createSpinner(splitFilesComposite, null, this.splitFileSize, 5, 50);
            splitFileSizeSpinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.splitFileSize = splitFileSizeSpinner.getSelection();
                propertyChangeListener.run();
            }));
            Label splitFilesLabel = UIUtils.createLabel(splitFilesComposite, "mB");
            splitFilesCheckbox.setEnabled(sendSuccessReports);
            splitFilesCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // The spinner and unit label need both conditions. For example, success reports on
                // with splitting off leaves the spinner disabled.
                splitFileSizeSpinner.setEnabled(sendSuccessReports && splitFilesCheckbox.getSelection());
                splitFilesLabel.setEnabled(sendSuccessReports && splitFilesCheckbox.getSelection());
                this.splitFiles = splitFilesCheckbox.getSelection();
            }));
            // Runs the listener once so the spinner and label start enabled only when success
            // reports and splitting are already on.
            splitFilesCheckbox.notifyListeners(SWT.Selection, new Event());

            // Toggling success reports re-applies the enabled state of every dependent control.
            // The size spinner and label also still depend on the split checkbox.
            sendSuccessReportsCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.sendSuccessReports = sendSuccessReportsCheckbox.getSelection();
                omitResultFilesCheckbox.setEnabled(sendSuccessReports);
                omitEmptyResultsCheckbox.setEnabled(sendSuccessReports);
                splitFilesCheckbox.setEnabled(sendSuccessReports);
                splitFileSizeSpinner.setEnabled(sendSuccessReports && splitFilesCheckbox.getSelection());
                splitFilesLabel.setEnabled(sendSuccessReports && splitFilesCheckbox.getSelection());
                propertyChangeListener.run();
            }));

            Button sendFailureReportsCheckbox = UIUtils.createCheckbox(optionsGroup,
                DTEEMessages.data_transfer_event_processor_send_mail_send_failure_reports,
                DTEEMessages.data_transfer_event_processor_send_mail_send_failure_reports_tip,
                this.sendFailureReports, 1);
            sendFailureReportsCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.sendFailureReports = sendFailureReportsCheckbox.getSelection();
                propertyChangeListener.run();
            }));

            Button trustServerCheckbox = UIUtils.createCheckbox(optionsGroup,
                DTEEMessages.data_transfer_event_processor_send_mail_trust_server,
                DTEEMessages.data_transfer_event_processor_send_mail_trust_server_tip,
                this.trustServer, 3);
            trustServerCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                this.trustServer = trustServerCheckbox.getSelection();
                propertyChangeListener.run();
            }));
        }

        // A selection index of -1 (empty combo, or no matching profile after a refresh) leaves
        // profile unchanged, and after refreshProfiles that means null. The From field's hint
        // shows the profile's username, or nothing when it has no authentication.
        profileCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            int selectionIndex = profileCombo.getSelectionIndex();
            if (selectionIndex >= 0) {
                profile = profiles.get(selectionIndex);
                fromText.setMessage(profile.getAuthentication() != null ? profile.getAuthentication().getUsername() : "");
                propertyChangeListener.run();
            }
        }));
        // Filling the combo is deferred to a later UI-thread run, so it happens after
        // createControl returns, when every listener it triggers is already in place.
        UIUtils.asyncExec(this::refreshProfiles);
    }

    /**
     * Missing keys fall back as follows: sendOnSuccess, sendOnError and includeFooter default to
     * true, the other flags to false, and splitFileSize to 5. The profile is looked up by its
     * stored id through SMTPProfileManager.
     */
    @Override
    public void loadSettings(Map<String, Object> settings) {
        profile = SMTPProfileManager.getProfile(CommonUtils.toString(settings.get("profile")));
        from = CommonUtils.toString(settings.get("from"));
        recipient = CommonUtils.toString(settings.get("recipient"));
        subject = CommonUtils.toString(settings.get("subject"));
        body = CommonUtils.toString(settings.get("body"));
        sendSuccessReports = CommonUtils.getBoolean(settings.get("sendOnSuccess"), true);
        sendFailureReports = CommonUtils.getBoolean(settings.get("sendOnError"), true);
        omitResultFiles = CommonUtils.toBoolean(settings.get("omitResultFiles"));
        omitEmptyResults = CommonUtils.toBoolean(settings.get("omitEmptyResults"));
        trustServer = CommonUtils.toBoolean(settings.get("trustServer"));
        includeFooter = CommonUtils.toBoolean(settings.get("includeFooter"), true);
        splitFiles = CommonUtils.toBoolean(settings.get("splitFiles"));
        splitFileSize = CommonUtils.toInt(settings.get("splitFileSize"), 5);
    }

    /**
     * Writes the same keys that loadSettings reads, so a save followed by a load round-trips every
     * field. It expects a selected profile, which is one of the conditions isComplete checks.
     */
    @Override
    public void saveSettings(Map<String, Object> settings) {
        settings.put("profile", profile.getId());
        settings.put("from", from);
        settings.put("recipient", recipient);
        settings.put("subject", subject);
        settings.put("body", body);
        settings.put("sendOnSuccess", sendSuccessReports);
        settings.put("sendOnError", sendFailureReports);
        settings.put("omitResultFiles", omitResultFiles);
        settings.put("omitEmptyResults", omitEmptyResults);
        settings.put("trustServer", trustServer);
        settings.put("includeFooter", includeFooter);
        settings.put("splitFiles", splitFiles);
        settings.put("splitFileSize", splitFileSize);
    }

    /**
     * Neither the map nor the fields are changed here.
     */
    @Override
    public void resetSettings(Map<String, Object> settings) {

    }

    /**
     * Example: with a profile, recipient "a@b" and an empty subject, the result is false. With a
     * subject but both report kinds off, the result is also false, because at least one kind must
     * be enabled.
     */
    public boolean isComplete() {
        return profile != null
            && !CommonUtils.isEmpty(recipient)
            && !CommonUtils.isEmpty(subject)
            && (sendSuccessReports || sendFailureReports);
    }

    /**
     * Stream output sent to the clipboard makes this processor not applicable. Any other kind of
     * consumer settings counts as applicable.
     */
    public boolean isApplicable(IDataTransferConsumerSettings settings) {
        if (settings instanceof StreamConsumerSettings) {
            StreamConsumerSettings streamConsumerSettings = (StreamConsumerSettings) settings;
            return !streamConsumerSettings.isOutputClipboard();
        }
        return true;
    }

    /**
     * A failure to resolve secrets shows an error but does not stop the caller, so the profile is
     * still listed in the combo.
     */
    private void resolveProfileSecrets(SMTPProfile profile) {
        if (profile == null) {
            return;
        }
        try {
            profile.resolveSecrets();
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(DTEEMessages.smtp_profile_load_error_title, DTEEMessages.smtp_profile_load_error_message, e);
        }
    }

    /**
     * The list, the combo items and the current profile are reset together, so the selection index
     * can never point at a stale profile. The old profile is kept only to match it again by id.
     */
    private void refreshProfiles() {
        SMTPProfile previousProfile = this.profile;
        this.profile = null;
        this.profiles.clear();
        this.profiles.addAll(SMTPProfileManager.getProfiles());

        profileCombo.removeAll();
        for (SMTPProfile profile : profiles) {
            resolveProfileSecrets(profile);
            profileCombo.add(profile.toString());
        }
        for (int i = 0; i < profiles.size(); i++) {
            // With no earlier profile, the first one is selected. Otherwise the first profile with
            // the same id is selected. If none matches, nothing is selected and profile stays
            // null.
            if (previousProfile == null || profiles.get(i).getId().equals(previousProfile.getId())) {
                profileCombo.select(i);
                break;
            }
        }
        // SWT's select does not fire selection events, so one is sent by hand. This runs the combo
        // listener, which sets profile, updates the From hint and notifies the host.
        profileCombo.notifyListeners(SWT.Selection, new Event());
    }
}
