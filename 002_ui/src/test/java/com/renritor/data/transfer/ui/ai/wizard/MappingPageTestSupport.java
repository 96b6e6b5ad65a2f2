/*
 * Shared fixture for the mapping page tests. open builds the sample H2 database once and keeps it
 * in a static field, then sets the AI switch, the token and the stored mapping mode. It swaps the
 * platform UI for one that records messages in errors and confirms every question, opens the data
 * transfer wizard without blocking, and keeps its consumer settings and current page. The helpers
 * find controls by type or label and fire SWT events on them directly, so tests never wait on the
 * user. open must run before any helper that reads dialog, settings or page, and close runs after
 * each test.
 */
package com.renritor.data.transfer.ui.ai.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.ai.AISettings;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import org.junit.jupiter.api.AfterEach;
import stubs.h2.SampleDatabase;

/**
 * Opens the host's data transfer wizard from the sample schema SHOP to the empty TARGET, as
 * UiExample does, without blocking; the platform UI records errors and consents to questions.
 */
abstract class MappingPageTestSupport {

    /**
     * Static, so the database made on the first open serves every later test.
     */
    static GenericDataSource dataSource;

    /**
     * Collects the message text of every error or message box shown through the platform UI.
     */
    final List<String> errors = new ArrayList<>();
    DatabaseConsumerSettings settings;
    WizardDialog dialog;
    EEDatabaseConsumerPageMapping page;

    /**
     * Must be called first in each test; a null token leaves the API token unset.
     */
    void open(boolean aiDisabled, String token, String mappingMode) throws Exception {
        // Makes sure a display exists on this thread before any widget is created.
        Display.getDefault();
        if (dataSource == null) {
            dataSource = SampleDatabase.create("mapping-page");
        }
        // The AI settings and the preference store are shared singletons, so each open overwrites
        // them and a test never inherits the last test's values.
        AISettings ai = AISettingsManager.getInstance().getSettings();
        ai.setAiDisabled(aiDisabled);
        ai.setApiToken(token);
        DBWorkbench.getPlatform().getPreferenceStore().setValue(EEMappingRulesDialog.PREF_AI_MAPPING_MODE, mappingMode);
        // Replaces the platform UI so that messages go into errors instead of dialogs that would
        // block the test.
        DBWorkbench.setPlatformUI(new DBPPlatformUI() {
            @Override
            public void showError(String title, String message, Throwable error) {
                errors.add(message);
            }

            @Override
            public void showMessageBox(String title, String message, boolean error) {
                errors.add(message);
            }

            @Override
            public boolean confirmAction(String title, String question) {
                // Every question is answered yes, so no confirmation dialog can block.
                return true;
            }
        });
        DataTransferSettings transfer = SampleDatabase.createTransfer(dataSource);
        // The cast assumes that the consumer of the first data pipe is a database consumer.
        settings = (DatabaseConsumerSettings) transfer.getNodeSettings(transfer.getDataPipes().getFirst().getConsumer());
        dialog = new WizardDialog(null, new DataTransferWizard(transfer));
        // Without this, open would wait until the dialog closes.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The cast assumes that the page the wizard shows first is the EE mapping page.
        page = (EEDatabaseConsumerPageMapping) dialog.getCurrentPage();
    }

    @AfterEach
    void close() {
        dialog.close();
        // Restores a default platform UI so that later tests do not write into this instance's
        // errors.
        DBWorkbench.setPlatformUI(new DBPPlatformUI());
    }

    /**
     * Returns the first mapping whose source table has this name, and throws when none does.
     */
    DatabaseMappingContainer container(String source) {
        return settings.getDataMappings().values().stream().filter(c -> c.getSource().getName().equals(source)).findFirst().orElseThrow();
    }

    /**
     * Returns the target type of the named column in the named table's mapping, and throws when
     * either is missing.
     */
    String targetType(String table, String column) {
        return container(table).getAttributeMappings().stream().filter(a -> a.getSource().getName().equals(column))
            .findFirst().map(DatabaseMappingAttribute::getTargetType).orElseThrow();
    }

    /**
     * Walks the control tree depth first. Each control is listed before its own descendants, in
     * child order.
     */
    static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                result.addAll(find(composite, type));
            }
        }
        return result;
    }

    /**
     * Returns the first button with exactly this text, or null.
     */
    static Button button(Composite parent, String text) {
        return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }

    /**
     * notifyListeners does not change a check button's state, so its selection is flipped first,
     * the way a real click would.
     */
    static void click(Button button) {
        if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * The first tree in the dialog, which the tests treat as the mapping tree.
     */
    Tree tree() {
        return find(dialog.getShell(), Tree.class).getFirst();
    }

    /** The item at the path of source labels, expanding its parents as a user would. */
    TreeItem item(String... path) {
        // The walk starts at the top-level items. From the second label on, the previous match is
        // expanded first.
        TreeItem[] items = tree().getItems();
        TreeItem found = null;
        for (String label : path) {
            if (found != null) {
                Event expand = new Event();
                expand.item = found;
                // Fires Expand so that a tree which fills children on expansion creates them
                // before they are read.
                tree().notifyListeners(SWT.Expand, expand);
                found.setExpanded(true);
                items = found.getItems();
            }
            // A label must equal the text of column 0. A miss ends the walk with null.
            found = List.of(items).stream().filter(i -> label.equals(i.getText(0))).findFirst().orElse(null);
            if (found == null) {
                return null;
            }
        }
        return found;
    }

    void select(TreeItem item) {
        // setSelection alone does not notify listeners, so a Selection event follows.
        tree().setSelection(item);
        Event event = new Event();
        event.item = item;
        tree().notifyListeners(SWT.Selection, event);
    }

    void toggle(TreeItem item, boolean checked) {
        item.setChecked(checked);
        Event event = new Event();
        event.item = item;
        // detail CHECK marks the event as a check box change rather than a plain selection.
        event.detail = SWT.CHECK;
        tree().notifyListeners(SWT.Selection, event);
    }

    /** Runs the action on the dialog titled so once it opens, while the caller's click blocks. */
    static void whenOpened(String title, Consumer<Shell> action) {
        Display display = Display.getDefault();
        // Polls every 100 ms on the display's timer. The timer fires inside the event loop that
        // the modal dialog runs while the click blocks.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        action.accept(shell);
                        return;
                    }
                }
                // Until a visible shell with this title appears, the check reschedules itself with
                // no limit.
                display.timerExec(100, this);
            }
        });
    }
}
