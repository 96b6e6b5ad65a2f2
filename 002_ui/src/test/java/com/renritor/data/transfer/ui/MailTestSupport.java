/*
 * Test base for mail UI tests: before each test it starts a GreenMail SMTP server on a free port,
 * empties the SMTP profile store, swaps in a platform UI that records messages into a list, and
 * opens a shell. Tests drive the UI, pump events with dispatch, find controls with find and
 * toolItem, then check messages; the shell is disposed and the server stopped after each test.
 */
package com.renritor.data.transfer.ui;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renritor.data.transfer.mail.SMTPProfileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * GreenMail as the SMTP server (user demo, password secret), an empty profile store, a shell, and
 * a platform UI that records messages and answers confirmations instead of opening dialogs.
 */
abstract class MailTestSupport {

    final List<String> messages = new ArrayList<>();
    boolean confirmAnswer = true;
    GreenMail greenMail;
    Display display;
    Shell shell;

    @BeforeEach
    void setUpMail() throws Exception {
        // A dynamic port avoids clashes with a fixed port in use; tests read the actual port
        // through smtpPort.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        // The arguments are the mail address, the login and the password.
        greenMail.setUser("demo@localhost", "demo", "secret");
        greenMail.start();
        // Starts each test from an empty profile list so profiles from earlier tests do not leak
        // in.
        SMTPProfileManager.setProfiles(List.of());
        // Every message is recorded with a prefix, "error: ", "info: " or "confirm: ", and
        // confirmations return confirmAnswer, so a test sets that field beforehand to choose the
        // user's reply.
        DBWorkbench.setPlatformUI(new DBPPlatformUI() {
            @Override
            public void showError(String title, String message, Throwable error) {
                messages.add("error: " + message + ": " + error.getMessage());
            }

            @Override
            public void showMessageBox(String title, String message, boolean error) {
                messages.add((error ? "error: " : "info: ") + message);
            }

            @Override
            public boolean confirmAction(String title, String question) {
                messages.add("confirm: " + question);
                return confirmAnswer;
            }
        });
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void tearDownMail() {
        // The shell is disposed before the server stops.
        shell.dispose();
        greenMail.stop();
    }

    int smtpPort() {
        return greenMail.getSmtp().getPort();
    }

    void dispatch() {
        // readAndDispatch returns false once the event queue is empty, which ends the loop without
        // waiting for new events.
        while (display.readAndDispatch()) {
            // run pending events
        }
    }

    /** Every control under the parent, depth first, that is of the type and matches. */
    static <T> List<T> find(Control parent, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(parent) && filter.test(type.cast(parent))) {
            found.add(type.cast(parent));
        }
        if (parent instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                found.addAll(find(child, type, filter));
            }
        }
        return found;
    }

    static ToolItem toolItem(Control parent, String text) {
        // Throws NoSuchElementException when no tool item under the parent has exactly this text;
        // the first match in depth-first order is returned.
        return find(parent, ToolBar.class, bar -> true).stream()
            .flatMap(bar -> List.of(bar.getItems()).stream())
            .filter(item -> text.equals(item.getText()))
            .findFirst().orElseThrow();
    }
}
