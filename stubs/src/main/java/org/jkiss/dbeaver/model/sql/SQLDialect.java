/*
 * Stand-in for the host platform's SQL dialect: the statement delimiter of the scripts.
 */
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {

    /** The dialect of the stand-in's databases: statements end with ';'. */
    SQLDialect BASIC = new SQLDialect() {
    };

    default String getScriptDelimiter() {
        return ";";
    }
}
