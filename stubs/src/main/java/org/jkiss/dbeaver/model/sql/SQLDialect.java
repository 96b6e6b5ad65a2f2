/*
 * Stand-in for the host platform's SQL dialect: the statement delimiter of the scripts, the words the
 * dialect knows, identifier quoting, and how filters and case-insensitive comparisons are written.
 */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface SQLDialect {

    /** The dialect of the stand-in's databases: statements end with ';'. */
    SQLDialect BASIC = new SQLDialect() {
    };

    default String getScriptDelimiter() {
        return ";";
    }

    default String getDialectId() {
        return "basic";
    }

    default String getDialectName() {
        return "SQL";
    }

    /** The type of a keyword, function or type name; null when the dialect does not know the word. */
    default DBPKeywordType getKeywordType(String word) {
        return null;
    }

    default String[][] getIdentifierQuoteStrings() {
        return new String[][] {{"\"", "\""}};
    }

    default boolean validIdentifierStart(char c) {
        return Character.isLetter(c);
    }

    /** The query with the filter's conditions and ordering applied. */
    default String addFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String query, DBDDataFilter filter) throws DBException {
        return SQLQueryGenerator.INSTANCE.getQueryWithAppliedFilters(monitor, dataSource, query, filter);
    }

    default boolean isStandardSQL() {
        return true;
    }

    default boolean supportsOrderBy() {
        return true;
    }

    default boolean supportsGroupBy() {
        return true;
    }

    default boolean isAmbiguousCountBroken() {
        return false;
    }

    /** Formats a comparison that ignores case. */
    default SQLExpressionFormatter getCaseInsensitiveExpressionFormatter(DBCLogicalOperator operator) {
        return (left, right) -> "LOWER(" + left + ") " + operator.getExpression() + " LOWER(" + right + ")";
    }
}
