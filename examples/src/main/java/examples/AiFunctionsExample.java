/*
 * Each button either lists the accepted values of two format parameters, or calls one AI function
 * by id with fixed parameters. After a call it asks the user to confirm the described action, runs
 * the result's callback and prints any file the callback returns. All calls share one function
 * context, built on first use.
 */
package examples;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionParameterValueProvider;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.engine.AIDatabaseContext;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import stubs.ai.AIFunctions;
import stubs.h2.SampleDatabase;

/**
 * The AI function buttons of {@link UiExample}: the AI functions called as the host's AI engine
 * calls them, by the ids that plugin.xml declares, on the sample H2 database (schema SHOP) with
 * the table TARGET.CONTACTS made for the run. Exports go to the folder of the system property
 * export.folder (the temporary folder when unset); each exported file is printed.
 */
final class AiFunctionsExample {

    /**
     * Created lazily by getContext and kept for the rest of the run, so every button works on the
     * same database and the same TARGET.CONTACTS.
     */
    private static AIFunctionContext context;

    private AiFunctionsExample() {
    }

    static void addButtons(Shell shell) {
        UiExample.addButton(shell, "AI: format lists", AiFunctionsExample::printFormats);
        UiExample.addButton(shell, "AI: export query results", () -> call("export_query_results_to_file",
            Map.of("sql", "SELECT ID, NAME, CITY FROM SHOP.CUSTOMERS ORDER BY ID;", "outputFormat", "csv")));
        UiExample.addButton(shell, "AI: export table data", () -> call("export_table_data_to_file",
            Map.of("table", "orders", "outputFormat", "json")));
        UiExample.addButton(shell, "AI: import data", () -> call("import_data",
            Map.of("targetTable", "TARGET.CONTACTS", "inputFormat", "xlsx")));
        UiExample.addButton(shell, "AI: transfer data", () -> call("transfer_data",
            Map.of("sourceSQL", "SELECT ID, NAME, CITY FROM SHOP.CUSTOMERS WHERE CITY <> 'Oslo';", "targetTable", "CONTACTS")));
    }

    private static void printFormats() {
        try {
            // Each pair is a function id and one of its parameters; the value provider gives the
            // allowed values and a description of them.
            for (String[] parameter : new String[][]{{"import_data", "inputFormat"}, {"export_table_data_to_file", "outputFormat"}}) {
                AIFunctionParameterValueProvider provider = AIFunctions.valueProvider(parameter[0], parameter[1]);
                System.out.println(parameter[0] + "." + parameter[1] + ": " + Arrays.toString(provider.getValidValues()));
                System.out.println("  " + provider.getValidValuesDescription());
            }
        } catch (DBException e) {
            // Only DBException is caught here; the error is shown in the UI instead of ending the
            // run.
            DBWorkbench.getPlatformUI().showError("AI functions", "Cannot list the formats", e);
        }
    }

    private static void call(String function, Map<String, Object> parameters) {
        System.out.println(function + " " + parameters);
        try {
            // getContext may throw SQLException while creating the target table; that lands in the
            // same catch as the call's own errors.
            AIFunctionResult result = AIFunctions.call(function, getContext(), parameters);
            System.out.println("  " + result.getType() + ": " + result.getText());
            // the engine runs the action once the user confirms it
            if (DBWorkbench.getPlatformUI().confirmAction("AI functions", result.getText() + "?")
                && result.getCallback().runTask(getContext().getMonitor()) instanceof Path file) {
                // indent(4) shifts every line of the file so that it sits under its function's
                // output.
                System.out.println("  " + file + ":\n" + Files.readString(file).indent(4));
            }
        } catch (DBException | SQLException | IOException e) {
            // Printed to the console as well as shown, so that a console run keeps the failure
            // message.
            System.out.println("  failed: " + e.getMessage());
            DBWorkbench.getPlatformUI().showError("AI functions", function + " failed", e);
        }
    }

    private static AIFunctionContext getContext() throws SQLException {
        // Stays null until the first build succeeds; if creating the table throws, the next call
        // tries again.
        if (context == null) {
            GenericDataSource dataSource = SampleDatabase.create("ai");
            // Adds TARGET.CONTACTS, the table the import function writes into, through a plain
            // JDBC connection to jdbc:h2:mem:ai.
            try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:ai"); Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE TARGET.CONTACTS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40))");
            }
            context = new AIFunctionContext(new AIDatabaseContext(dataSource), new VoidProgressMonitor());
        }
        return context;
    }
}
