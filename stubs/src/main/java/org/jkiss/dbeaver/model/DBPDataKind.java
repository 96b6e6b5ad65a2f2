/*
 * Stand-in for the host platform's kinds of data values: only the constants this project uses.
 */
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN,
    NUMERIC,
    STRING,
    DATETIME,
    BINARY,
    ARRAY,
    DOCUMENT,
    OBJECT,
    ROWID,
    UNKNOWN
}
