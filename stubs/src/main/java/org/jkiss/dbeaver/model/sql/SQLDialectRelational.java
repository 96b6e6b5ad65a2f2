/*
 * Stand-in for the host platform's dialect of a relational-style query language.
 */
package org.jkiss.dbeaver.model.sql;

public interface SQLDialectRelational extends SQLDialect {
}
