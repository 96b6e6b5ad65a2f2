/*
 * Stand-in for the host platform's filter operators.
 */
package org.jkiss.dbeaver.model.exec;

/**
 * Only nine of DBeaver's operators; IN, BETWEEN and others are absent.
 */
public enum DBCLogicalOperator {
    EQUALS("=", 1),
    NOT_EQUALS("<>", 1),
    LESS("<", 1),
    LESS_EQUALS("<=", 1),
    GREATER(">", 1),
    GREATER_EQUALS(">=", 1),
    LIKE("LIKE", 1),
    IS_NULL("IS NULL", 0),
    IS_NOT_NULL("IS NOT NULL", 0);

    private final String expression;
    private final int argumentCount;

    DBCLogicalOperator(String expression, int argumentCount) {
        this.expression = expression;
        this.argumentCount = argumentCount;
    }

    public String getExpression() {
        return expression;
    }

    public int getArgumentCount() {
        return argumentCount;
    }
}
