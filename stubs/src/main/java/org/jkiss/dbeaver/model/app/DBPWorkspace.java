/*
 * Stand-in for the host platform's workspace: a folder (system property "workspace.dir", by
 * default ~/.renritor/workspace) holding the configuration files and the secure storage.
 */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

import java.nio.file.Path;

public class DBPWorkspace {

    private final Path metadataFolder;
    private DBPPreferenceStore secureStorage;

    public DBPWorkspace(Path metadataFolder) {
        this.metadataFolder = metadataFolder;
    }

    /** The folder that holds the workspace's configuration files. */
    public Path getMetadataFolder() {
        return metadataFolder;
    }

    /** Stand-in for the secure storage: secrets by key, in a file of their own, not encrypted. */
    public synchronized DBPPreferenceStore getSecureStorage() {
        if (secureStorage == null) {
            secureStorage = new DBPPreferenceStore(metadataFolder.resolve("secure-storage.properties"));
        }
        return secureStorage;
    }
}
