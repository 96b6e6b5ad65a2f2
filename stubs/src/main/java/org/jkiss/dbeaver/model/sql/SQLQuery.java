/*
 * Stand-in for the host platform's SQL query: its text and the values of its parameters.
 */
package org.jkiss.dbeaver.model.sql;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;

public class SQLQuery {

    private final String text;
    private List<?> parameters = List.of();

    /** The query runs on the execution context of the container that holds it. */
    public SQLQuery(DBPDataSource dataSource, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public List<?> getParameters() {
        return parameters;
    }

    public void setParameters(List<?> parameters) {
        this.parameters = parameters;
    }
}
