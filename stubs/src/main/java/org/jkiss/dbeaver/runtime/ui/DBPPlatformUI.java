/*
 * Stand-in for the host platform's user interaction: message and error boxes, opened on the UI
 * thread from any thread. Tests replace it through DBWorkbench.setPlatformUI to record instead.
 */
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class DBPPlatformUI {

    public void showError(String title, String message, Throwable error) {
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            text.append(text.isEmpty() ? "" : "\n").append(cause.getMessage() != null ? cause.getMessage() : cause.toString());
        }
        showMessageBox(title, text.toString(), true);
    }

    public void showError(String title, String message) {
        showMessageBox(title, message, true);
    }

    public void showMessageBox(String title, String message, boolean error) {
        Display display = Display.getDefault();
        display.syncExec(() -> {
            if (error) {
                MessageDialog.openError(display.getActiveShell(), title, message);
            } else {
                MessageDialog.openInformation(display.getActiveShell(), title, message);
            }
        });
    }

    /** Asks a yes/no question; true for yes. */
    public boolean confirmAction(String title, String question) {
        boolean[] result = new boolean[1];
        Display display = Display.getDefault();
        display.syncExec(() -> result[0] = MessageDialog.openQuestion(display.getActiveShell(), title, question));
        return result[0];
    }
}
