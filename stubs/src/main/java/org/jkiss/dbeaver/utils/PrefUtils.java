/*
 * Stand-in for the host platform's preference helpers: only the members this project calls.
 */
package org.jkiss.dbeaver.utils;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public final class PrefUtils {

    private PrefUtils() {
    }

    /** The stand-in store writes its file at every change, so there is nothing left to save. */
    public static void savePreferenceStore(DBPPreferenceStore store) {
    }
}
