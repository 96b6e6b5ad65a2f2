package examples;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AISettings;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferProducer;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import stubs.h2.SampleDatabase;

/**
 * The data transfer button of {@link UiExample}: what the host does when the user transfers the
 * tables of an H2 schema into another, empty one. The AI settings come from the system properties
 * ai.disabled (default false) and ai.token (default "local"; empty for none). When the wizard
 * closes, the mappings it ends with are printed.
 */
final class DataTransferExample {

    private static GenericDataSource dataSource;

    private DataTransferExample() {
    }

    static void open(Shell shell) {
        try {
            if (dataSource == null) {
                dataSource = SampleDatabase.create("transfer");
            }
            AISettings ai = AISettingsManager.getInstance().getSettings();
            ai.setAiDisabled(Boolean.getBoolean("ai.disabled"));
            ai.setApiToken(System.getProperty("ai.token", "local"));

            List<DatabaseTransferProducer> producers = dataSource.getSchema("SHOP").getChildren(new VoidProgressMonitor()).stream()
                .map(DatabaseTransferProducer::new)
                .toList();
            DatabaseTransferConsumer consumer = new DatabaseTransferConsumer();
            DataTransferSettings settings = new DataTransferSettings(producers, List.of(consumer));
            DatabaseConsumerSettings consumerSettings = (DatabaseConsumerSettings) settings.getNodeSettings(consumer);
            consumerSettings.setContainer(dataSource.getSchema("TARGET"));
            new WizardDialog(shell, new DataTransferWizard(settings)).open();

            for (DatabaseMappingContainer container : consumerSettings.getDataMappings().values()) {
                System.out.println(container.getSource().getName() + " -> " + container.getTargetName() + " (" + container.getMappingType() + ")");
                for (DatabaseMappingAttribute attribute : container.getAttributeMappings()) {
                    System.out.println("  " + attribute.getSource().getName() + " -> " + attribute.getTargetName()
                        + " " + attribute.getTargetType() + " (" + attribute.getMappingType() + ")");
                }
            }
        } catch (SQLException | DBException e) {
            DBWorkbench.getPlatformUI().showError("Data transfer", "Cannot open the data transfer", e);
        }
    }
}
