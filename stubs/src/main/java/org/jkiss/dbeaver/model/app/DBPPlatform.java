/*
 * Stand-in for the host platform's core: its workspace and preference store.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

import java.nio.file.Path;

/**
 * Unlike DBeaver's platform interface, this is a class that keeps preferences in the folder's
 * preferences.properties.
 */
public class DBPPlatform {

    private final DBPWorkspace workspace;
    private final DBPPreferenceStore preferenceStore;

    public DBPPlatform(Path workspaceFolder) {
        this.workspace = new DBPWorkspace(workspaceFolder);
        this.preferenceStore = new DBPPreferenceStore(workspaceFolder.resolve("preferences.properties"));
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }

    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
