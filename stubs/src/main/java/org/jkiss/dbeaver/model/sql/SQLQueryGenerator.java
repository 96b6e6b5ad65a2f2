/*
 * Stand-in for the host platform's query generator: applies data filters to query text.
 */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;

import java.util.ArrayList;
import java.util.List;

public class SQLQueryGenerator {

    public static final SQLQueryGenerator INSTANCE = new SQLQueryGenerator();

    /** Appends the filter's conditions (joined with AND) and ordering to the query. */
    public String getQueryWithAppliedFilters(DBRProgressMonitor monitor, DBPDataSource dataSource, String query, DBDDataFilter filter)
        throws DBException {
        // This stub appends the WHERE and ORDER BY clauses to the query text without parsing it.
        // The platform parses a plain SELECT so that the filter's conditions join any WHERE the
        // query already has.
        StringBuilder result = new StringBuilder(query);
        List<String> conditions = new ArrayList<>();
        for (DBDAttributeConstraint constraint : filter.getConditions()) {
            String condition = DBUtils.getObjectFullName(constraint.getAttribute(), DBPEvaluationContext.DML) + " " + constraint.getOperator().getExpression();
            if (constraint.getOperator().getArgumentCount() > 0) {
                condition += " " + (constraint.getValue() instanceof Number ? constraint.getValue() : "'" + String.valueOf(constraint.getValue()).replace("'", "''") + "'");
            }
            conditions.add(condition);
        }
        if (!conditions.isEmpty()) {
            result.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        List<String> orders = new ArrayList<>();
        for (DBDAttributeConstraint constraint : filter.getOrderConstraints()) {
            orders.add(DBUtils.getObjectFullName(constraint.getAttribute(), DBPEvaluationContext.DML) + (constraint.isOrderDescending() ? " DESC" : ""));
        }
        if (!orders.isEmpty()) {
            result.append(" ORDER BY ").append(String.join(", ", orders));
        }
        return result.toString();
    }
}
