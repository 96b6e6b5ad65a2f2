/*
 * Builds the SWT form for a Slack profile that authorizes through OAuth: name, client ID, client
 * secret and refresh token fields, a warning shown while no tokens exist, and a button that opens
 * a nested dialog for callback and scope settings. Each field edit stores the trimmed text in a
 * field of the part, notifies the owner through completionChanged, and then refreshes the button
 * and the warning. Editing the client ID or secret discards the tokens, so the user has to
 * authorize again. The dialog builds a candidate profile from the part's current fields and runs
 * its authorize call in a progress job. On success it hands back parameters and tokens, and the
 * part passes that profile to testConnection. createControl must run before authorize can be
 * reached, because authorize uses the button's shell and the refresh token text.
 */
package com.renritor.data.transfer.ui.slack;

import com.renritor.data.transfer.slack.SlackScope;
import com.renritor.data.transfer.slack.profile.SlackOAuthProfile;
import com.renritor.data.transfer.slack.profile.SlackOAuthTokens;
import com.renritor.data.transfer.slack.profile.SlackProfile;
import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.validator.IntegerValidator;
import org.jkiss.utils.CommonUtils;

class SlackOAuthConfigurationPart implements SlackProfileConfigurationPart {

    private final String profileId;
    private final Runnable completionChanged;
    private final Consumer<SlackOAuthProfile> testConnection;
    private String name;
    private String clientId;
    private String clientSecret;
    private String refreshToken;
    /**
     * Stays null unless the source profile had parameters or the dialog returned some; while it is
     * null, the dialog builds defaults from the current token type.
     */
    private SlackOAuthProfile.AuthorizationParameters authorizationParameters;
    /**
     * A null value means authorization is still required: isComplete fails and the warning label
     * is shown.
     */
    private SlackOAuthTokens tokens;
    private Composite control;
    private Button authorizeButton;
    private Text refreshTokenText;
    /**
     * The warning composite, which holds an icon and a wrapped label; it is visible exactly while
     * tokens is null.
     */
    private Control authorizationRequiredLabel;

    SlackOAuthConfigurationPart(SlackProfile source,
                                Runnable completionChanged,
                                Consumer<SlackOAuthProfile> testConnection) {
        // An edited profile keeps its id, and a new one gets a freshly generated id, so
        // createProfile always carries the same id for this part.
        this.profileId = source == null ? SlackProfile.generateId() : source.getId();
        this.completionChanged = completionChanged;
        this.testConnection = testConnection;
        this.name = source == null ? "" : source.getStoredName();
        // Only an OAuth source supplies credentials and tokens; a profile of any other type
        // contributes just its id and stored name, and the OAuth fields start empty.
        if (source instanceof SlackOAuthProfile profile) {
            this.clientId = profile.getClientId();
            this.clientSecret = CommonUtils.notEmpty(profile.getClientSecret());
            this.tokens = profile.getTokens();
            // The refresh token text is derived from the stored tokens, so a profile without
            // tokens starts with an empty field.
            this.refreshToken = this.tokens == null ? "" : this.tokens.refreshToken();
            this.authorizationParameters = profile.getAuthorizationParameters();
        } else {
            this.clientId = "";
            this.clientSecret = "";
            this.refreshToken = "";
        }
    }

    @Override
    public Composite createControl(Composite parent) {
        control = UIUtils.createPlaceholder(parent, 2, 5);
        // Name edits only update completion; unlike the credential fields, they leave the tokens
        // untouched.
        createText(control, DTEEMessages.pref_page_slack_dialog_name, name, value -> name = value, SWT.BORDER);
        Text clientIdText = createText(control, DTEEMessages.pref_page_slack_dialog_client_id, clientId, value -> {
            clientId = value;
            // New client credentials invalidate the current tokens here, which brings the warning
            // back and keeps isComplete false until the user authorizes again.
            clearTokens();
        }, SWT.BORDER);
        clientIdText.setMessage(DTEEMessages.pref_page_slack_dialog_client_id_message);
        Text clientSecretText = createText(control, DTEEMessages.pref_page_slack_dialog_client_secret, clientSecret, value -> {
            clientSecret = value;
            clearTokens();
        }, SWT.BORDER | SWT.PASSWORD);
        clientSecretText.setMessage(DTEEMessages.pref_page_slack_dialog_client_secret_message);
        refreshTokenText = createText(control, DTEEMessages.pref_page_slack_dialog_refresh_token, refreshToken, value -> {
            refreshToken = value;
            // A hand-entered refresh token is wrapped in a tokens object that carries only that
            // value, with null and 0 for the other arguments; emptying the field sets tokens back
            // to null.
            tokens = CommonUtils.isEmpty(value) ? null : new SlackOAuthTokens(null, value, 0);
        }, SWT.BORDER | SWT.PASSWORD);
        refreshTokenText.setMessage(DTEEMessages.pref_page_slack_dialog_refresh_token_message);
        refreshTokenText.setToolTipText(DTEEMessages.pref_page_slack_dialog_refresh_token_tip);

        // Created before the button so that, in grid order, the warning spans both columns above
        // it.
        authorizationRequiredLabel = createAuthorizationRequiredLabel(control);

        authorizeButton = UIUtils.createDialogButton(
            control,
            DTEEMessages.pref_page_slack_dialog_button_configure_oauth,
            SelectionListener.widgetSelectedAdapter(event -> authorize())
        );
        // The cast relies on createDialogButton having set GridData; the button is then
        // left-aligned across both columns instead of stretching.
        GridData authorizeButtonData = (GridData) authorizeButton.getLayoutData();
        authorizeButtonData.horizontalAlignment = SWT.BEGINNING;
        authorizeButtonData.grabExcessHorizontalSpace = false;
        authorizeButtonData.horizontalSpan = 2;
        authorizeButton.setToolTipText(DTEEMessages.pref_page_slack_dialog_button_configure_oauth_tip);

        Link documentationLink = UIUtils.createLink(
            control,
            DTEEMessages.pref_page_slack_dialog_token_rotation_documentation,
            SelectionListener.widgetSelectedAdapter(event -> ShellUtils.launchProgram(
                "https://docs.slack.dev/authentication/using-token-rotation"))
        );
        documentationLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, true, true, 2, 1));

        // Sets the initial state: the button is disabled until name, ID and secret are filled, and
        // the warning shows when the source had no tokens.
        updateCompletionState();
        return control;
    }

    @Override
    public Composite getControl() {
        return control;
    }

    @Override
    public boolean isComplete() {
        // Filled credentials alone are not enough; there must also be tokens, either from the
        // dialog or typed in as a refresh token.
        return isConfigurationComplete() && tokens != null;
    }

    /**
     * Gates only the authorize button; each value is checked after trimming, so whitespace-only
     * input counts as empty.
     */
    private boolean isConfigurationComplete() {
        return !CommonUtils.isEmptyTrimmed(name)
            && !CommonUtils.isEmptyTrimmed(clientId)
            && !CommonUtils.isEmptyTrimmed(clientSecret);
    }

    @Override
    public SlackOAuthProfile createProfile() {
        return new SlackOAuthProfile(profileId, name, clientId, clientSecret, authorizationParameters, tokens);
    }

    private void clearTokens() {
        refreshToken = "";
        tokens = null;
        // Setting the text to empty fires the refresh token listener, which clears tokens again
        // and reruns configurationChanged; the emptiness check avoids that extra round when the
        // field is already blank.
        if (refreshTokenText != null && !refreshTokenText.isDisposed() && !refreshTokenText.getText().isEmpty()) {
            refreshTokenText.setText("");
        }
    }

    private Control createAuthorizationRequiredLabel(Composite parent) {
        Composite warning = UIUtils.createPlaceholder(parent, 2, 5);
        warning.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        UIUtils.createLabel(warning, DBIcon.SMALL_WARNING);
        Label text = new Label(warning, SWT.WRAP);
        text.setText(DTEEMessages.pref_page_slack_dialog_authorization_required);
        GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A wrapping label needs a width hint to wrap; without one, the long warning text would
        // widen the whole form.
        textData.widthHint = 300;
        text.setLayoutData(textData);
        return warning;
    }

    private Text createText(Composite parent,
                            String label,
                            String value,
                            Consumer<String> valueConsumer,
                            int style) {
        Text text = UIUtils.createLabelText(parent, label, value, style);
        text.addModifyListener(event -> {
            // The trimmed value is stored, but the widget keeps whatever the user typed, including
            // spaces.
            valueConsumer.accept(text.getText().trim());
            configurationChanged();
        });
        return text;
    }

    private void authorize() {
        // Passes the stored parameters, or null so that the dialog picks defaults; the current
        // token type decides whether those defaults use the user or the bot scope.
        AuthorizationDialog dialog = new AuthorizationDialog(
            authorizeButton.getShell(),
            authorizationParameters,
            tokens == null ? null : tokens.tokenType()
        );
        // OK is only returned after okPressed saw the authorize job succeed, so getProfile cannot
        // throw here.
        if (dialog.open() == Window.OK) {
            SlackOAuthProfile profile = dialog.getProfile();
            authorizationParameters = profile.getAuthorizationParameters();
            SlackOAuthTokens authorizedTokens = profile.getTokens();
            if (authorizedTokens != null) {
                // setText fires the refresh token listener, which puts a refresh-only tokens
                // object in place; the next line must come after it to replace that object with
                // the full tokens returned.
                refreshTokenText.setText(authorizedTokens.refreshToken());
            }
            tokens = authorizedTokens;
            // Notifies again once tokens holds its final value, because the listener triggered by
            // setText ran while tokens still held the interim object.
            completionChanged.run();
            updateCompletionState();
            // The profile from the dialog already holds the new parameters and tokens, so the test
            // runs against exactly what was authorized.
            testConnection.accept(profile);
        }
    }

    private void configurationChanged() {
        completionChanged.run();
        updateCompletionState();
    }

    private void updateCompletionState() {
        if (authorizeButton != null) {
            authorizeButton.setEnabled(isConfigurationComplete());
        }
        if (authorizationRequiredLabel != null) {
            boolean authorizationRequired = tokens == null;
            // The shell grows only when the warning turns from hidden to shown; hiding it does not
            // shrink the shell.
            boolean resizeShell = authorizationRequired && !authorizationRequiredLabel.getVisible();
            UIUtils.setControlVisible(authorizationRequiredLabel, authorizationRequired);
            // Hiding or showing a control does not reflow the grid by itself, so the whole subtree
            // is laid out again.
            control.layout(true, true);
            if (resizeShell) {
                UIUtils.resizeShell(control.getShell());
            }
        }
    }

    /**
     * Modal dialog that edits the callback endpoint, port, scope type and scopes, working on its
     * own copies of these values; it reads the enclosing part's name, credentials and tokens when
     * OK is pressed.
     */
    private class AuthorizationDialog extends BaseDialog {

        private static final String DEFAULT_CALLBACK_ENDPOINT = "/slack/oauth/callback";
        /**
         * Default port used when not distributed; in distributed mode the defaults use port 0 and
         * the endpoint and port fields are not shown.
         */
        private static final int DEFAULT_CALLBACK_PORT = 18443;

        private final Set<SlackScope> scopes;
        private String callbackEndpoint;
        private String callbackPort;
        private SlackOAuthProfile.AuthorizationParameters.ScopeType scopeType;
        private SlackOAuthProfile profile;

        private AuthorizationDialog(Shell shell,
                                    SlackOAuthProfile.AuthorizationParameters parameters,
                                    SlackOAuthTokens.TokenType tokenType) {
            super(shell, DTEEMessages.pref_page_slack_dialog_oauth_title, null);
            SlackOAuthProfile.AuthorizationParameters source = parameters == null
                ? createDefaultParameters(tokenType)
                : parameters;
            callbackEndpoint = source.callbackEndpoint();
            callbackPort = Integer.toString(source.callbackPort());
            scopeType = source.scopeType();
            // A mutable copy lets the checkboxes add and remove scopes, even when the source is
            // the immutable default set; EnumSet.copyOf throws on an empty collection that is not
            // itself an EnumSet.
            scopes = EnumSet.copyOf(source.scopes());
        }

        @Override
        protected Composite createDialogArea(Composite parent) {
            Composite composite = super.createDialogArea(parent);
            Composite settings = UIUtils.createPlaceholder(composite, 2, 5);
            settings.setLayoutData(new GridData(GridData.FILL_BOTH));

            // In distributed mode the endpoint and port are not editable, so they keep their
            // source values; with defaults, that gives the default endpoint and port 0.
            if (!DBWorkbench.isDistributed()) {
                createText(settings, DTEEMessages.pref_page_slack_dialog_callback_endpoint, callbackEndpoint, value -> callbackEndpoint = value, SWT.BORDER);
                Text callbackPortText = createText(settings, DTEEMessages.pref_page_slack_dialog_callback_port, callbackPort, value -> callbackPort = value, SWT.BORDER);
                // The verify listener with bounds 0 and 65535 screens what is typed into the port
                // field; an empty port is still caught by isCompleted before parseInt runs.
                callbackPortText.addVerifyListener(new IntegerValidator(0, 65535));
            }

            createScopeTypeSelection(settings);
            createScopeCheckboxes(settings);
            return composite;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            Button authorizeButton = getButton(IDialogConstants.OK_ID);
            authorizeButton.setText(DTEEMessages.pref_page_slack_dialog_button_authorize);
            authorizeButton.setToolTipText(DTEEMessages.pref_page_slack_dialog_button_authorize_tip);
            // JFace builds the dialog area before the button bar, so the OK button did not exist
            // when the fields were created; this is the first point where its state can be set.
            updateCompletion();
        }

        @Override
        protected void okPressed() {
            // Combines the part's current name, credentials and existing tokens with the dialog's
            // parameters; authorize runs on this object.
            profile = new SlackOAuthProfile(
                profileId,
                SlackOAuthConfigurationPart.this.name,
                SlackOAuthConfigurationPart.this.clientId,
                SlackOAuthConfigurationPart.this.clientSecret,
                getAuthorizationParameters(),
                SlackOAuthConfigurationPart.this.tokens
            );
            // The dialog closes only when the authorize job succeeds; after an error or a cancel
            // it stays open so the user can adjust the settings and retry.
            if (SlackUIUtils.runConnectionJob(
                getShell(),
                "Authorizing in Slack",
                profile::authorize)) {
                super.okPressed();
            }
        }

        /**
         * Valid only after a successful okPressed; calling it earlier throws.
         */
        private SlackOAuthProfile getProfile() {
            if (profile == null) {
                throw new IllegalStateException("Slack OAuth authorization was not completed");
            }
            return profile;
        }

        /**
         * Same as the part's createText, except that edits refresh the dialog's OK button instead
         * of the part's completion state.
         */
        private Text createText(Composite parent,
                                String label,
                                String value,
                                Consumer<String> valueConsumer,
                                int style) {
            Text text = UIUtils.createLabelText(parent, label, value, style);
            text.addModifyListener(event -> {
                valueConsumer.accept(text.getText().trim());
                updateCompletion();
            });
            return text;
        }

        private void createScopeTypeSelection(Composite parent) {
            Label scopeTypeLabel = new Label(parent, SWT.NONE);
            scopeTypeLabel.setText(DTEEMessages.pref_page_slack_dialog_scope_type);

            Composite scopeTypeComposite = UIUtils.createPlaceholder(parent, 2, 5);
            Button userButton = createScopeTypeButton(
                scopeTypeComposite,
                DTEEMessages.pref_page_slack_dialog_scope_type_user,
                SlackOAuthProfile.AuthorizationParameters.ScopeType.USER
            );
            Button botButton = createScopeTypeButton(
                scopeTypeComposite,
                DTEEMessages.pref_page_slack_dialog_scope_type_bot,
                SlackOAuthProfile.AuthorizationParameters.ScopeType.BOT
            );
            // The radio buttons start from the scope type chosen in the constructor, which is
            // either stored or derived from the token type.
            userButton.setSelection(scopeType == SlackOAuthProfile.AuthorizationParameters.ScopeType.USER);
            botButton.setSelection(scopeType == SlackOAuthProfile.AuthorizationParameters.ScopeType.BOT);
        }

        private void createScopeCheckboxes(Composite parent) {
            Label scopesLabel = new Label(parent, SWT.NONE);
            scopesLabel.setText(DTEEMessages.pref_page_slack_dialog_scopes);
            scopesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

            Composite scopesComposite = UIUtils.createPlaceholder(parent, 1, 0);
            scopesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            // One checkbox per SlackScope constant, checked when the scope is in the working set;
            // toggling a box edits that set directly.
            for (SlackScope scope : SlackScope.values()) {
                Button checkbox = UIUtils.createCheckbox(
                    scopesComposite,
                    getScopeLabel(scope),
                    NLS.bind(DTEEMessages.pref_page_slack_dialog_scope_tip, scope.getScope()),
                    scopes.contains(scope),
                    1
                );
                checkbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
                    if (checkbox.getSelection()) {
                        scopes.add(scope);
                    } else {
                        scopes.remove(scope);
                    }
                    updateCompletion();
                }));
            }
        }

        private String getScopeLabel(SlackScope scope) {
            // The switch has no default branch, so adding a SlackScope constant requires a
            // matching case here before this compiles.
            return switch (scope) {
                case FILES -> DTEEMessages.pref_page_slack_dialog_scope_files;
                case CHAT -> DTEEMessages.pref_page_slack_dialog_scope_chat;
                case DIRECT_MESSAGES -> DTEEMessages.pref_page_slack_dialog_scope_direct_messages;
                case GROUP_DIRECT_MESSAGES -> DTEEMessages.pref_page_slack_dialog_scope_group_direct_messages;
            };
        }

        private boolean isCompleted() {
            // Authorize is enabled only with a non-blank endpoint, a non-blank port and at least
            // one scope; the scope type always has a value, so it is not checked.
            return !CommonUtils.isEmptyTrimmed(callbackEndpoint)
                && !CommonUtils.isEmptyTrimmed(callbackPort)
                && !scopes.isEmpty();
        }

        private void updateCompletion() {
            Button button = getButton(IDialogConstants.OK_ID);
            if (button != null) {
                button.setEnabled(isCompleted());
            }
        }

        private SlackOAuthProfile.AuthorizationParameters getAuthorizationParameters() {
            return new SlackOAuthProfile.AuthorizationParameters(
                callbackEndpoint,
                Integer.parseInt(callbackPort),
                scopeType,
                scopes
            );
        }

        private Button createScopeTypeButton(Composite parent,
                                             String label,
                                             SlackOAuthProfile.AuthorizationParameters.ScopeType type) {
            return UIUtils.createRadioButton(parent, label, null, SelectionListener.widgetSelectedAdapter(event -> {
                // SWT sends selection events to both the radio that gets deselected and the one
                // that gets selected, so only the selected one updates scopeType.
                if (((Button) event.widget).getSelection()) {
                    scopeType = type;
                    updateCompletion();
                }
            }));
        }

        private SlackOAuthProfile.AuthorizationParameters createDefaultParameters(SlackOAuthTokens.TokenType tokenType) {
            return new SlackOAuthProfile.AuthorizationParameters(
                DEFAULT_CALLBACK_ENDPOINT,
                DBWorkbench.isDistributed() ? 0 : DEFAULT_CALLBACK_PORT,
                tokenType == SlackOAuthTokens.TokenType.BOT
                    ? SlackOAuthProfile.AuthorizationParameters.ScopeType.BOT
                    : SlackOAuthProfile.AuthorizationParameters.ScopeType.USER,
                getDefaultScopes()
            );
        }

        private Set<SlackScope> getDefaultScopes() {
            // This set is immutable; the constructor copies it into an EnumSet before any edits.
            return Set.of(SlackScope.CHAT, SlackScope.FILES);
        }
    }
}
