package examples;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Start of 002_ui: a shell whose buttons open what the host would open.
 */
public class UiExample {

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("UI example");
        shell.setLayout(new RowLayout(SWT.VERTICAL));

        // mail

        // Slack

        // data transfer
        addButton(shell, "Data transfer", () -> DataTransferExample.open(shell));

        // AI functions

        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    static void addButton(Shell shell, String text, Runnable action) {
        Button button = new Button(shell, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }
}
