/*
 * Stand-in for the host platform's column of an imported stream: what an importer reads of a column.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

import org.jkiss.dbeaver.model.DBPDataKind;

public class StreamDataImporterColumnInfo {

    private final int columnIndex;
    private final String columnName;
    private final String typeName;
    private final DBPDataKind dataKind;

    /**
     * The entity mapping and maxLength are dropped in this stub, while the host's column keeps
     * both.
     */
    public StreamDataImporterColumnInfo(StreamEntityMapping entityMapping, int columnIndex, String columnName, String typeName, int maxLength, DBPDataKind dataKind) {
        this.columnIndex = columnIndex;
        this.columnName = columnName;
        this.typeName = typeName;
        this.dataKind = dataKind;
    }

    public int getOrdinalPosition() {
        return columnIndex;
    }

    public String getName() {
        return columnName;
    }

    public String getTypeName() {
        return typeName;
    }

    public DBPDataKind getDataKind() {
        return dataKind;
    }
}
