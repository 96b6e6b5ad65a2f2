/*
 * Tests the package definition viewer against a local Postgres server. Each case inserts a package
 * row into public.edb_package and builds an EDBPackage from the returned oid. It then renders the
 * viewer in a temporary shell and compares the text of that shell's first child. The rows are
 * deleted by name afterwards.
 */
package com.renritor.db.edb.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.renritor.db.edb.model.EDBPackage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import stubs.postgres.LocalPostgres;

class EDBPackageDefinitionViewerTest {

    /**
     * One display is shared by every test and disposed after all of them have run.
     */
    private static final Display display = new Display();

    @AfterAll
    static void disposeDisplay() {
        display.dispose();
    }

    /**
     * A fresh shell per call, disposed in finally, so controls from earlier calls do not pile up.
     */
    private static String shownText(EDBPackage pack) throws Exception {
        Shell shell = new Shell(display);
        try {
            EDBPackageDefinitionViewer viewer = new EDBPackageDefinitionViewer();
            viewer.setSourceObject(pack);
            viewer.createControl(shell);
            // Assumes that the viewer's first control is a Text.
            return ((Text) shell.getChildren()[0]).getText();
        } finally {
            shell.dispose();
        }
    }

    /**
     * RETURNING oid hands back the key of the new row, and that key becomes the package's oid.
     */
    private static EDBPackage packageInCatalog(Connection connection, String name, String head, String body) throws Exception {
        try (PreparedStatement insert = connection.prepareStatement(
            "INSERT INTO public.edb_package (pkgnamespace, pkgname, pkgheadsrc, pkgbodysrc) VALUES ('public', ?, ?, ?) RETURNING oid")) {
            insert.setString(1, name);
            insert.setString(2, head);
            insert.setString(3, body);
            try (ResultSet result = insert.executeQuery()) {
                result.next();
                // Each package gets its own data source, built from the local server's URL and
                // credentials.
                JDBCDataSource dataSource = new JDBCDataSource(LocalPostgres.url(), LocalPostgres.user(), LocalPostgres.password());
                return new EDBPackage(dataSource, name, result.getLong(1));
            }
        }
    }

    @Test
    void showsSpecificationThenBodyReadFromServer() throws Exception {
        try (Connection connection = LocalPostgres.connect()) {
            try {
                EDBPackage full = packageInCatalog(connection, "test_full", "  PROCEDURE run;", "  PROCEDURE run IS BEGIN NULL; END;");
                EDBPackage specOnly = packageInCatalog(connection, "test_spec", "  c CONSTANT INTEGER := 1;", null);
                // The expected text is the head definition, a blank line, then the body
                // definition, each wrapped as a CREATE OR REPLACE statement.
                assertEquals("CREATE OR REPLACE PACKAGE public.test_full\nIS\n  PROCEDURE run;\nEND test_full;\n\n"
                    + "CREATE OR REPLACE PACKAGE BODY public.test_full\nIS\n  PROCEDURE run IS BEGIN NULL; END;\nEND test_full;",
                    shownText(full));
                // A null body yields the specification alone.
                assertEquals("CREATE OR REPLACE PACKAGE public.test_spec\nIS\n  c CONSTANT INTEGER := 1;\nEND test_spec;",
                    shownText(specOnly));
            } finally {
                // The finally block deletes both rows even when an assertion fails.
                connection.createStatement().execute("DELETE FROM public.edb_package WHERE pkgname IN ('test_full', 'test_spec')");
            }
        }
    }

    @Test
    void showsBaseTextWithoutPackage() throws Exception {
        // With no package set, the viewer shows an empty text.
        assertEquals("", shownText(null));
    }
}
