/*
 * Stand-in for the host platform's entry point: the platform (workspace, preferences) and its
 * user interface, which can be replaced.
 */
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

import java.nio.file.Path;

public final class DBWorkbench {

    private static DBPPlatform platform;
    private static DBPPlatformUI platformUI = new DBPPlatformUI();

    private DBWorkbench() {
    }

    public static synchronized DBPPlatform getPlatform() {
        if (platform == null) {
            platform = new DBPPlatform(Path.of(System.getProperty("workspace.dir",
                Path.of(System.getProperty("user.home"), ".renritor", "workspace").toString())));
        }
        return platform;
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    public static void setPlatformUI(DBPPlatformUI ui) {
        platformUI = ui;
    }

    /** The stand-in runs as the desktop application, never as a distributed (server) one. */
    public static boolean isDistributed() {
        return false;
    }
}
