/*
 * Drives the mail preference page by sending Selection events straight to its widgets, covering
 * adding a profile through the profile dialog, testing it against the SMTP server on smtpPort(),
 * removing it after a confirmation, and storing the list with performOk. Widgets are found by
 * class and label through the inherited find and toolItem helpers. The profile dialog is modal, so
 * withProfileDialog queues the dialog work before firing the tool item that opens it. Results are
 * read from the page's list widget, the recorded messages and SMTPProfileManager.
 */
package com.renritor.data.transfer.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.data.transfer.mail.SMTPAuthentication;
import com.renritor.data.transfer.mail.SMTPProfile;
import com.renritor.data.transfer.mail.SMTPProfileManager;
import com.renritor.data.transfer.ui.internal.DTEEMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class PrefPageMailTest extends MailTestSupport {

    private PrefPageMail openPage() {
        PrefPageMail page = new PrefPageMail();
        page.createControl(shell);
        return page;
    }

    /**
     * The first SWT List on the page is taken as the profile list; the class is written out in
     * full because java.util.List is imported.
     */
    private org.eclipse.swt.widgets.List list(PrefPageMail page) {
        return find(page.getControl(), org.eclipse.swt.widgets.List.class, l -> true).getFirst();
    }

    private static Button button(Shell dialog, String text) {
        return find(dialog, Button.class, b -> text.equals(b.getText())).getFirst();
    }

    private static void click(Button button) {
        // Calls the listeners directly with an empty event, so the button's own selection state is
        // left unchanged.
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Clicks the page's tool item while the action works the profile dialog that it opens. */
    private void withProfileDialog(PrefPageMail page, String item, Consumer<Shell> action) {
        // The action must be queued before the click because the dialog opens modally and blocks
        // inside its own event loop, which is what later runs the action; the last entry of
        // getShells is taken as that dialog.
        display.asyncExec(() -> action.accept(List.of(display.getShells()).getLast()));
        toolItem(page.getControl(), item).notifyListeners(SWT.Selection, new Event());
    }

    /** Types host, port, user and password into the profile dialog and presses OK. */
    private static Consumer<Shell> enter(String... values) {
        return dialog -> {
            // Values go into the fields in the order find returns them, so host, port, user and
            // password line up only while that order matches the dialog layout; fewer values leave
            // the later fields untouched.
            List<Text> texts = find(dialog, Text.class, t -> true);
            for (int i = 0; i < values.length; i++) {
                texts.get(i).setText(values[i]);
            }
            click(button(dialog, IDialogConstants.OK_LABEL));
        };
    }

    private void testSelected(PrefPageMail page, int index) {
        // select alone fires no event, so Selection is sent next to let the page update its
        // selection-dependent state before Test is pressed.
        list(page).select(index);
        list(page).notifyListeners(SWT.Selection, new Event());
        click(find(page.getControl(), Button.class, b -> DTEEMessages.pref_page_mail_group_profiles_button_test.equals(b.getText())).getFirst());
    }

    @Test
    void profileAddedTestedStoredAndReadBack() throws Exception {
        PrefPageMail page = openPage();
        withProfileDialog(page, DTEEMessages.pref_page_mail_group_profiles_button_add,
            enter("localhost", Integer.toString(smtpPort()), "demo", "secret"));
        // A profile with a user is listed as user@host:port, for example demo@localhost:2525 when
        // smtpPort() returns 2525.
        String text = "demo@localhost:" + smtpPort();
        assertArrayEquals(new String[]{text}, list(page).getItems());

        testSelected(page, 0);
        // Exactly one info message carrying the success text is expected, which means the server
        // accepted demo with secret.
        assertEquals(List.of("info: " + DTEEMessages.pref_page_mail_group_profiles_test_success_message), messages);

        assertTrue(page.performOk());
        SMTPProfile stored = SMTPProfileManager.getProfiles().getFirst();
        // The loaded profile's password is readable only after resolveSecrets, so this checks that
        // performOk saved the secret where resolveSecrets finds it.
        stored.resolveSecrets();
        assertEquals("secret", stored.getAuthentication().getPassword());
        // A fresh page reads the stored profiles back and must show the same row.
        assertArrayEquals(new String[]{text}, list(openPage()).getItems());
    }

    @Test
    void wrongPasswordFailsTheTestWithTheErrorShown() throws Exception {
        // The profile is put into the manager directly, bypassing the dialog, and the page picks
        // it up when created.
        SMTPProfileManager.setProfiles(List.of(
            new SMTPProfile("p", "localhost", smtpPort(), new SMTPAuthentication("demo", "wrong"))));
        testSelected(openPage(), 0);
        assertEquals(1, messages.size());
        // Only the start of the message is compared because the server's error text follows it;
        // the message names the failing user@host:port.
        assertTrue(messages.getFirst().startsWith("error: " + DTEEMessages.pref_page_mail_group_profiles_test_error_message
            + ": SMTP connection to demo@localhost:" + smtpPort() + " failed"), messages.getFirst());
    }

    @Test
    void profileDialogOkNeedsHostPortAndPasswordForUser() {
        PrefPageMail page = openPage();
        List<Boolean> okStates = new ArrayList<>();
        List<String> ports = new ArrayList<>();
        withProfileDialog(page, DTEEMessages.pref_page_mail_group_profiles_button_add, dialog -> {
            List<Text> texts = find(dialog, Text.class, t -> true);
            Button ok = button(dialog, IDialogConstants.OK_LABEL);
            // The port field's value before any edit, which is expected to default to 587.
            ports.add(texts.get(1).getText());
            okStates.add(ok.isEnabled());
            texts.get(0).setText("  ");
            okStates.add(ok.isEnabled());
            texts.get(0).setText("localhost");
            okStates.add(ok.isEnabled());
            texts.get(1).setText("0");
            okStates.add(ok.isEnabled());
            texts.get(1).setText("25");
            texts.get(2).setText("demo");
            okStates.add(ok.isEnabled());
            texts.get(3).setText("secret");
            okStates.add(ok.isEnabled());
            // Cancel keeps the dialog from adding anything, so the list stays empty.
            click(button(dialog, IDialogConstants.CANCEL_LABEL));
        });
        assertEquals(List.of("587"), ports);
        // States in order: empty host false, whitespace host false, host with the default port
        // true, port 0 false, user without password false, user with password true.
        assertEquals(List.of(false, false, true, false, false, true), okStates);
        assertEquals(0, list(page).getItemCount());
    }

    @Test
    void removeAsksFirstAndKeepsASelection() throws Exception {
        SMTPProfileManager.setProfiles(List.of(
            new SMTPProfile("a", "a.example", 25, null),
            new SMTPProfile("b", "b.example", 25, null),
            new SMTPProfile("c", "c.example", 25, null)));
        PrefPageMail page = openPage();
        list(page).select(2);
        list(page).notifyListeners(SWT.Selection, new Event());

        // confirmAnswer is the reply the support class gives the confirmation prompt; false must
        // leave all three rows.
        confirmAnswer = false;
        toolItem(page.getControl(), DTEEMessages.pref_page_mail_group_profiles_button_remove).notifyListeners(SWT.Selection, new Event());
        assertEquals(3, list(page).getItemCount());

        confirmAnswer = true;
        toolItem(page.getControl(), DTEEMessages.pref_page_mail_group_profiles_button_remove).notifyListeners(SWT.Selection, new Event());
        // Profiles without authentication are listed as host:port; removing the last row moves the
        // selection to the new last row, index 1, and Remove stays enabled.
        assertArrayEquals(new String[]{"a.example:25", "b.example:25"}, list(page).getItems());
        assertEquals(1, list(page).getSelectionIndex());
        assertTrue(toolItem(page.getControl(), DTEEMessages.pref_page_mail_group_profiles_button_remove).getEnabled());
        // The confirmation question names the host of the profile being removed.
        assertTrue(messages.getFirst().contains("c.example"), messages.getFirst());

        page.performOk();
        // The removal reaches SMTPProfileManager only through performOk.
        assertFalse(SMTPProfileManager.getProfiles().stream().anyMatch(p -> p.getId().equals("c")));
    }
}
