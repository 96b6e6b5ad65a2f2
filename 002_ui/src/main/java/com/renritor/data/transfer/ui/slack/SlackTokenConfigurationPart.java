/*
 * Builds the form for a Slack profile that authenticates with a single token: a name field, a
 * masked token field and a documentation link. Each edit stores the trimmed text and calls
 * completionChanged, so the owner can query isComplete and then call createProfile. Unlike the
 * OAuth form there is no authorization step; the token is used exactly as entered.
 */
package com.renritor.data.transfer.ui.slack;

import com.renritor.data.transfer.slack.profile.SlackProfile;
import com.renritor.data.transfer.slack.profile.SlackTokenProfile;
import com.renritor.data.transfer.ui.internal.DTEEMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

class SlackTokenConfigurationPart implements SlackProfileConfigurationPart {

    private final String profileId;
    private final Runnable completionChanged;
    private String name;
    private String token;
    private Composite control;

    SlackTokenConfigurationPart(SlackProfile source, Runnable completionChanged) {
        // An edited profile keeps its id, and a new one gets a generated id.
        this.profileId = source == null ? SlackProfile.generateId() : source.getId();
        this.completionChanged = completionChanged;
        this.name = source == null ? "" : source.getStoredName();
        // Only a token-profile source supplies a token; notEmpty keeps the field non-null, and any
        // other source starts with an empty token.
        this.token = source instanceof SlackTokenProfile profile ? CommonUtils.notEmpty(profile.getToken()) : "";
    }

    @Override
    public Composite createControl(Composite parent) {
        control = UIUtils.createPlaceholder(parent, 2, 5);
        Text nameText = UIUtils.createLabelText(control, DTEEMessages.pref_page_slack_dialog_name, name);
        nameText.addModifyListener(event -> {
            name = nameText.getText().trim();
            completionChanged.run();
        });
        Text tokenText = UIUtils.createLabelText(control, DTEEMessages.pref_page_slack_dialog_token, token, SWT.PASSWORD | SWT.BORDER);
        tokenText.addModifyListener(event -> {
            token = tokenText.getText().trim();
            completionChanged.run();
        });

        Link documentationLink = UIUtils.createLink(
            control,
            DTEEMessages.pref_page_slack_dialog_token_documentation,
            SelectionListener.widgetSelectedAdapter(event -> ShellUtils.launchProgram(
                "https://docs.slack.dev/authentication/tokens"))
        );
        // The link spans both columns and takes up the extra vertical space, aligned to the
        // bottom, so it sits below the fields.
        documentationLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, true, true, 2, 1));

        return control;
    }

    @Override
    public Composite getControl() {
        return control;
    }

    @Override
    public boolean isComplete() {
        // Both values are trimmed before the check, so a name or token made only of spaces leaves
        // the form incomplete.
        return !CommonUtils.isEmptyTrimmed(name) && !CommonUtils.isEmptyTrimmed(token);
    }

    @Override
    public SlackTokenProfile createProfile() {
        return new SlackTokenProfile(profileId, name, token);
    }
}
