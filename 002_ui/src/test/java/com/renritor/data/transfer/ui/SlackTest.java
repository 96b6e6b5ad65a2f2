/*
 * Runs the Slack preference page, its profile dialogs and the Slack send configurator end to end
 * against a SlackServer created for each test, whose URL reaches SlackProfile through a system
 * property. The preferences dialog blocks the test thread in its modal loop, so openPreferences
 * runs the user steps on a second thread that touches widgets only through syncExec and asyncExec,
 * waits for shells by title, and disposes every shell on failure so the dialog returns. Message
 * boxes and confirmations are recorded through a replacement platform UI, and results are read
 * from the profile managers after the dialog closes.
 */
package com.renritor.data.transfer.ui;

import static com.renritor.data.transfer.ui.internal.DTEEMessages.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.data.transfer.mail.SMTPProfile;
import com.renritor.data.transfer.mail.SMTPProfileManager;
import com.renritor.data.transfer.slack.SlackScope;
import com.renritor.data.transfer.slack.profile.SlackOAuthProfile;
import com.renritor.data.transfer.slack.profile.SlackOAuthTokens;
import com.renritor.data.transfer.slack.profile.SlackProfile;
import com.renritor.data.transfer.slack.profile.SlackProfileManager;
import com.renritor.data.transfer.slack.profile.SlackTokenProfile;
import com.renritor.data.transfer.ui.processor.config.SendSlackEventProcessorConfigurator;
import com.renritor.data.transfer.ui.slack.PrefPageSlack;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.tools.transfer.stream.StreamConsumerSettings;
import org.jkiss.dbeaver.ui.UIUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.slack.SlackServer;

/**
 * Against the stand-in Slack server (token xoxb-good with chat:write and im:write; app "app" with
 * secret "secret"). Dialogs are worked by a user thread while the UI thread runs them; message
 * boxes are recorded.
 */
class SlackTest {

    /**
     * Synchronized because the UI thread adds messages while the user thread polls and reads them.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final Display display = Display.getDefault();
    private SlackServer slack;

    @BeforeEach
    void setUp() throws Exception {
        slack = new SlackServer(0);
        // The token the server accepts and its scopes; files:write is left out, and the token test
        // expects to see it reported missing.
        slack.addToken("xoxb-good", "chat:write,im:write");
        slack.addClient("app", "secret");
        // Points every Slack call in this JVM at the local server; it must be set before any
        // profile contacts Slack.
        System.setProperty(SlackProfile.SLACK_URL_PROPERTY, slack.getUrl());
        // Starts each test with no stored Slack profiles, so a new row is always the last one.
        SlackProfileManager.getInstance().setProfiles(List.of());
        DBWorkbench.setPlatformUI(new DBPPlatformUI() {
            @Override
            public void showMessageBox(String title, String message, boolean error) {
                messages.add(message);
            }

            @Override
            public boolean confirmAction(String title, String question) {
                messages.add(question);
                // Each confirmation is answered yes at once, with its question recorded for later
                // checks.
                return true;
            }
        });
    }

    @AfterEach
    void tearDown() {
        // The URL property stays set after the server closes; the next setUp overwrites it.
        slack.close();
    }

    interface UserSteps {
        void run() throws Exception;
    }

    /** Opens the Slack page as the host does while the user works it; rethrows what the user hit. */
    private void openPreferences(UserSteps user) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Runs the user steps off the UI thread, since the UI thread is busy running the
        // preferences dialog.
        Thread thread = new Thread(() -> {
            try {
                user.run();
            } catch (Throwable e) {
                failure.set(e);
                // Disposing every open shell ends the modal loops, so showPreferencesFor returns
                // instead of waiting forever.
                display.asyncExec(() -> List.of(display.getShells()).forEach(Shell::dispose));
            }
        });
        thread.start();
        // Blocks until the preferences dialog closes; the mail page id is passed too, so a test
        // can show that a page never visited stores nothing.
        UIUtils.showPreferencesFor(null, null, new String[]{PrefPageSlack.PAGE_ID, PrefPageMail.PAGE_ID});
        // Waits at most 10 seconds for the user thread; a thread still running after that does not
        // fail the test by itself.
        thread.join(10000);
        if (failure.get() != null) {
            // Failures raised on the user thread are rethrown here so they fail the test.
            throw new AssertionError(failure.get());
        }
    }

    /**
     * Widgets may only be touched on the UI thread, so the value is computed there and handed back
     * through the reference.
     */
    private <T> T sync(Supplier<T> action) {
        AtomicReference<T> result = new AtomicReference<>();
        display.syncExec(() -> result.set(action.get()));
        return result.get();
    }

    private Shell shell(String title) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 seconds, for a visible shell with exactly
        // this title.
        for (int i = 0; i < 200; i++) {
            Shell shell = sync(() -> List.of(display.getShells()).stream()
                .filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null));
            if (shell != null) {
                return shell;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No shell " + title);
    }

    /** Selects the widget found on the UI thread, without waiting for what it opens. */
    private void click(Supplier<Widget> widget) {
        // asyncExec is used because the selection may open a modal dialog, and syncExec would then
        // block the user thread until that dialog closed.
        display.asyncExec(() -> widget.get().notifyListeners(SWT.Selection, null));
    }

    private static Button button(Control parent, Object textOrId) {
        // JFace dialog buttons carry their id, such as IDialogConstants.OK_ID, as widget data, so
        // a button can be matched by label or by id.
        return MailTestSupport.find(parent, Button.class, b -> textOrId.equals(b.getText()) || textOrId.equals(b.getData())).getFirst();
    }

    /** The field after the visible label with this text. */
    private static Text text(Control parent, String label) {
        Label found = MailTestSupport.find(parent, Label.class, l -> l.isVisible() && label.equals(l.getText())).getFirst();
        List<Control> siblings = List.of(found.getParent().getChildren());
        // Relies on the field being the next child after its label in the same parent; any other
        // layout breaks the cast or picks the wrong field.
        return (Text) siblings.get(siblings.indexOf(found) + 1);
    }

    private String labels(Shell shell) {
        // Joins every label text with newlines so one contains check can match any single line of
        // the dialog.
        return sync(() -> String.join("\n", MailTestSupport.find(shell, Label.class, l -> true).stream().map(Label::getText).toList()));
    }

    private static Table table(Shell shell) {
        return MailTestSupport.find(shell, Table.class, t -> true).getFirst();
    }

    /** Adds a token profile through the profile dialog and selects its row. */
    private void addTokenProfile(Shell preferences, String name, String token) throws Exception {
        click(() -> MailTestSupport.toolItem(preferences, pref_page_slack_group_profiles_button_add));
        Shell dialog = shell(pref_page_slack_dialog_new_title);
        // syncExec is enough here because pressing OK closes the dialog rather than opening one,
        // and the user thread waits until that is done.
        display.syncExec(() -> {
            text(dialog, pref_page_slack_dialog_name).setText(name);
            text(dialog, pref_page_slack_dialog_token).setText(token);
            button(dialog, IDialogConstants.OK_ID).notifyListeners(SWT.Selection, null);
        });
        display.syncExec(() -> {
            // The new profile is taken to be the last row; selecting it and firing Selection lets
            // the page enable its per-row actions such as Test.
            table(preferences).select(table(preferences).getItemCount() - 1);
            table(preferences).notifyListeners(SWT.Selection, null);
        });
    }

    private static DBRProgressMonitor monitor(boolean canceled) {
        return (DBRProgressMonitor) Proxy.newProxyInstance(SlackTest.class.getClassLoader(),
            new Class<?>[]{DBRProgressMonitor.class}, (proxy, method, args) -> method.getName().equals("isCanceled") ? canceled : null);
    }

    @Test
    void tokenProfileIsAddedTestedAndStoredWithItsSecretApart() throws Exception {
        // The Mail page is never shown, so it must not store its (empty) profile list.
        SMTPProfileManager.setProfiles(List.of(new SMTPProfile("p", "localhost", 25, null)));
        // Every UI step below runs on the user thread while the preferences dialog is open.
        openPreferences(() -> {
            Shell preferences = shell("Preferences");
            addTokenProfile(preferences, "Team", "xoxb-good");
            click(() -> button(preferences, pref_page_slack_group_profiles_button_test));
            // A successful test opens a result shell that lists each scope as available or
            // missing.
            Shell result = shell(pref_page_slack_test_success_title);
            String shown = labels(result);
            // The token has chat:write and im:write but not files:write, so only files:write is
            // reported missing.
            assertTrue(shown.contains(pref_page_slack_test_files_write_missing), shown);
            assertTrue(shown.contains(pref_page_slack_test_chat_write_available), shown);
            assertTrue(shown.contains(pref_page_slack_test_im_write_available), shown);
            // The result shell is closed before OK is pressed on the preferences dialog.
            display.syncExec(result::close);
            click(() -> button(preferences, IDialogConstants.OK_ID));
        });
        // The single mail profile set before the dialog is still there, so the mail page saved
        // nothing.
        assertEquals(1, SMTPProfileManager.getProfiles().size());
        // The profiles file in the workspace metadata folder must not contain the token text.
        assertFalse(Files.readString(DBWorkbench.getPlatform().getWorkspace().getMetadataFolder()
            .resolve("slack-profiles.json")).contains("xoxb-good"));
        SlackTokenProfile stored = (SlackTokenProfile) SlackProfileManager.getInstance().getProfiles().getFirst();
        // A freshly loaded profile has no token until resolveSecrets fetches it.
        assertNull(stored.getToken());
        stored.resolveSecrets();
        assertEquals("Team", stored.getName());
        assertEquals("xoxb-good", stored.getToken());
    }

    @Test
    void refusedTokenShowsTheErrorAndRemoveAsksFirst() throws Exception {
        openPreferences(() -> {
            Shell preferences = shell("Preferences");
            addTokenProfile(preferences, "Wrong", "xoxb-wrong");
            click(() -> button(preferences, pref_page_slack_group_profiles_button_test));
            // A refused token is reported in a message box, which is recorded rather than shown,
            // so the loop polls messages for up to 100 tries of 50 ms.
            for (int i = 0; i < 100 && messages.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // invalid_auth is the server's error code for the refused token.
            assertTrue(messages.getFirst().contains("invalid_auth"), messages.toString());
            click(() -> MailTestSupport.toolItem(preferences, pref_page_slack_group_profiles_button_remove));
            // The syncExec is queued after the remove click, so the count is read after the
            // remove, including its auto-answered confirmation, has run.
            assertEquals(0, (int) sync(() -> table(preferences).getItemCount()));
            // The first message is the test error and the second the removal question, which names
            // the profile.
            assertTrue(messages.get(1).contains("Wrong"), messages.toString());
            click(() -> button(preferences, IDialogConstants.OK_ID));
        });
        // Pressing OK stores the empty list.
        assertTrue(SlackProfileManager.getInstance().getProfiles().isEmpty());
    }

    @Test
    void oauthProfileIsAuthorizedTestedAndStored() throws Exception {
        openPreferences(() -> {
            Shell preferences = shell("Preferences");
            click(() -> MailTestSupport.toolItem(preferences, pref_page_slack_group_profiles_button_add));
            Shell dialog = shell(pref_page_slack_dialog_new_title);
            display.syncExec(() -> {
                // Radio buttons are switched by hand and Selection is fired on the OAuth one so
                // the dialog shows the OAuth fields.
                button(dialog, pref_page_slack_dialog_type_token).setSelection(false);
                button(dialog, pref_page_slack_dialog_type_oauth).setSelection(true);
                button(dialog, pref_page_slack_dialog_type_oauth).notifyListeners(SWT.Selection, null);
                text(dialog, pref_page_slack_dialog_name).setText("Rotating");
                text(dialog, pref_page_slack_dialog_client_id).setText("app");
                text(dialog, pref_page_slack_dialog_client_secret).setText("secret");
            });
            // With client id and secret filled but no authorization yet, OK must stay disabled.
            assertFalse(sync(() -> button(dialog, IDialogConstants.OK_ID).isEnabled()));
            click(() -> button(dialog, pref_page_slack_dialog_button_configure_oauth));
            Shell authorization = shell(pref_page_slack_dialog_oauth_title);
            display.syncExec(() -> text(authorization, pref_page_slack_dialog_callback_port).setText("0"));
            click(() -> button(authorization, IDialogConstants.OK_ID));
            Shell result = shell(pref_page_slack_test_success_title);
            // The authorized grant includes files:write, so it is not reported missing here.
            assertFalse(labels(result).contains(pref_page_slack_test_files_write_missing), labels(result));
            display.syncExec(result::close);
            // Once authorization has succeeded, the dialog's OK becomes enabled.
            assertTrue(sync(() -> button(dialog, IDialogConstants.OK_ID).isEnabled()));
            // Both clicks are queued on the UI thread in order, so the profile dialog closes
            // before the preferences dialog's OK runs.
            click(() -> button(dialog, IDialogConstants.OK_ID));
            click(() -> button(preferences, IDialogConstants.OK_ID));
        });
        SlackOAuthProfile stored = (SlackOAuthProfile) SlackProfileManager.getInstance().getProfiles().getFirst();
        stored.resolveSecrets();
        assertEquals("secret", stored.getClientSecret());
        // The stored profile keeps the access token the server issued, checked by its prefix.
        assertTrue(stored.getTokens().accessToken().startsWith("xoxe.xoxp-"), stored.getTokens().toString());
    }

    @Test
    void refreshTokenAloneGetsAnAccessTokenAndACancelKeepsTheTokens() throws Exception {
        // Authorization asks for bot tokens with only the CHAT scope.
        SlackOAuthProfile.AuthorizationParameters parameters = new SlackOAuthProfile.AuthorizationParameters(
            "/callback", 0, SlackOAuthProfile.AuthorizationParameters.ScopeType.BOT, Set.of(SlackScope.CHAT));
        SlackOAuthProfile authorized = new SlackOAuthProfile("a", "Bot", "app", "secret", parameters, null);
        authorized.authorize(monitor(false));
        // A bot scope request yields tokens of type BOT.
        assertEquals(SlackOAuthTokens.TokenType.BOT, authorized.getTokens().tokenType());

        // Only the refresh token is kept from the authorized profile, with no access token.
        SlackOAuthTokens pastedTokens = new SlackOAuthTokens(null, authorized.getTokens().refreshToken(), 0);
        SlackOAuthProfile pasted = new SlackOAuthProfile("b", "Bot", "app", "secret", parameters, pastedTokens);
        // refreshState must get an access token from the refresh token alone; the capabilities
        // then match the granted CHAT scope.
        pasted.refreshState(monitor(false));
        assertEquals(Set.of(SlackScope.CHAT), pasted.getCapabilities());

        SlackOAuthTokens earlier = pasted.getTokens();
        // A canceled monitor makes authorize throw DBInterruptedException.
        assertThrows(DBInterruptedException.class, () -> pasted.authorize(monitor(true)));
        // The same token object remains, so a canceled authorization neither replaces nor clears
        // the tokens.
        assertSame(earlier, pasted.getTokens());
    }

    @Test
    void sendSlackSettingsRoundTrip() throws Exception {
        SlackProfileManager.getInstance().setProfiles(List.of(
            new SlackTokenProfile("first", "First", "xoxb-good"), new SlackTokenProfile("second", "Second", "xoxb-good")));
        Map<String, Object> settings = new HashMap<>(Map.of(
            "profile", "second", "conversation", "C123", "message", "Exported ${table}",
            "sendOnSuccess", true, "sendOnError", false, "omitResultFiles", true, "omitEmptyResults", false));
        Shell shell = new Shell(display);
        SendSlackEventProcessorConfigurator configurator = new SendSlackEventProcessorConfigurator();
        configurator.loadSettings(settings);
        StreamConsumerSettings consumerSettings = new StreamConsumerSettings();
        configurator.createControl(shell, consumerSettings, () -> { });
        // readAndDispatch returns false once no event is pending, which ends the loop.
        while (display.readAndDispatch()) {
            // the profiles load asynchronously
        }
        assertEquals("Second", MailTestSupport.find(shell, Combo.class, c -> true).getFirst().getText());
        assertTrue(configurator.isComplete());
        Map<String, Object> saved = new HashMap<>();
        configurator.saveSettings(saved);
        assertEquals(settings, saved);

        // The message field is found by the text loaded into it.
        MailTestSupport.find(shell, Text.class, t -> "C123".equals(t.getText())).getFirst().setText(" ");
        assertFalse(configurator.isComplete());
        consumerSettings.setOutputClipboard(true);
        assertFalse(configurator.isApplicable(consumerSettings));
        // The shell was created by this test, so it is disposed here.
        shell.dispose();
    }
}
