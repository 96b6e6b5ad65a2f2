/*
 * Stand-in for the host platform's preference store: string values kept in a properties file,
 * written at each change.
 */
package org.jkiss.dbeaver.model.preferences;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class DBPPreferenceStore {

    private final Path file;
    private final Properties values = new Properties();

    public DBPPreferenceStore(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                values.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The stored value, or an empty string when there is none. */
    public synchronized String getString(String name) {
        return values.getProperty(name, "");
    }

    /** Stores the value; null removes it. */
    public synchronized void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.setProperty(name, value);
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                values.store(writer, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
