/*
 * Stand-in for the host platform's mapping rules dialog: one rule, the letter case of the target
 * names, applied on OK to the given table mappings and their columns.
 */
package org.jkiss.dbeaver.tools.transfer.ui.pages.database;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.Log;

/**
 * Offers only a letter-case rule and ignores the data source argument. On OK, "As is" (index 0)
 * changes nothing; index 1 upper-cases and index 2 lower-cases, in Locale.ROOT, each table
 * mapping's target name and its columns' names. A rename error is shown, and the dialog still
 * closes.
 */
public class MappingRulesDialog extends Dialog {

    private static final Log log = Log.getLog(MappingRulesDialog.class);

    private final List<Object> elements;
    private Combo nameCaseCombo;

    public MappingRulesDialog(Shell parent, DBPDataSource dataSource, List<Object> elements) {
        super(parent);
        this.elements = elements;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Mapping rules");
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite rules = UIUtils.createTitledComposite(area, "Target names", 2, GridData.FILL_HORIZONTAL);
        nameCaseCombo = UIUtils.createLabelCombo(rules, "Name case", SWT.DROP_DOWN | SWT.READ_ONLY);
        nameCaseCombo.setItems("As is", "Upper case", "Lower case");
        nameCaseCombo.select(0);
        return area;
    }

    @Override
    protected void okPressed() {
        int nameCase = nameCaseCombo.getSelectionIndex();
        try {
            for (Object element : nameCase > 0 ? elements : List.of()) {
                if (element instanceof DatabaseMappingContainer container) {
                    container.setTargetName(new LoggingProgressMonitor(log), toCase(container.getTargetName(), nameCase));
                    for (DatabaseMappingAttribute attribute : container.getAttributeMappings()) {
                        attribute.setTargetName(toCase(attribute.getTargetName(), nameCase));
                    }
                }
            }
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError("Mapping rules", "Cannot rename the targets", e);
        }
        super.okPressed();
    }

    private static String toCase(String name, int nameCase) {
        return nameCase == 1 ? name.toUpperCase(Locale.ROOT) : name.toLowerCase(Locale.ROOT);
    }
}
