/*
 * Stand-in for the host platform's stream entity mapping: the columns read from an input file.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

import java.util.ArrayList;
import java.util.List;

public class StreamEntityMapping {

    private List<StreamDataImporterColumnInfo> streamColumns = new ArrayList<>();

    public List<StreamDataImporterColumnInfo> getStreamColumns() {
        return streamColumns;
    }

    public void setStreamColumns(List<StreamDataImporterColumnInfo> streamColumns) {
        this.streamColumns = streamColumns;
    }
}
