/*
 * Stand-in for the host platform's session purposes: only the constants this project uses.
 */
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    UTIL,
    META
}
