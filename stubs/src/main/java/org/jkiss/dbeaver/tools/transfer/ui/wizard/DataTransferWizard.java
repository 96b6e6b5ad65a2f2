/*
 * Stand-in for the host platform's data transfer wizard. For a database consumer it shows the
 * mapping page that plugin.xml declares for the node "database_consumer" under "dataTransferPages"
 * (the host's own page when none is); tasks run behind a progress dialog, after which the mapping
 * page is shown anew. Finishing closes the wizard: the stand-in runs no transfer.
 * A consumer made for a table has its sources mapped to it, with the table's schema as the target
 * container. A transfer without pipes (its producer still to be chosen, as in an import) shows its
 * settings instead: the producer node, the processor and its properties, and the consumers' tables.
 */
package org.jkiss.dbeaver.tools.transfer.ui.wizard;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tasks.ui.wizard.TaskConfigurationWizardDialog;
import org.jkiss.dbeaver.tools.transfer.DataTransferPipe;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.DataTransferState;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProducer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;
import org.jkiss.dbeaver.tools.transfer.ui.pages.database.DatabaseConsumerPageMapping;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;
import stubs.registry.PluginXml;

public class DataTransferWizard extends Wizard {

    private static final IDialogSettings DIALOG_SETTINGS = new DialogSettings("DataTransfer");

    private final DataTransferSettings settings;

    public DataTransferWizard(DataTransferSettings settings) {
        this.settings = settings;
        setWindowTitle("Data transfer");
    }

    /** The task (none in the stand-in) and the host's flag are not used. */
    public DataTransferWizard(Object task, DataTransferSettings settings, boolean flag) {
        this(settings);
        for (DataTransferPipe pipe : settings.getDataPipes()) {
            if (pipe.getConsumer() instanceof DatabaseTransferConsumer consumer && consumer.getTargetObject() != null
                && pipe.getProducer().getDatabaseObject() instanceof DBSDataContainer source) {
                DatabaseConsumerSettings consumerSettings = (DatabaseConsumerSettings) settings.getNodeSettings(consumer);
                if (consumer.getTargetObject().getParentObject() instanceof DBSObjectContainer parent) {
                    consumerSettings.setContainer(parent);
                }
                try {
                    DatabaseMappingContainer mapping = new DatabaseMappingContainer(new VoidProgressMonitor(), consumerSettings, source);
                    mapping.setTarget(consumer.getTargetObject());
                    consumerSettings.getDataMappings().put(source, mapping);
                } catch (DBException e) {
                    DBWorkbench.getPlatformUI().showError("Data transfer", "Cannot read " + source.getName(), e);
                }
            }
        }
    }

    /** Opens the wizard for these producers and consumers; the host's flag is not used. */
    public static void openWizard(
        IWorkbenchWindow window,
        List<? extends IDataTransferProducer> producers,
        List<? extends IDataTransferConsumer> consumers,
        boolean flag
    ) {
        DataTransferSettings settings = new DataTransferSettings(producers, consumers, Map.of(), new DataTransferState());
        new TaskConfigurationWizardDialog(window, new DataTransferWizard(null, settings, flag)).open();
    }

    /** The wizard's dialog settings, kept in memory: the stand-in saves none. */
    public static IDialogSettings getWizardDialogSettings() {
        return DIALOG_SETTINGS;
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
        if (settings.getDataPipes().isEmpty()) {
            addPage(new SettingsPage());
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

    private class SettingsPage extends WizardPage {

        SettingsPage() {
            super("settings");
            setTitle("Transfer settings");
            setDescription("The source format and its properties, and the target");
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = UIUtils.createComposite(parent, 2);
            DataTransferProcessorDescriptor processor = settings.getProcessor();
            UIUtils.createLabelText(composite, "Source", settings.getProducerNode() == null ? "(to be chosen)" : settings.getProducerNode().getId(), SWT.READ_ONLY);
            UIUtils.createLabelText(composite, "Format", processor == null ? "(to be chosen)" : processor.getName(), SWT.READ_ONLY);
            for (String property : CommonUtils.toString(settings.getProcessorProperties().get("@propNames")).split(",")) {
                if (!property.isEmpty()) {
                    UIUtils.createLabelText(composite, "  " + property, CommonUtils.toString(settings.getProcessorProperties().get(property)), SWT.READ_ONLY);
                }
            }
            for (IDataTransferConsumer consumer : settings.getConsumers()) {
                UIUtils.createLabelText(composite, "Target", consumer instanceof DatabaseTransferConsumer database && database.getTargetObject() != null
                    ? database.getTargetObject().getName() : "(to be chosen)", SWT.READ_ONLY);
            }
            setControl(composite);
        }
    }
}
