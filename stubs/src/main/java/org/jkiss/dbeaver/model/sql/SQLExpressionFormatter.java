/*
 * Stand-in for the host platform's formatter of a two-sided expression.
 */
package org.jkiss.dbeaver.model.sql;

public interface SQLExpressionFormatter {
    String format(String left, String right);
}
