/*
 * Describes the MongoDB query language to the SQL editor. The constructor loads JavaScript
 * keywords, functions, type names and the standard DDL keywords for highlighting and completion,
 * and marks "db" and "USE" as statement starters for completion. The dialect quotes identifiers
 * with double quotes, accepts identifiers that start with an underscore, passes result filters to
 * the base query generator, and writes case-insensitive LIKE as ILIKE.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.MGConstants;
import com.renritor.model.NoSQLDialect;

import java.util.Arrays;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLConstants;
import org.jkiss.dbeaver.model.sql.SQLDialectRelational;
import org.jkiss.dbeaver.model.sql.SQLExpressionFormatter;

public class MGSQLDialect extends NoSQLDialect implements SQLDialectRelational {

    /**
     * The keyword set returned by getDMLKeywords.
     */
    private static final String[] DML_KEYWORDS = new String[]{
        "INSERT", "UPDATE", "DELETE"
    };

    /**
     * Shared instance; the constructor stays public, so separate instances can still be built.
     */
    public static final MGSQLDialect INSTANCE = new MGSQLDialect();

    public MGSQLDialect() {
        addKeywords(Arrays.asList(MGConstants.JS_KEYWORDS), DBPKeywordType.KEYWORD);
        addFunctions(Arrays.asList(MGConstants.SQL_FUNCTIONS));
        addDataTypes(List.of(MGConstants.JS_TYPES));
        addSQLKeywords(Arrays.asList(SQLConstants.DDL_KEYWORDS));
        // Registered as OTHER rather than KEYWORD, so "db" is told apart from the JavaScript
        // keywords.
        addKeywords(List.of("db"), DBPKeywordType.OTHER);
        addCompletionStatementKeywords(new String[] {"db", "USE"});
    }

    public String[] getDMLKeywords() {
        return DML_KEYWORDS;
    }

    public String[] getDDLKeywords() {
        return SQLConstants.DDL_KEYWORDS;
    }

    @Override
    public String getDialectId() {
        return "mongodb";
    }

    @Override
    public String getDialectName() {
        return "Mongo";
    }

    @Override
    public String[][] getIdentifierQuoteStrings() {
        // A single pair in which the double quote both opens and closes an identifier.
        return new String[][] { { "\"", "\"" } };
    }

    @Override
    public boolean validIdentifierStart(char c)
    {
        // Widens the base rule so that names such as _id are read as identifiers.
        return super.validIdentifierStart(c) || c == '_';
    }

    @Override
    public String addFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String query, DBDDataFilter filter) throws DBException {
        // The base query generator rewrites the query text to include the data filter.
        return getQueryGenerator().getQueryWithAppliedFilters(monitor, dataSource, query, filter);
    }

    @Override
    public boolean isStandardSQL() {
        return false;
    }

    @Override
    public boolean supportsOrderBy() {
        return true;
    }

    @Override
    public boolean supportsGroupBy() {
        return true;
    }

    @Override
    public boolean isAmbiguousCountBroken() {
        return false;
    }

    @Override
    public SQLExpressionFormatter getCaseInsensitiveExpressionFormatter(DBCLogicalOperator operator)
    {
        // For left "name" and right "'a%'" this yields "name ILIKE 'a%'"; every other operator
        // uses the base formatter.
        if (operator == DBCLogicalOperator.LIKE) {
            // 'ILIKE' is a case-insensitive version of 'LIKE'
            return (left,right) -> left + " ILIKE " + right;
        }
        return super.getCaseInsensitiveExpressionFormatter(operator);
    }
}
