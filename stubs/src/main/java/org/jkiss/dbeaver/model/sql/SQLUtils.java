/*
 * Stand-in for the host platform's SQL helpers: only the members this project calls.
 */
package org.jkiss.dbeaver.model.sql;

public final class SQLUtils {

    private SQLUtils() {
    }

    /** The query without the dialect's delimiter at its end (and the blanks around it). */
    public static String removeQueryDelimiter(SQLDialect dialect, String query) {
        String text = query.strip();
        String delimiter = dialect.getScriptDelimiter();
        return text.endsWith(delimiter) ? text.substring(0, text.length() - delimiter.length()).strip() : text;
    }
}
