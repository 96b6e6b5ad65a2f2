/*
 * Runs a small SWT window whose buttons open preference pages, an event processor settings dialog,
 * a data transfer and AI functions. A local GreenMail SMTP server is started first and stopped
 * only after the window's event loop ends, so mail settings can be tried against it while the
 * window is open. The event processor dialog reads a JSON map of settings maps from the workspace
 * metadata folder and builds one tab per applicable configurator declared in plugin.xml. On OK it
 * writes the map back, replacing only the entries of configurators that report themselves
 * complete.
 */
package examples;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.renritor.data.transfer.mail.SMTPProfileManager;
import com.renritor.data.transfer.slack.profile.SlackProfile;
import com.renritor.data.transfer.slack.profile.SlackProfileManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jkiss.dbeaver.model.ai.AISettings;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.stream.StreamConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.ui.IDataTransferEventProcessorConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.w3c.dom.Element;
import stubs.registry.PluginXml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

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
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
        // GreenMail accepts SMTP logins only for users registered here, so a profile must use demo
        // / secret to authenticate.
        smtp.setUser("demo@localhost", "demo", "secret");
        smtp.start();
        System.out.println("SMTP server (GreenMail) on localhost:3025, user demo, password secret");
        addButton(shell, "Preferences", () -> {
            // Every preference page id declared in plugin.xml is passed, so the preferences dialog
            // lists all of them; the stored SMTP profiles are printed once this call returns.
            UIUtils.showPreferencesFor(shell, null, PluginXml.extensions("preferencePages").stream()
                .map(page -> page.getAttribute("id")).toArray(String[]::new));
            System.out.println("Stored SMTP profiles: " + SMTPProfileManager.getProfiles());
        });
        addButton(shell, "Event processors", () -> openEventProcessors(shell));

        // Slack
        System.out.println("Slack at " + SlackProfile.getSlackUrl()
            + ", stored Slack profiles: " + SlackProfileManager.getInstance().getProfiles());

        // the AI settings of the data transfer and the AI functions: the system properties
        // ai.disabled (default false) and ai.token (default "local", empty for none)
        AISettings ai = AISettingsManager.getInstance().getSettings();
        // Boolean.getBoolean is true only when the property is set to "true" in any letter case,
        // so -Dai.disabled=yes leaves AI enabled.
        ai.setAiDisabled(Boolean.getBoolean("ai.disabled"));
        // -Dai.token= with no value sets an empty token rather than falling back to "local".
        ai.setApiToken(System.getProperty("ai.token", "local"));

        // data transfer
        addButton(shell, "Data transfer", () -> DataTransferExample.open(shell));

        // AI functions
        AiFunctionsExample.addButtons(shell);

        // The shell is packed after every button is added, so its size fits all of them; the loop
        // then dispatches events until the window is closed.
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
        smtp.stop();
    }

    /**
     * Buttons stack in the vertical RowLayout in the order this is called, and the action runs on
     * the UI thread at each click.
     */
    static void addButton(Shell shell, String text, Runnable action) {
        Button button = new Button(shell, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * The host's event processor settings: a tab for each configurator that plugin.xml declares and
     * that applies to a file output, its settings map read from and, on OK when complete, saved to
     * the workspace.
     */
    @SuppressWarnings("unchecked")
    static void openEventProcessors(Shell shell) {
        // A missing file leaves the map empty. Gson reads untyped JSON numbers as Double, so a
        // saved 5 comes back as 5.0 in a configurator's map.
        Path file = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve("event-processors.json");
        Map<String, Map<String, Object>> saved = new HashMap<>();
        try {
            if (Files.exists(file)) {
                saved = new Gson().fromJson(Files.readString(file), new TypeToken<Map<String, Map<String, Object>>>() { }.getType());
            }
        } catch (IOException e) {
            // A read failure escapes as an unchecked exception and the dialog is not opened.
            throw new IllegalStateException(e);
        }
        // The anonymous dialog can only capture an effectively final variable, and saved is
        // reassigned above.
        Map<String, Map<String, Object>> settings = saved;
        // One default stream consumer settings object is shared by isApplicable and createControl,
        // standing for the file output.
        StreamConsumerSettings consumerSettings = new StreamConsumerSettings();
        // LinkedHashMap keeps plugin.xml order for both the status text and the saving. A repeated
        // id replaces the earlier configurator but keeps its position.
        Map<String, IDataTransferEventProcessorConfigurator<IDataTransferConsumerSettings>> configurators = new LinkedHashMap<>();
        new Dialog(shell) {
            // Created in createDialogArea, so updateStatus must not run before the dialog area
            // exists.
            private Label status;

            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText("Event processors");
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                status = new Label(area, SWT.NONE);
                TabFolder tabs = new TabFolder(area, SWT.TOP);
                for (Element element : PluginXml.extensions("eventProcessorConfigurators")) {
                    var configurator = PluginXml.createInstance(element, "class", IDataTransferEventProcessorConfigurator.class);
                    if (configurator.isApplicable(consumerSettings)) {
                        String id = element.getAttribute("id");
                        // A configurator with no saved entry loads from an empty map.
                        configurator.loadSettings(settings.getOrDefault(id, new HashMap<>()));
                        TabItem tab = new TabItem(tabs, SWT.NONE);
                        tab.setText(element.getAttribute("name"));
                        Composite page = new Composite(tabs, SWT.NONE);
                        page.setLayout(new GridLayout());
                        // updateStatus is handed to the configurator as its change callback, so
                        // the status line follows edits.
                        configurator.createControl(page, consumerSettings, this::updateStatus);
                        tab.setControl(page);
                        configurators.put(id, configurator);
                    }
                }
                // Deferred to a later UI event, after the dialog has finished building, so the
                // first status covers every tab added above.
                UIUtils.asyncExec(this::updateStatus);
                return area;
            }

            private void updateStatus() {
                // With a complete configurator "a" and an incomplete "b" this gives "a: complete,
                // b: incomplete"; with no configurators the text is empty.
                status.setText(configurators.entrySet().stream()
                    .map(e -> e.getKey() + (e.getValue().isComplete() ? ": complete" : ": incomplete"))
                    .collect(Collectors.joining(", ")));
                // Re-lays out the area so the label is resized to the new text instead of keeping
                // its earlier size.
                status.getParent().layout();
            }

            @Override
            protected void okPressed() {
                // Incomplete configurators, and ids not shown this time, keep whatever entry was
                // loaded from the file.
                configurators.forEach((id, configurator) -> {
                    if (configurator.isComplete()) {
                        Map<String, Object> map = new LinkedHashMap<>();
                        configurator.saveSettings(map);
                        settings.put(id, map);
                        System.out.println("Saved " + id + ": " + map);
                    }
                });
                try {
                    // The metadata folder may not exist yet; the whole map then overwrites the
                    // file.
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, new Gson().toJson(settings));
                } catch (IOException e) {
                    // super.okPressed is not reached, so this press does not close the dialog.
                    throw new IllegalStateException(e);
                }
                super.okPressed();
            }
        }.open();
    }
}
