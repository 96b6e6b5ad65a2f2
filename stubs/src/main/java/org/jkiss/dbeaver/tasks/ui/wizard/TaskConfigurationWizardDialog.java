/*
 * Stand-in for the host platform's dialog of a task's configuration wizard: a JFace wizard dialog
 * over the window's shell, or the active shell when there is no workbench window.
 */
package org.jkiss.dbeaver.tasks.ui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

public class TaskConfigurationWizardDialog extends WizardDialog {

    public TaskConfigurationWizardDialog(IWorkbenchWindow window, IWizard wizard) {
        super(window != null ? window.getShell() : Display.getDefault().getActiveShell(), wizard);
    }
}
