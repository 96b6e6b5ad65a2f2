package examples;

import java.sql.SQLException;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AISettings;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import stubs.h2.SampleDatabase;

/**
 * The data transfer button of {@link UiExample}: the host's data transfer wizard from the tables
 * of the H2 schema SHOP to the empty schema TARGET. The AI settings come from the system
 * properties ai.disabled (default false) and ai.token (default "local", empty for none). When the
 * wizard closes, the table and column mappings it ends with are printed.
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
            DataTransferSettings settings = SampleDatabase.createTransfer(dataSource);
            new WizardDialog(shell, new DataTransferWizard(settings)).open();

            var consumer = settings.getDataPipes().getFirst().getConsumer();
            for (DatabaseMappingContainer container : ((DatabaseConsumerSettings) settings.getNodeSettings(consumer)).getDataMappings().values()) {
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
