/*
 * Builds the SWT panel that configures posting data transfer events to Slack, and keeps the chosen
 * settings in fields shared by the widgets, loadSettings and saveSettings. createControl lays out
 * a three-column grid. Its listeners copy each edit into a field and then run the caller's change
 * callback. createControl reads the fields as the initial widget values, so loadSettings must run
 * before it for stored values to appear. The profile combo is filled from SlackProfileManager
 * after layout, and again after the preferences dialog closes. isComplete and isApplicable let the
 * caller decide whether this configuration can be used.
 */
package com.renritor.data.transfer.ui.processor.config;

import com.renritor.data.transfer.slack.profile.SlackProfile;
import com.renritor.data.transfer.slack.profile.SlackProfileManager;
import com.renritor.data.transfer.ui.internal.DTEEMessages;
import com.renritor.data.transfer.ui.slack.PrefPageSlack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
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
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public class SendSlackEventProcessorConfigurator implements IDataTransferEventProcessorConfigurator<IDataTransferConsumerSettings> {

    /**
     * Kept index-aligned with the combo items, so a combo selection index picks the matching
     * element here; refreshProfiles clears and refills both together to keep that true.
     */
    private final List<SlackProfile> profiles = new ArrayList<>();
    /**
     * Null until loadSettings finds a profile or the combo selects one; isComplete treats null as
     * incomplete.
     */
    private SlackProfile profile;
    private String conversationId;
    private String message;
    private boolean sendSuccessReports;
    private boolean sendFailureReports;
    private boolean omitResultFiles;
    private boolean omitEmptyResults;

    /**
     * Assigned in createControl; refreshProfiles uses it directly, so a refresh must not run
     * before the control exists.
     */
    private Combo profileCombo;

    @Override
    public void createControl(
        Composite parent,
        IDataTransferConsumerSettings settings,
        Runnable propertyChangeListener
    ) {
        Composite group = new Composite(parent, SWT.NONE);
        // Three columns hold a label, its field and the configure button; rows without a button
        // span two or three columns instead.
        group.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(360, SWT.DEFAULT).create());

        profileCombo = UIUtils.createLabelCombo(
            group,
            DTEEMessages.data_transfer_event_processor_send_slack_profile,
            SWT.DROP_DOWN | SWT.READ_ONLY
        );
        profileCombo.setToolTipText(DTEEMessages.data_transfer_event_processor_send_slack_profile_tip);
        // Opens the Slack preferences page, then reloads the combo so profiles added or edited
        // there show up without reopening this panel.
        UIUtils.createPushButton(
            group,
            null,
            DTEEMessages.data_transfer_event_processor_send_slack_profile_configure,
            UIIcon.CONFIGURATION,
            SelectionListener.widgetSelectedAdapter(e -> {
                UIUtils.showPreferencesFor(
                    group.getShell(),
                    null,
                    new String[]{PrefPageSlack.PAGE_ID}
                );
                refreshProfiles();
            })
        );
        final Text conversationText = UIUtils.createLabelText(
            group,
            DTEEMessages.data_transfer_event_processor_send_slack_conversation,
            conversationId
        );
        conversationText.setMessage(DTEEMessages.data_transfer_event_processor_send_slack_conversation_placeholder);
        conversationText.setToolTipText(DTEEMessages.data_transfer_event_processor_send_slack_conversation_tip);
        // The stored value is trimmed, so a whitespace-only conversation becomes empty and
        // isComplete rejects it.
        conversationText.addModifyListener(e -> {
            conversationId = conversationText.getText().trim();
            propertyChangeListener.run();
        });
        ((GridData) conversationText.getLayoutData()).horizontalSpan = 2;
        final Text messageText = UIUtils.createLabelText(
            group,
            DTEEMessages.data_transfer_event_processor_send_slack_message,
            message,
            SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL
        );
        messageText.setMessage(DTEEMessages.data_transfer_event_processor_send_slack_message_placeholder);
        messageText.addModifyListener(e -> {
            message = messageText.getText().trim();
            propertyChangeListener.run();
        });
        // The height hint is five text lines; with a line height of 15 pixels the box starts 75
        // pixels tall.
        GridDataFactory.fillDefaults()
                .grab(true, true)
                .span(2, 1)
                .hint(SWT.DEFAULT, messageText.getLineHeight() * 5)
                .applyTo(messageText);
        // Variable proposals are offered only for stream consumers, whose variables come from
        // StreamTransferConsumer.
        if (settings instanceof StreamConsumerSettings) {
            installVariablesContentAssist(messageText);
        }

        final Button sendSuccessCheckbox = UIUtils.createCheckbox(
            group,
            DTEEMessages.data_transfer_event_processor_send_slack_send_success_reports,
            DTEEMessages.data_transfer_event_processor_send_slack_send_success_reports_tip,
            sendSuccessReports,
            3
        );
        // Declared final so the success checkbox listener can capture them; both stay null for
        // settings that are not stream settings.
        final Button omitResultFilesCheckbox;
        final Button omitEmptyResultsCheckbox;
        if (settings instanceof StreamConsumerSettings) {
            omitResultFilesCheckbox = UIUtils.createCheckbox(
                group,
                DTEEMessages.data_transfer_event_processor_send_slack_omit_result_files,
                DTEEMessages.data_transfer_event_processor_send_slack_omit_result_files_tip,
                omitResultFiles,
                3
            );
            omitResultFilesCheckbox.setLayoutData(GridDataFactory.swtDefaults()
                .indent(LayoutConstants.getIndent(), 0)
                .span(3, 1)
                .create());
            omitResultFilesCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                omitResultFiles = ((Button) e.widget).getSelection();
                propertyChangeListener.run();
            }));
            omitEmptyResultsCheckbox = UIUtils.createCheckbox(
                group,
                DTEEMessages.data_transfer_event_processor_send_slack_omit_empty_results,
                DTEEMessages.data_transfer_event_processor_send_slack_omit_empty_results_tip,
                omitEmptyResults,
                3
            );
            omitEmptyResultsCheckbox.setLayoutData(GridDataFactory.swtDefaults()
                .indent(LayoutConstants.getIndent(), 0)
                .span(3, 1)
                .create());
            omitEmptyResultsCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                omitEmptyResults = ((Button) e.widget).getSelection();
                propertyChangeListener.run();
            }));
        } else {
            omitResultFilesCheckbox = null;
            omitEmptyResultsCheckbox = null;
        }
        // The omit options follow the success checkbox and are disabled whenever success reports
        // are off. Both are created together, so checking one for null covers the other.
        if (omitResultFilesCheckbox != null) {
            omitResultFilesCheckbox.setEnabled(sendSuccessReports);
            omitEmptyResultsCheckbox.setEnabled(sendSuccessReports);
        }
        sendSuccessCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            sendSuccessReports = sendSuccessCheckbox.getSelection();
            if (omitResultFilesCheckbox != null) {
                omitResultFilesCheckbox.setEnabled(sendSuccessReports);
                omitEmptyResultsCheckbox.setEnabled(sendSuccessReports);
            }
            propertyChangeListener.run();
        }));

        final Button sendFailureCheckbox = UIUtils.createCheckbox(
            group,
            DTEEMessages.data_transfer_event_processor_send_slack_send_failure_reports,
            DTEEMessages.data_transfer_event_processor_send_slack_send_failure_reports_tip,
            sendFailureReports,
            3
        );
        sendFailureCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            sendFailureReports = sendFailureCheckbox.getSelection();
            propertyChangeListener.run();
        }));
        // getSelectionIndex returns -1 when nothing is selected, which sets profile to null and
        // makes isComplete false.
        profileCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            int profileIndex = profileCombo.getSelectionIndex();
            profile = profileIndex < 0 ? null : profiles.get(profileIndex);
            propertyChangeListener.run();
        }));

        // Deferred until after createControl returns. refreshProfiles then fires the combo
        // listener registered above, so the selected profile is applied and reported through the
        // change callback.
        UIUtils.asyncExec(this::refreshProfiles);
    }

    @Override
    public void loadSettings(Map<String, Object> settings) {
        // Reads the same keys that saveSettings writes. Both report flags default to true when
        // their key is absent.
        this.profile = SlackProfileManager.getInstance().getProfile(CommonUtils.toString(settings.get("profile")));
        this.conversationId = CommonUtils.toString(settings.get("conversation"));
        this.message = CommonUtils.toString(settings.get("message"));
        this.sendSuccessReports = CommonUtils.getBoolean(settings.get("sendOnSuccess"), true);
        this.sendFailureReports = CommonUtils.getBoolean(settings.get("sendOnError"), true);
        this.omitResultFiles = CommonUtils.toBoolean(settings.get("omitResultFiles"));
        this.omitEmptyResults = CommonUtils.toBoolean(settings.get("omitEmptyResults"));
    }

    @Override
    public void saveSettings(Map<String, Object> settings) {
        // Uses profile.getId(), so it expects a profile to be selected, the same condition
        // isComplete checks.
        settings.put("profile", profile.getId());
        settings.put("conversation", conversationId);
        settings.put("message", message);
        settings.put("sendOnSuccess", sendSuccessReports);
        settings.put("sendOnError", sendFailureReports);
        settings.put("omitResultFiles", omitResultFiles);
        settings.put("omitEmptyResults", omitEmptyResults);
    }

    /**
     * Leaves both the map and the fields unchanged.
     */
    @Override
    public void resetSettings(Map<String, Object> settings) {

    }

    /**
     * Requires a profile, a conversation that is not blank, and at least one report kind. For
     * example, a profile with conversation "general" and only failure reports enabled is complete.
     */
    public boolean isComplete() {
        return profile != null && !CommonUtils.isEmptyTrimmed(conversationId) &&
            (sendSuccessReports || sendFailureReports);
    }

    /**
     * Returns false only for stream settings that write to the clipboard; any other settings,
     * including ones that are not stream settings, are accepted.
     */
    public boolean isApplicable(IDataTransferConsumerSettings consumerSettings) {
        return !(consumerSettings instanceof StreamConsumerSettings streamSettings && streamSettings.isOutputClipboard());
    }

    /**
     * Remembers the current profile before clearing, so the same profile can be reselected by id
     * after the list is reloaded.
     */
    private void refreshProfiles() {
        SlackProfile previousProfile = profile;
        profile = null;
        profiles.clear();

        profiles.addAll(SlackProfileManager.getInstance().getProfiles());
        profileCombo.removeAll();
        for (SlackProfile p : profiles) {
            // Secrets are resolved for each profile as it is listed; a failure is shown to the
            // user and the profile still gets its combo entry.
            resolveProfileSecrets(p);
            profileCombo.add(p.toString());
        }
        // With no previous profile the first entry is selected. Otherwise the entry with the same
        // id is selected: for a previous id "b" and profiles a, b, c, index 1 is chosen. If no
        // entry matches, nothing is selected and profile stays null.
        for (int i = 0; i < profiles.size(); i++) {
            if (previousProfile == null || profiles.get(i).getId().equals(previousProfile.getId())) {
                profileCombo.select(i);
                break;
            }
        }
        // SWT does not send a selection event for select(), so the event is fired by hand to run
        // the combo listener, which sets profile from the selection and notifies the caller.
        profileCombo.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * A null profile is skipped. A DBException is reported in an error dialog rather than thrown,
     * so one failing profile does not stop the refresh loop.
     */
    private void resolveProfileSecrets(SlackProfile profile) {
        if (profile == null) {
            return;
        }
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

    private static void installVariablesContentAssist(Control control) {
        // Each VARIABLES entry is an array whose first element is the variable name. The names go
        // into the tooltip, and variablePattern wraps each name into the text offered as a
        // proposal.
        String[] variables = Stream.of(StreamTransferConsumer.VARIABLES)
            .map(v -> v[0])
            .toArray(String[]::new);
        String[] proposals = Stream.of(variables).map(GeneralUtils::variablePattern).toArray(String[]::new);
        ContentAssistUtils.installContentProposal(
            control,
            new SmartTextContentAdapter(),
            new StringContentProposalProvider(proposals)
        );
        control.setToolTipText(UIUtils.getSupportedVariablesTip(variables));
    }

}
