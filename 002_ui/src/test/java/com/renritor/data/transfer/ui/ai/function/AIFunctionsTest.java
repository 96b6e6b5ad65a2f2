/*
 * Calls the AI functions by id through AIFunctions.call on an in-memory H2 sample database, and
 * checks that exports and wizard openings happen only when the returned callback runs. Export
 * tests look for their files in a temporary folder named by the export.folder system property.
 * Import and transfer open a DataTransferWizard, whose settings closeWizards takes from the open
 * shells before closing them. Refusals are checked by their exact DBException message, and value
 * providers by the formats they list.
 */
package com.renritor.data.transfer.ui.ai.function;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionParameterValueProvider;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.jkiss.dbeaver.model.ai.engine.AIDatabaseContext;
import org.jkiss.dbeaver.model.impl.generic.GenericDataSource;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.DataTransferSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseConsumerSettings;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingType;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.ui.wizard.DataTransferWizard;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ai.AIFunctions;
import stubs.h2.SampleDatabase;

/**
 * The AI functions called as the host's AI engine calls them, by their plugin.xml ids, on the
 * sample H2 database with the table TARGET.CONTACTS and the view SHOP.CITIES.
 */
class AIFunctionsTest {

    /**
     * Built once before all tests and shared by them, so the tests rely on the same database.
     */
    private static AIFunctionContext context;

    /**
     * A static TempDir is created once for the class, so every export test writes into the same
     * folder.
     */
    @TempDir
    static Path exportFolder;

    @BeforeAll
    static void createDatabase() throws Exception {
        GenericDataSource dataSource = SampleDatabase.create("ai-functions");
        // The JDBC URL uses the same in-memory database name, so the statements below change the
        // database the data source uses.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:ai-functions"); Statement statement = connection.createStatement()) {
            // CONTACTS starts empty and is the import and transfer target; the view CITIES serves
            // the check that a view is refused for import.
            statement.execute("CREATE TABLE TARGET.CONTACTS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40))");
            statement.execute("CREATE VIEW SHOP.CITIES AS SELECT DISTINCT CITY FROM SHOP.CUSTOMERS");
        }
        context = new AIFunctionContext(new AIDatabaseContext(dataSource), new VoidProgressMonitor());
        // Points export.folder at the temporary folder the export tests look in.
        System.setProperty("export.folder", exportFolder.toString());
    }

    @Test
    void exportsQueryResultsWithoutTheDelimiter() throws Exception {
        // The query keeps its trailing semicolon, and the export must still run.
        AIFunctionResult result = AIFunctions.call("export_query_results_to_file", context,
            Map.of("sql", "SELECT ID, NAME FROM SHOP.CUSTOMERS WHERE ID < 3 ORDER BY ID;", "outputFormat", "csv"));
        assertEquals("Export query results to CSV", result.getText());
        try (var files = Files.list(exportFolder)) {
            // Before the callback runs, only the description exists and no file is written.
            assertFalse(files.anyMatch(file -> file.toString().endsWith(".csv")), "nothing is exported before the action runs");
        }
        // runTask returns the path of the file it wrote.
        Path file = (Path) result.getCallback().runTask(context.getMonitor());
        // Rows with ID below 3, ordered by ID, give the header line plus two data lines.
        assertEquals(List.of("ID,NAME", "1,Ann Lee", "2,Bob Stone"), Files.readAllLines(file));
    }

    @Test
    void exportsTableDataFoundInAnyCase() throws Exception {
        // The lower-case name shop.orders must still match SHOP.ORDERS, and JSON in upper case is
        // accepted as a format.
        AIFunctionResult result = AIFunctions.call("export_table_data_to_file", context, Map.of("table", "shop.orders", "outputFormat", "JSON"));
        assertEquals("Export table 'shop.orders' as JSON", result.getText());
        assertFalse(Files.exists(exportFolder.resolve("ORDERS.json")), "nothing is exported before the action runs");
        JsonArray rows = JsonParser.parseString(Files.readString((Path) result.getCallback().runTask(context.getMonitor()))).getAsJsonArray();
        assertEquals(3, rows.size());
        // The third row's AMOUNT keeps both decimals as 120.50.
        assertEquals("120.50", rows.get(2).getAsJsonObject().get("AMOUNT").getAsString());
    }

    @Test
    void importOpensTheWizardPresetForTheFormat() throws Exception {
        DataTransferSettings settings = openedWizard("import_data", Map.of("targetTable", "TARGET.CONTACTS", "inputFormat", "XLSX"));
        assertEquals("stream_producer", settings.getProducerNode().getId());
        assertEquals("stream_producer:stream.xlsx", settings.getProcessor().getFullId());
        // The XLSX import is preset with these processor properties, with @propNames listing their
        // keys.
        assertEquals(Map.of("header", "top", "skipEmptyRows", "true", "manySheets", "false", "@propNames", "header,skipEmptyRows,manySheets"),
            settings.getProcessorProperties());
        // The qualified name TARGET.CONTACTS resolves to the CONTACTS table as the consumer
        // target.
        assertEquals("CONTACTS", ((DatabaseTransferConsumer) settings.getConsumers().getFirst()).getTargetObject().getName());

        // found by processor id when no AI format id matches
        assertEquals("stream.text", openedWizard("import_data", Map.of("targetTable", "CONTACTS", "inputFormat", "Text")).getProcessor().getId());
        // without a format the user chooses the source
        DataTransferSettings plain = openedWizard("import_data", Map.of("targetTable", "CONTACTS"));
        // Without a format no producer node is set.
        assertNull(plain.getProducerNode());
        assertEquals("CONTACTS", ((DatabaseTransferConsumer) plain.getConsumers().getFirst()).getTargetObject().getName());
    }

    @Test
    void transferOpensTheWizardFromTheQueryToTheTarget() throws Exception {
        DataTransferSettings settings = openedWizard("transfer_data",
            Map.of("sourceSQL", "SELECT ID, NAME FROM SHOP.CUSTOMERS;", "targetTable", "contacts"));
        DatabaseMappingContainer mapping = transferMapping(settings);
        // The source is named after the query without its trailing semicolon.
        assertEquals("SELECT ID, NAME FROM SHOP.CUSTOMERS", mapping.getSource().getName());
        assertEquals("CONTACTS", mapping.getTarget().getName());
        // CONTACTS exists, so the mapping is existing, and its two attributes come from the ID and
        // NAME columns.
        assertEquals(DatabaseMappingType.existing, mapping.getMappingType());
        assertEquals(2, mapping.getAttributeMappings().size());
        // the mapping page's AI mapping and rules work in the target's schema
        assertEquals("TARGET", ((DatabaseConsumerSettings) settings.getNodeSettings(settings.getDataPipes().getFirst().getConsumer())).getContainer().getName());

        // a target that is not found is left to the user
        AIFunctionResult result = AIFunctions.call("transfer_data", context, Map.of("sourceTable", "ORDERS", "targetTable", "NO_SUCH_TABLE"));
        // An unknown target changes the description to a table in general, and the mapping is left
        // unspecified.
        assertEquals("Transfer data from 'ORDERS' to a table", result.getText());
        result.getCallback().runTask(context.getMonitor());
        assertEquals(DatabaseMappingType.unspecified, transferMapping(closeWizard()).getMappingType());
    }

    @Test
    void refusesWhatTheFunctionsCannotDo() {
        // A context without a database context, for the checks that need one.
        AIFunctionContext noDatabase = new AIFunctionContext(null, new VoidProgressMonitor());
        assertFailure("SQL query is missing", context, "export_query_results_to_file", Map.of("sql", "  ", "outputFormat", "csv"));
        assertFailure("Output format parameter is missing", context, "export_query_results_to_file", Map.of("sql", "SELECT 1"));
        assertFailure("Database context is missing", noDatabase, "export_query_results_to_file", Map.of("sql", "SELECT 1", "outputFormat", "csv"));

        assertFailure("Table name parameter is missing", context, "export_table_data_to_file", Map.of("outputFormat", "csv"));
        assertFailure("Format parameter is missing", context, "export_table_data_to_file", Map.of("table", "ORDERS"));
        assertFailure("Table 'INVOICES' not found", context, "export_table_data_to_file", Map.of("table", "INVOICES", "outputFormat", "csv"));

        assertFailure("Target table name parameter is missing", context, "import_data", Map.of("inputFormat", "csv"));
        // parquet is not among the registered input formats.
        assertFailure("Unsupported input format: parquet", context, "import_data", Map.of("targetTable", "CONTACTS", "inputFormat", "parquet"));
        assertFailure("Table 'INVOICES' not found", context, "import_data", Map.of("targetTable", "INVOICES", "inputFormat", "csv"));
        // CITIES is a view, and import into it is refused.
        assertFailure("Table 'CITIES' does not support data import", context, "import_data", Map.of("targetTable", "CITIES", "inputFormat", "csv"));

        assertFailure("Source table name or SQL query is missing", context, "transfer_data", Map.of("targetTable", "CONTACTS"));
        assertFailure("Database context is missing", noDatabase, "transfer_data", Map.of("sourceSQL", "SELECT 1"));
    }

    @Test
    void listsTheFormatsSortedWithTheirAliases() throws Exception {
        AIFunctionParameterValueProvider imports = AIFunctions.valueProvider("import_data", "inputFormat");
        // Formats are listed sorted, and txt is given as the alias that selects the Text
        // processor.
        assertArrayEquals(new String[]{"csv", "txt", "xlsx"}, imports.getValidValues());
        assertEquals("Every registered input format identifier is supported. When listing or offering formats, include every identifier: "
            + "csv, txt, xlsx. Format aliases: 'txt' selects 'Text'", imports.getValidValuesDescription());
        assertArrayEquals(new String[]{"csv", "json"}, AIFunctions.valueProvider("export_table_data_to_file", "outputFormat").getValidValues());
    }

    private static void assertFailure(String message, AIFunctionContext context, String function, Map<String, Object> parameters) {
        // The exact DBException message is compared, not just the exception type.
        assertEquals(message, assertThrows(DBException.class, () -> AIFunctions.call(function, context, parameters)).getMessage());
    }

    private static DatabaseMappingContainer transferMapping(DataTransferSettings settings) {
        // Takes the first mapping of the first pipe's consumer settings; these tests build a
        // single mapping.
        return ((DatabaseConsumerSettings) settings.getNodeSettings(settings.getDataPipes().getFirst().getConsumer()))
            .getDataMappings().values().iterator().next();
    }

    /** Calls the function, runs its action, lets the wizard it opens show its first page, and closes it. */
    private static DataTransferSettings openedWizard(String function, Map<String, Object> parameters) throws DBException {
        AIFunctionResult result = AIFunctions.call(function, context, parameters);
        // closeWizards returning null shows that calling the function alone opened no wizard.
        assertNull(closeWizards(), "no wizard opens before the action runs");
        result.getCallback().runTask(context.getMonitor());
        return closeWizard();
    }

    private static DataTransferSettings closeWizard() {
        DataTransferSettings settings = closeWizards();
        assertTrue(settings != null, "a wizard was opened");
        return settings;
    }

    /** Lets the wizards opened so far show their first page and closes them; the settings of one, or null if none opened. */
    private static DataTransferSettings closeWizards() {
        Display display = Display.getDefault();
        DataTransferSettings[] settings = new DataTransferSettings[1];
        // Queued so it runs inside the wizard's own modal loop once that loop dispatches events;
        // JFace keeps each window in its shell's data, which is how the dialog is found.
        display.asyncExec(() -> {
            for (Shell shell : display.getShells()) {
                // Only dialogs whose current page is set, which means the first page is showing,
                // are read and closed.
                if (shell.getData() instanceof WizardDialog dialog && dialog.getCurrentPage() != null) {
                    // A one-element array lets the lambda store the result; if several wizards are
                    // open, the last one found wins.
                    settings[0] = ((DataTransferWizard) dialog.getCurrentPage().getWizard()).getSettings();
                    dialog.close();
                }
            }
        });
        // readAndDispatch returns false once no event is pending, ending the loop.
        while (display.readAndDispatch()) {
            // the wizard's dialog runs its own loop until closed
        }
        return settings[0];
    }
}
