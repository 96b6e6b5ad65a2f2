/*
 * Stand-in for the host platform's data transfer wizard. For a database consumer it shows the
 * mapping page that plugin.xml declares for the node "database_consumer" under "dataTransferPages"
 * (the host's own page when none is); tasks run behind a progress dialog, after which the mapping
 * page is shown anew. Finishing closes the wizard: the stand-in runs no transfer.
 */
package org.jkiss.dbeaver.tools.transfer.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.wizard.Wizard;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.DatabaseConsumerPageMapping;
import org.jkiss.dbeaver.ui.UIUtils;
import stubs.registry.PluginXml;

public class DataTransferWizard extends Wizard {

    private final DataTransferSettings settings;

    public DataTransferWizard(DataTransferSettings settings) {
        this.settings = settings;
        setWindowTitle("Data transfer");
    }

    public DataTransferSettings getSettings() {
        return settings;
    }

    @Override
    public void addPages() {
        if (settings.getDataPipes().stream().anyMatch(pipe -> pipe.getConsumer() instanceof DatabaseTransferConsumer)) {
            addPage(PluginXml.extensions("dataTransferPages").stream()
                .filter(page -> "database_consumer".equals(page.getAttribute("node")))
                .findFirst()
                .map(page -> PluginXml.createInstance(page, "class", DatabaseConsumerPageMapping.class))
                .orElseGet(DatabaseConsumerPageMapping::new));
        }
    }

    @Override
    public boolean performFinish() {
        return true;
    }

    public void runWithProgress(DBRRunnableWithProgress runnable) {
        try {
            UIUtils.getDialogRunnableContext().run(false, true, runnable);
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError("Data transfer", null, e.getTargetException());
        } catch (InterruptedException e) {
            // cancelled by the user
        }
        if (getContainer().getCurrentPage() instanceof DatabaseConsumerPageMapping page) {
            page.activatePage();
        }
    }
}
