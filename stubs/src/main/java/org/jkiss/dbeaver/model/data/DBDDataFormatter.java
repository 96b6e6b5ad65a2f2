/*
 * Stand-in for the host platform's value formatter.
 */
package org.jkiss.dbeaver.model.data;

public interface DBDDataFormatter {
    String formatValue(Object value);
}
