/*
 * Stand-in for the host platform's stream producer settings: only the members this project calls.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

public class StreamProducerSettings {

    private int maxRows;

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
