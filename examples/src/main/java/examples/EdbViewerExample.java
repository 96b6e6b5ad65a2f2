/*
 * Inserts a package row with header and body source into public.edb_package and wraps it as an
 * EDBPackage. It then finds the viewer class that plugin.xml registers for that object type and
 * shows it in an SWT shell. The row is deleted after the window is closed.
 */
package examples;

import com.renritor.db.edb.model.EDBPackage;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.ui.editors.sql.SQLSourceViewer;
import org.w3c.dom.Element;
import stubs.postgres.LocalPostgres;
import stubs.registry.PluginXml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Start of 003_editor: puts a package made for this run into the stand-in catalog of the local
 * PostgreSQL and opens the viewer that plugin.xml declares for packages on it, in a shell.
 */
public class EdbViewerExample {

    public static void main(String[] args) throws Exception {
        // The millisecond timestamp keeps package names distinct between runs.
        String name = "accounts_" + System.currentTimeMillis();
        long oid;
        try (Connection connection = LocalPostgres.connect();
             PreparedStatement insert = connection.prepareStatement(
                 "INSERT INTO public.edb_package (pkgnamespace, pkgname, pkgheadsrc, pkgbodysrc) VALUES (?, ?, ?, ?) RETURNING oid")) {
            insert.setString(1, "public");
            insert.setString(2, name);
            insert.setString(3, "  FUNCTION balance(p_id INTEGER) RETURN NUMERIC;");
            insert.setString(4, "  FUNCTION balance(p_id INTEGER) RETURN NUMERIC IS\n  BEGIN\n"
                + "    RETURN (SELECT amount FROM account WHERE id = p_id);\n  END;");
            try (ResultSet result = insert.executeQuery()) {
                result.next();
                oid = result.getLong(1);
            }
        }
        EDBPackage pack = new EDBPackage(new JDBCDataSource(LocalPostgres.url(), LocalPostgres.user(), LocalPostgres.password()), name, oid);

        // Matches objectViewers entries by their objectType attribute against the class name;
        // orElseThrow stops the run when none is declared.
        Element declared = PluginXml.extensions("objectViewers").stream()
            .filter(e -> EDBPackage.class.getName().equals(e.getAttribute("objectType"))).findFirst().orElseThrow();
        @SuppressWarnings("unchecked")
        SQLSourceViewer<EDBPackage> viewer = PluginXml.createInstance(declared, "class", SQLSourceViewer.class);
        viewer.setSourceObject(pack);

        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Package " + pack.getName());
        shell.setLayout(new FillLayout());
        viewer.createControl(shell);
        shell.setSize(640, 400);
        shell.open();
        System.out.println("Viewer " + viewer.getClass().getName() + " open on package " + name + " (oid " + oid + ")");
        // Dispatches events until the shell is closed, and sleeps whenever the event queue is
        // empty.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
        // Opens a new connection for the cleanup, since the first one was closed after the insert.
        try (Connection connection = LocalPostgres.connect();
             PreparedStatement delete = connection.prepareStatement("DELETE FROM public.edb_package WHERE oid = ?")) {
            delete.setLong(1, oid);
            delete.executeUpdate();
        }
    }
}
