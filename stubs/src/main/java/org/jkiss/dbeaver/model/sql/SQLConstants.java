/*
 * Stand-in for the host platform's SQL constants.
 */
package org.jkiss.dbeaver.model.sql;

public final class SQLConstants {

    public static final String[] DDL_KEYWORDS = {"CREATE", "ALTER", "DROP"};

    private SQLConstants() {
    }
}
