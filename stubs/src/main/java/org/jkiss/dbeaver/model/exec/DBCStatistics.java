/*
 * Stand-in for the host platform's execution statistics.
 */
package org.jkiss.dbeaver.model.exec;

/**
 * Keeps no timings, unlike DBeaver's, which also times execution and fetching.
 */
public class DBCStatistics {

    private String queryText;
    private long statementsCount;
    private long rowsFetched;
    private long rowsUpdated;

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public long getStatementsCount() {
        return statementsCount;
    }

    public void addStatementsCount() {
        statementsCount++;
    }

    public long getRowsFetched() {
        return rowsFetched;
    }

    public void addRowsFetched(long rows) {
        rowsFetched += rows;
    }

    public long getRowsUpdated() {
        return rowsUpdated;
    }

    public void addRowsUpdated(long rows) {
        rowsUpdated += rows;
    }
}
