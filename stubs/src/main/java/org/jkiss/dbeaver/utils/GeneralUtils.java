/*
 * Stand-in for the host platform's general helpers: only the members this project calls.
 */
package org.jkiss.dbeaver.utils;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /** The form a variable takes in a text: ${name}. */
    public static String variablePattern(String name) {
        return "${" + name + "}";
    }
}
