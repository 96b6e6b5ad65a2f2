/*
 * Stand-in for the host platform's UI helpers: plain SWT/JFace widgets in grid layouts, only the
 * members this project calls. The stand-in has no icon files, so a button or tool item shows its
 * text where the host would show an icon.
 */
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.controls.ExpandableCompositeEx;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.w3c.dom.Element;
import stubs.registry.PluginXml;
import stubs.runtime.EclipseProgressMonitor;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class UIUtils {

    private UIUtils() {
    }

    public static Composite createComposite(Composite parent, int numColumns) {
        Composite composite = createPlaceholder(parent, numColumns);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        return composite;
    }

    public static Composite createPlaceholder(Composite parent, int columns) {
        return createPlaceholder(parent, columns, 0);
    }

    public static Composite createPlaceholder(Composite parent, int columns, int spacing) {
        Composite placeholder = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = layout.marginHeight = 0;
        layout.horizontalSpacing = layout.verticalSpacing = spacing;
        placeholder.setLayout(layout);
        return placeholder;
    }

    public static Composite createTitledComposite(Composite parent, String title, int numColumns, int gridStyle, int heightHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(numColumns, false));
        GridData gridData = new GridData(gridStyle);
        gridData.heightHint = heightHint;
        group.setLayoutData(gridData);
        return group;
    }

    public static Composite createTitledComposite(Composite parent, String title, int numColumns, int gridStyle) {
        return createTitledComposite(parent, title, numColumns, gridStyle, SWT.DEFAULT);
    }

    /** A titled group; a width hint of 0 or less leaves the width to the layout. */
    public static Group createControlGroup(Composite parent, String title, int numColumns, int gridStyle, int widthHint) {
        Group group = (Group) createTitledComposite(parent, title, numColumns, gridStyle);
        ((GridData) group.getLayoutData()).widthHint = widthHint > 0 ? widthHint : SWT.DEFAULT;
        return group;
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Label createEmptyLabel(Composite parent, int horizontalSpan, int verticalSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, horizontalSpan, verticalSpan));
        return label;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        createLabel(parent, label).setLayoutData(new GridData(SWT.LEFT, (style & SWT.MULTI) != 0 ? SWT.TOP : SWT.CENTER, false, false));
        Text text = new Text(parent, style);
        text.setText(value == null ? "" : value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        createLabel(parent, label);
        Combo combo = new Combo(parent, style);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Button createCheckbox(Composite parent, String label, String toolTip, boolean checked, int horizontalSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(toolTip);
        button.setSelection(checked);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, horizontalSpan, 1));
        return button;
    }

    public static Spinner createSpinner(Composite parent, String toolTip, int value, int minimum, int maximum) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setToolTipText(toolTip);
        spinner.setMinimum(minimum);
        spinner.setMaximum(maximum);
        spinner.setSelection(value);
        return spinner;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        button.addSelectionListener(listener);
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, DBPImage image, String toolTip, SelectionListener listener) {
        return createPushButton(parent, label, toolTip, image, listener);
    }

    /** Without a label the tool tip is shown as text, standing for the icon. */
    public static Button createPushButton(Composite parent, String label, String toolTip, DBPImage image, SelectionListener listener) {
        Button button = createDialogButton(parent, label != null ? label : toolTip, listener);
        button.setToolTipText(toolTip);
        return button;
    }

    public static ToolItem createToolItem(ToolBar toolBar, String text, DBPImage icon, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(text);
        item.addSelectionListener(listener);
        return item;
    }

    /** An expandable composite; the separator of the host's is left out. */
    public static ExpandableCompositeEx createExpandableCompositeWithSeparator(Composite parent, int style, int expansionStyle) {
        return new ExpandableCompositeEx(parent, style, expansionStyle);
    }

    public static VerifyListener getIntegerVerifyListener(Locale locale) {
        return e -> e.doit = e.text.chars().allMatch(Character::isDigit);
    }

    public static String getSupportedVariablesTip(String[] variables) {
        return "Supported variables: " + Stream.of(variables).map(GeneralUtils::variablePattern).collect(Collectors.joining(", "));
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        // The shell argument is ignored in this stub: the question goes to the platform UI's
        // confirmAction, whereas the host's helper opens its confirmation on the given shell.
        return DBWorkbench.getPlatformUI().confirmAction(title, question);
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /** The workbench's active window; none when no workbench runs, as in the stand-in host. */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
    }

    /** Runs tasks behind a modal progress dialog. */
    public static DBRRunnableContext getDialogRunnableContext() {
        return (fork, cancelable, runnable) -> new ProgressMonitorDialog(Display.getDefault().getActiveShell())
            .run(fork, cancelable, monitor -> runnable.run(new EclipseProgressMonitor(monitor)));
    }

    /** Opens the preference dialog holding the plugin.xml pages of the given ids, the first one selected. */
    public static void showPreferencesFor(Shell shell, Object element, String[] pageIds) {
        PreferenceManager manager = new PreferenceManager();
        for (Element page : PluginXml.extensions("preferencePages")) {
            if (List.of(pageIds).contains(page.getAttribute("id"))) {
                // The page is made when its node is first shown, so only shown pages are asked to store.
                manager.addToRoot(new PreferenceNode(page.getAttribute("id"), page.getAttribute("name"), null, null) {
                    @Override
                    public void createPage() {
                        IPreferencePage instance = PluginXml.createInstance(page, "class", IPreferencePage.class);
                        instance.setTitle(page.getAttribute("name"));
                        setPage(instance);
                    }
                });
            }
        }
        PreferenceDialog dialog = new PreferenceDialog(shell, manager);
        dialog.setSelectedNode(pageIds[0]);
        dialog.open();
    }

    /** A label standing for an image; the stand-in has no image files, so it stays blank. */
    public static Label createLabel(Composite parent, DBPImage image) {
        return new Label(parent, SWT.NONE);
    }

    public static Label createWarningLabel(Composite parent, String text, int gridStyle, int horizontalSpan) {
        // This stub makes a plain text label, whereas the host's warning label also shows a
        // warning icon beside the text.
        Label label = createLabel(parent, text);
        GridData gridData = new GridData(gridStyle);
        gridData.horizontalSpan = horizontalSpan;
        label.setLayoutData(gridData);
        return label;
    }

    public static Label createInfoLabel(Composite parent, String text) {
        // This stub makes a plain text label, whereas the host's info label also shows an info
        // icon beside the text.
        return createLabel(parent, text);
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setData(data);
        button.addSelectionListener(listener);
        return button;
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    /** Shows or hides the control; a hidden one takes no room in its grid. */
    public static void setControlVisible(Control control, boolean visible) {
        control.setVisible(visible);
        if (control.getLayoutData() instanceof GridData gridData) {
            gridData.exclude = !visible;
        }
    }

    /** Grows the shell to fit its contents; it never shrinks. */
    public static void resizeShell(Shell shell) {
        Point size = shell.getSize();
        Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(Math.max(size.x, preferred.x), Math.max(size.y, preferred.y));
    }
}
