/*
 * Builds transfer settings on a shared sample data source and shows the wizard modally. It then
 * reads back, from the first pipe's consumer settings, what was mapped: each table container, its
 * column mappings and the constraints among its extra mapping objects.
 */
package examples;

import com.renritor.data.transfer.database.DatabaseMappingConstraint;
import com.renritor.data.transfer.database.EEConstraintMigrationSettings;

import java.sql.SQLException;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingObject;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import stubs.h2.SampleDatabase;

/**
 * The data transfer button of {@link UiExample}: the host's data transfer wizard from the tables
 * of the H2 schema SHOP to the empty schema TARGET. When the wizard closes, the table and column
 * mappings it ends with are printed, with the key rows of the constraints chosen for migration.
 */
final class DataTransferExample {

    /**
     * Created on the first open and reused by later opens; the transfer settings are made anew
     * each time.
     */
    private static GenericDataSource dataSource;

    private DataTransferExample() {
    }

    static void open(Shell shell) {
        try {
            if (dataSource == null) {
                dataSource = SampleDatabase.create("transfer");
            }
            DataTransferSettings settings = SampleDatabase.createTransfer(dataSource);
            // A JFace dialog's open blocks until the dialog is closed, so the code below sees the
            // settings as the wizard left them, whether the wizard was finished or cancelled.
            new WizardDialog(shell, new DataTransferWizard(settings)).open();

            // Only the first pipe is inspected; getFirst throws NoSuchElementException if there
            // are no pipes.
            var consumer = settings.getDataPipes().getFirst().getConsumer();
            DatabaseConsumerSettings consumerSettings = (DatabaseConsumerSettings) settings.getNodeSettings(consumer);
            for (DatabaseMappingContainer container : consumerSettings.getDataMappings().values()) {
                System.out.println(container.getSource().getName() + " -> " + container.getTargetName() + " (" + container.getMappingType() + ")");
                for (DatabaseMappingAttribute attribute : container.getAttributeMappings()) {
                    System.out.println("  " + attribute.getSource().getName() + " -> " + attribute.getTargetName()
                        + " " + attribute.getTargetType() + " (" + attribute.getMappingType() + ")");
                }
                for (DatabaseMappingObject object : consumerSettings.getExtraMappingObjects(new VoidProgressMonitor(), container)) {
                    // A primary key is printed only when primary-key migration is on. Every other
                    // constraint type, foreign key or not, is gated by the foreign-key setting.
                    // Objects that are not constraints are skipped.
                    if (object instanceof DatabaseMappingConstraint key && (key.getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY
                        ? EEConstraintMigrationSettings.isMigratePrimaryKeys(consumerSettings) : EEConstraintMigrationSettings.isMigrateForeignKeys(consumerSettings))) {
                        System.out.println("  key " + key.getSource().getName() + " -> " + key.getTargetName() + " (" + key.getMappingType() + ")");
                    }
                }
            }
        } catch (SQLException | DBException e) {
            // Covers failures in building the data source as well as in reading the extra mapping
            // objects.
            DBWorkbench.getPlatformUI().showError("Data transfer", "Cannot open the data transfer", e);
        }
    }
}
