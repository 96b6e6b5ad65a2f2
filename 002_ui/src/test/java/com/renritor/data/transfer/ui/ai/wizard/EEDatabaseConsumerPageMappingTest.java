/*
 * Tests the EE mapping page of the data transfer wizard against the sample H2 database that the
 * support class opens. Each test calls open with the AI switch, a token and a stored mapping mode.
 * It then drives the page with simulated clicks, tree selections and check toggles, and checks
 * both the mapping settings and the tree's cell texts. The tests cover the AI button filling in
 * target types, the result of each mapping mode, the missing-token error, and the rules dialog
 * storing the mode. They also cover constraint flags adding key rows, choosing a foreign key's
 * referenced table, and skipping constraints.
 */
package com.renritor.data.transfer.ui.ai.wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.data.transfer.database.DatabaseMappingConstraint;
import com.renritor.data.transfer.database.EEConstraintMigrationSettings;
import com.renritor.data.transfer.ui.internal.DTEEMessages;
import com.renritor.model.ai.prompt.dt.DTTContainer;
import com.renritor.ui.ai.messages.AIUIAdvancedMessages;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingType;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EEDatabaseConsumerPageMappingTest extends MappingPageTestSupport {

    /**
     * Column 0 label of the ORDERS foreign key row: the constraint name, then its column in
     * parentheses. item matches this text exactly.
     */
    private static final String FK = "FK_ORDERS_CUSTOMER (CUSTOMER_ID)";
    /**
     * A single monitor shared by every model call in these tests.
     */
    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    /**
     * Searches the whole dialog shell by label and returns null when the page has no such button;
     * the AI-disabled test relies on that null.
     */
    private Button aiButton() {
        return button(dialog.getShell(), DTEEMessages.ai_data_transfer_button_label);
    }

    private Button flag(String label) {
        return button(dialog.getShell(), label);
    }

    /**
     * Casts each extra mapping object of ORDERS to a constraint and returns the first foreign key.
     * It throws NoSuchElementException when there is none, so both callers turn the foreign-key
     * flag on first.
     */
    private DatabaseMappingConstraint foreignKey() throws Exception {
        return settings.getExtraMappingObjects(MONITOR, container("ORDERS")).stream()
            .map(DatabaseMappingConstraint.class::cast)
            .filter(c -> c.getConstraintType() == DBSEntityConstraintType.FOREIGN_KEY)
            .findFirst().orElseThrow();
    }

    @Test
    void aiButtonSetsTheTargetTypesOfEveryTable() throws Exception {
        // AI is enabled with token "local", and the empty mode string stands for no stored mode.
        open(false, "local", "");
        // The button stays disabled until a table row is selected.
        assertFalse(aiButton().isEnabled());
        select(item("CUSTOMERS"));
        assertTrue(aiButton().isEnabled());

        // Only CUSTOMERS is selected, yet the assertions below expect ORDERS to change too.
        click(aiButton());

        // Any showError or showMessageBox raised during the click would land in errors.
        assertEquals(List.of(), errors);
        assertEquals("VARCHAR(10)", targetType("CUSTOMERS", "NAME"));
        assertEquals("DECIMAL", targetType("ORDERS", "AMOUNT"));
        // Column 2 of a column row shows the new target type.
        assertEquals("VARCHAR(10)", item("CUSTOMERS", "NAME").getText(2));
    }

    /**
     * Each row gives the mode string stored in the preference and the expected NAME and AMOUNT
     * types. All four rows, including the string UNKNOWN, expect the same two types.
     */
    @ParameterizedTest
    @CsvSource({
        "DATA_TYPES, VARCHAR(10), DECIMAL",
        "COLUMN_NAMES, VARCHAR(10), DECIMAL",
        "ALL, VARCHAR(10), DECIMAL",
        "UNKNOWN, VARCHAR(10), DECIMAL"
    })
    void eachMappingModeMatchesTheAnswerItsWay(String mode, String nameType, String amountType) throws Exception {
        // The mode goes in as a plain preference string, exactly as written in the CSV row.
        open(false, "local", mode);
        // Selecting a table row enables the AI button.
        select(item("ORDERS"));
        click(aiButton());

        assertEquals(nameType, targetType("CUSTOMERS", "NAME"));
        assertEquals(amountType, targetType("ORDERS", "AMOUNT"));
        // Columns that are not in the CSV rows are expected to resolve the same way in every mode.
        assertEquals("INTEGER", targetType("ORDERS", "CUSTOMER_ID"));
        assertEquals("DATE", targetType("ORDERS", "ORDERED"));
    }

    @Test
    void equallyNamedTablesOfTwoSchemasEachTakeTheirOwnAnswer() throws Exception {
        open(false, "local", "DATA_TYPES");
        // Reaches the in-memory H2 database by the name mapping-page, the same name the support
        // class passes to SampleDatabase.create. The new schema therefore sits beside the sample
        // tables.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:mapping-page"); Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets these statements run again when the database already holds them,
            // because the data source is kept across tests.
            statement.execute("CREATE SCHEMA IF NOT EXISTS ARCHIVE");
            statement.execute("CREATE TABLE IF NOT EXISTS ARCHIVE.ORDERS (ID INTEGER, NOTE CHARACTER(8))");
        }
        // Builds a mapping container for ARCHIVE.ORDERS by hand; it is not part of the wizard's
        // settings.
        DatabaseMappingContainer archive = new DatabaseMappingContainer(MONITOR, settings, dataSource.getSchema("ARCHIVE").getTable(MONITOR, "ORDERS"));
        // Calls the resolver directly with both ORDERS containers, row suppliers that return no
        // rows, and DATA_TYPES mode. Each table must then get a type that fits its own columns.
        new DTTargetTypeResolver().resolve(MONITOR, settings.getContainer(),
            List.of(new DTTContainer(container("ORDERS"), rows -> List.of()), new DTTContainer(archive, rows -> List.of())), MappingMode.DATA_TYPES);

        assertEquals("DECIMAL", targetType("ORDERS", "AMOUNT"));
        // Index 1 is NOTE, the second column of ARCHIVE.ORDERS, declared CHARACTER(8).
        assertEquals("CHAR(1)", archive.getAttributeMappings().get(1).getTargetType());
    }

    @Test
    void withoutTokenTheAiButtonReportsItAndChangesNothing() throws Exception {
        // A null token stands for an unset API token.
        open(false, null, "");
        select(item("CUSTOMERS"));
        click(aiButton());

        // Exactly one message is expected: the token-not-specified text.
        assertEquals(List.of(AIUIAdvancedMessages.ai_token_not_specified_message), errors);
        // NAME keeps the type it had before the click.
        assertEquals("CHARACTER VARYING(40)", targetType("CUSTOMERS", "NAME"));
    }

    @Test
    void mappingRulesStoreTheModeByNameAndRefreshThePage() throws Exception {
        open(false, "local", "");
        // A one-element array lets the lambda hand the shown index back to the test.
        int[] shownMode = {-1};
        // The handler is registered before the click, because clicking the button blocks while the
        // modal rules dialog is open.
        whenOpened("Mapping rules", shell -> {
            List<Combo> combos = find(shell, Combo.class);
            // The mode combo is found as the combo whose items include the COLUMN_NAMES label.
            Combo mode = combos.stream().filter(c -> c.indexOf(MappingMode.COLUMN_NAMES.getLabel()) >= 0).findFirst().orElseThrow();
            shownMode[0] = mode.getSelectionIndex();
            // Selecting by ordinal assumes that the combo lists the modes in enum order.
            mode.select(MappingMode.COLUMN_NAMES.ordinal());
            // Index 2 of the first combo is the choice that makes column 1 of CUSTOMERS read
            // "customers" afterwards.
            combos.getFirst().select(2);
            click(button(shell, "OK"));
        });
        click(button(dialog.getShell(), "Mapping rules..."));

        // With an empty stored mode, the combo shows ALL.
        assertEquals(MappingMode.ALL.ordinal(), shownMode[0]);
        // The mode is stored by its enum name, not by its index.
        assertEquals("COLUMN_NAMES", DBWorkbench.getPlatform().getPreferenceStore().getString(EEMappingRulesDialog.PREF_AI_MAPPING_MODE));
        assertEquals("customers", item("CUSTOMERS").getText(1));
    }

    @Test
    void withAiDisabledThereIsNoAiButtonNorModeCombo() throws Exception {
        // Opens with AI turned off.
        open(true, "local", "");
        assertNull(aiButton());
        int[] combos = {-1};
        whenOpened("Mapping rules", shell -> {
            combos[0] = find(shell, Combo.class).size();
            click(button(shell, "OK"));
        });
        click(button(dialog.getShell(), "Mapping rules..."));

        // With AI off, the rules dialog has only one combo.
        assertEquals(1, combos[0]);
        // The preference keeps the empty string that open stored.
        assertEquals("", DBWorkbench.getPlatform().getPreferenceStore().getString(EEMappingRulesDialog.PREF_AI_MAPPING_MODE));
    }

    @Test
    void constraintFlagsAddKeyRowsUnderEachTable() throws Exception {
        open(false, "local", "");
        Button primaryKeys = flag(DTEEMessages.database_consumer_page_mapping_migrate_primary_keys);
        Button foreignKeys = flag(DTEEMessages.database_consumer_page_mapping_migrate_foreign_keys);
        // Both flags start unchecked and enabled.
        assertFalse(primaryKeys.getSelection() || foreignKeys.getSelection());
        assertTrue(primaryKeys.isEnabled() && foreignKeys.isEnabled());
        assertNull(item("CUSTOMERS", "PK_CUSTOMERS (ID)"));

        // click flips the check button and then fires Selection, so the flag turns on.
        click(primaryKeys);
        assertTrue(EEConstraintMigrationSettings.isMigratePrimaryKeys(settings));
        // Column 1 of the key row shows its target constraint name.
        assertEquals("PK_CUSTOMERS", item("CUSTOMERS", "PK_CUSTOMERS (ID)").getText(1));
        // Turning on primary keys alone adds no foreign key row.
        assertNull(item("ORDERS", FK));

        click(foreignKeys);
        // Column 3 of the foreign key row shows the mapping type. Its children are its column and
        // its referenced table.
        assertEquals("create", item("ORDERS", FK).getText(3));
        assertEquals("CUSTOMER_ID", item("ORDERS", FK, "CUSTOMER_ID").getText(1));
        assertEquals("CUSTOMERS", item("ORDERS", FK, "CUSTOMERS").getText(1));
        // The referenced table row has no mapping type text.
        assertEquals("", item("ORDERS", FK, "CUSTOMERS").getText(3));

        // A second click clears the flag and removes the key row.
        click(primaryKeys);
        assertNull(item("CUSTOMERS", "PK_CUSTOMERS (ID)"));
        toggle(item("CUSTOMERS"), false);
        toggle(item("ORDERS"), false);
        select(item("ORDERS"));
        // With both tables unchecked, both flags are disabled even though a table is selected.
        assertFalse(primaryKeys.isEnabled() || foreignKeys.isEnabled());
    }

    @Test
    void foreignKeyReferencedTableIsChosenByName() throws Exception {
        open(false, "local", "");
        // Unchecking CUSTOMERS leaves the foreign key's referenced table without a target.
        toggle(item("CUSTOMERS"), false);
        click(flag(DTEEMessages.database_consumer_page_mapping_migrate_foreign_keys));
        DatabaseMappingConstraint foreignKey = foreignKey();
        // The last child row is the one that holds the referenced table.
        var row = (DatabaseMappingConstraint.TargetColumnRow) foreignKey.getChildRows(MONITOR).getLast();
        // A referenced table without a target forces skip.
        assertEquals(DatabaseMappingType.skip, foreignKey.getMappingType());
        assertEquals("Referenced table 'CUSTOMERS' has no target table: choose one", page.getMappingTooltip(foreignKey));

        var editor = (CustomComboBoxCellEditor) page.createTargetEditor(row);
        // Only ORDERS, the one table still checked, is offered as a target.
        assertArrayEquals(new String[]{"ORDERS"}, editor.getItems());
        // Picking ORDERS gives the row a target and clears its tooltip.
        page.setMappingTarget(MONITOR, row, "ORDERS", true, true);
        assertEquals("ORDERS", row.getTargetName());
        assertNull(page.getMappingTooltip(row));
        // A name that no target table has is ignored, and the earlier choice stays.
        page.setMappingTarget(MONITOR, row, "MISSING", true, true);
        assertEquals("ORDERS", row.getTargetName());
    }

    @Test
    void constraintIsSkippedAndTransferredFromItsRow() throws Exception {
        open(false, "local", "");
        click(flag(DTEEMessages.database_consumer_page_mapping_migrate_foreign_keys));
        DatabaseMappingConstraint foreignKey = foreignKey();

        // Unchecking the constraint row sets skip, shows [skip] in column 1 and adds a tooltip.
        toggle(item("ORDERS", FK), false);
        assertEquals(DatabaseMappingType.skip, foreignKey.getMappingType());
        assertEquals("[skip]", item("ORDERS", FK).getText(1));
        assertEquals("Skipped by the user", page.getMappingTooltip(foreignKey));

        // Checking the row again restores create and expands the row.
        toggle(item("ORDERS", FK), true);
        assertEquals(DatabaseMappingType.create, foreignKey.getMappingType());
        assertTrue(item("ORDERS", FK).getExpanded());
        // create is the only mapping type offered for a constraint.
        assertArrayEquals(new String[]{"create"}, page.createMappingTypeEditor(foreignKey).getItems());

        // Entering [skip] as the target sets skip. Any other name sets create and renames the
        // constraint.
        page.setMappingTarget(MONITOR, foreignKey, "[skip]", true, true);
        assertEquals(DatabaseMappingType.skip, foreignKey.getMappingType());
        page.setMappingTarget(MONITOR, foreignKey, "FK_ORDERS_TO_CUSTOMERS", true, true);
        assertEquals(DatabaseMappingType.create, foreignKey.getMappingType());
        assertEquals("FK_ORDERS_TO_CUSTOMERS", foreignKey.getTargetName());

        // Unchecking the source column gives the constraint's first child row a tooltip.
        toggle(item("ORDERS", "CUSTOMER_ID"), false);
        assertEquals("Column 'CUSTOMER_ID' is not transferred", page.getMappingTooltip(foreignKey.getChildRows(MONITOR).getFirst()));
    }
}
