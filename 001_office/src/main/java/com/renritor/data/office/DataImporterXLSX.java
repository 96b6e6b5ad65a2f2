/*
 * Reads an XLSX workbook through a streaming reader and feeds its rows into a data transfer.
 * readColumnsInfo scans the first sheet, or every sheet when manySheets is set, and builds one
 * column descriptor per cell of the first row: the label comes from the header cell or defaults to
 * a ColumnN name, and the type comes from the first value cell. runImport opens the stream again
 * and turns each data row into an Object array indexed by cell position. It hands each array to
 * the consumer through a StreamTransferResultSet, always between fetchStart and fetchEnd/close.
 * Both methods read the header, skipEmptyRows and manySheets processor properties, and
 * getHeaderPosition parses the header setting.
 */
package com.renritor.data.office;

import com.monitorjbl.xlsx.StreamingReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.local.LocalStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.stream.StreamDataImporterColumnInfo;
import org.jkiss.dbeaver.tools.transfer.stream.StreamEntityMapping;
import org.jkiss.dbeaver.tools.transfer.stream.StreamTransferResultSet;
import org.jkiss.dbeaver.tools.transfer.stream.importer.StreamImporterAbstract;
import org.jkiss.utils.CommonUtils;

public class DataImporterXLSX extends StreamImporterAbstract {

    private static final Log log = Log.getLog(DataImporterXLSX.class);

    private static final String PROP_HEADER = "header";
    private static final String PROP_SKIP_EMPTY_ROWS = "skipEmptyRows";
    private static final String PROP_MANY_SHEETS = "manySheets";

    /**
     * Passed as the length of every column descriptor, whatever the cells actually hold.
     */
    private static final int MAX_COLUMN_LENGTH = 1024;

    @NotNull
    @Override
    public List<StreamDataImporterColumnInfo> readColumnsInfo(StreamEntityMapping entityMapping, @NotNull InputStream inputStream) throws DBException {
        var columnsInfo = new ArrayList<StreamDataImporterColumnInfo>();
        var properties = getSite().getProcessorProperties();
        var headerPosition = getHeaderPosition(properties);
        boolean manySheets = CommonUtils.getBoolean(properties.get(PROP_MANY_SHEETS), false);
        // Same reader settings as runImport; the stream is consumed here, so runImport needs its
        // own stream.
        try (var workbook = StreamingReader.builder()
            .rowCacheSize(200)
            .bufferSize(10000)
            .open(inputStream)) {
            outer:
            for (var sheet : workbook) {
                var iterator = sheet.rowIterator();
                // Any visited sheet without rows fails the whole read, including a later empty
                // sheet when manySheets is set.
                if (!iterator.hasNext()) {
                    throw new DBException("Empty XLSX file");
                }
                // The first row fixes the column count even without a header; getLastCellNum is
                // one past the last index, so cells A to C give 3 columns.
                var nameRow = iterator.next();
                Row valueRow = null;
                boolean hasRows = iterator.hasNext();
                if (hasRows) {
                    valueRow = iterator.next();
                }
                for (int i = 0; i < nameRow.getLastCellNum(); i++) {
                    // Default column label
                    var columnLabel = "Column" + i;

                    boolean isDate = false;
                    var cell = nameRow.getCell(i);
                    // With header none the labels stay Column0, Column1 and so on, and the first
                    // row is also the type sample.
                    if (headerPosition != HeaderPosition.none && cell != null) {
                        columnLabel = cell.getStringCellValue();
                    }

                    CellType cellType;
                    DBPDataKind type = DBPDataKind.STRING;
                    String typeName = "VARCHAR";

                    // With a header, the type comes from the second row. Without a second row, or
                    // without a header, it comes from the first row's own cell. A missing cell
                    // counts as blank.
                    Cell colValueCell = cell;
                    if (headerPosition != HeaderPosition.none && hasRows && valueRow != null) {
                        // Column type is taken from the first data row below the header
                        colValueCell = valueRow.getCell(i);
                    }
                    cellType = colValueCell == null ? CellType.BLANK : colValueCell.getCellType();
                    // Excel stores dates as numbers, so only the cell's date format tells a DATE
                    // column from a DOUBLE one.
                    if (cellType == CellType.NUMERIC) {
                        isDate = DateUtil.isCellDateFormatted(colValueCell);
                    }
                    switch (cellType) {
                        case BOOLEAN:
                            type = DBPDataKind.BOOLEAN;
                            typeName = "BOOLEAN";
                            break;
                        case STRING:
                            typeName = "VARCHAR";
                            break;
                        // Formula and error cells are not evaluated for a type and fall back to
                        // VARCHAR like blanks.
                        case BLANK:
                        case FORMULA:
                        case ERROR:
                            typeName = "VARCHAR";
                            break;
                        case NUMERIC:
                            if (isDate) {
                                type = DBPDataKind.DATETIME;
                                typeName = "DATE";
                            } else {
                                // Every non-date number is typed DOUBLE, as its cells hold
                                // fractional values too.
                                type = DBPDataKind.NUMERIC;
                                typeName = "DOUBLE";
                            }
                            break;
                        default:
                            // This exception, like the empty-sheet DBException, is caught below
                            // and rewrapped as "Error reading XLSX".
                            throw new IllegalStateException("Unexpected value: " + cellType);
                    }

                    columnsInfo.add(new StreamDataImporterColumnInfo(
                        entityMapping,
                        i,
                        columnLabel,
                        typeName,
                        MAX_COLUMN_LENGTH,
                        type
                    ));
                }
                // Without manySheets only the first sheet contributes columns.
                if (!manySheets) {
                    break;
                }
            }
        } catch (Throwable e) {
            throw new DBException("Error reading XLSX", e);
        }
        return columnsInfo;
    }

    @Override
    public void runImport(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDataSource streamDataSource,
        @NotNull InputStream inputStream,
        @NotNull IDataTransferConsumer consumer
    ) throws DBException{
        // The consumer is always sent fetchEnd and then closed, even when reading fails, because
        // of the finally blocks below.
        var site = getSite();

        var entityMapping = site.getSourceObject();
        var properties = site.getProcessorProperties();

        // Empty rows are dropped unless skipEmptyRows is explicitly false.
        boolean skipEmptyRows = CommonUtils.getBoolean(properties.get(PROP_SKIP_EMPTY_ROWS),true);
        boolean manySheets = CommonUtils.getBoolean(properties.get(PROP_MANY_SHEETS), false);

        var executionContext = streamDataSource.getDefaultInstance()
            .getDefaultContext(monitor, false);

        try (DBCSession session = executionContext.openSession(monitor, DBCExecutionPurpose.UTIL, "Transfer stream data")) {
            var fetchStatement = new LocalStatement(session, "SELECT * FROM Stream");
            // The same result set object is reused for every row; setStreamRow replaces its
            // current values before each fetchRow.
            var resultSet = new StreamTransferResultSet(session, fetchStatement, entityMapping);

            consumer.fetchStart(session, resultSet, -1, -1);

            applyTransformHints(resultSet, consumer, properties,
                "timestampFormat",
                "timestampZone");

            try {
                try (var workbook = StreamingReader.builder()
                    .rowCacheSize(200)
                    .bufferSize(10000)
                    .open(inputStream)
                ) {
                    // Counters and header state are reset per sheet, so maxRows caps each sheet
                    // separately and each sheet's first row is taken as its own header.
                    for (var sheet : workbook) {
                        var headerPosition = getHeaderPosition(properties);
                        int readRows = 0;
                        int importedRows = 0;
                        int maxRows = site.getSettings().getMaxRows();
                        int targetAttrSize = entityMapping.getStreamColumns().size();
                        boolean isHeaderFound = false;
                        monitor.subTask("Import from XLSX file");
                        final Iterator<Row> iterator = sheet.iterator();
                        while (iterator.hasNext()) {
                            var nextRow = iterator.next();
                            // Cancelling breaks only this sheet's loop; with manySheets each later
                            // sheet stops at its first row because the monitor stays cancelled.
                            if (monitor.isCanceled()) {
                                break;
                            }
                            readRows++;
                            // The header row is skipped by position only; its contents are not
                            // checked against the column labels.
                            if (headerPosition != HeaderPosition.none && !isHeaderFound) {
                                isHeaderFound = true;
                            } else {
                                // With "both", the last row of each sheet is treated as a footer
                                // and dropped. With maxRows set, a sheet stops once maxRows data
                                // rows have been emitted.
                                if (headerPosition == HeaderPosition.both && !iterator.hasNext()
                                    || (maxRows > 0 && importedRows >= maxRows)) {
                                    break;
                                }

                                // Values are stored at their cell index, so cells before
                                // getFirstCellNum stay null. The array is sized by the last cell,
                                // not by the target columns; a row without cells gives -1.
                                Object[] cellsToResultSet = new Object[Math.max(0, nextRow.getLastCellNum())];
                                boolean isEmptyRow = true;
                                // A row with no cells has first and last cell number -1, so this
                                // loop is skipped and the row counts as empty.
                                for (int i = nextRow.getFirstCellNum(); i < nextRow.getLastCellNum(); i++) {
                                    Cell currentCell = nextRow.getCell(i);
                                    // A gap between filled cells holds no cell and stays null
                                    if (currentCell == null) {
                                        continue;
                                    }
                                    // Only BLANK cells leave the row empty; a string cell holding
                                    // "" makes it non-empty.
                                    if (currentCell.getCellType() != CellType.BLANK) {
                                        isEmptyRow = false;
                                    }
                                    switch (currentCell.getCellType()) {
                                        case BOOLEAN:
                                            cellsToResultSet[i] = currentCell.getBooleanCellValue();
                                            break;
                                        case STRING:
                                            cellsToResultSet[i] = currentCell.getStringCellValue();
                                            break;
                                        case BLANK:
                                            cellsToResultSet[i] = null;
                                            break;
                                        // Date-formatted numbers become java.util.Date values, all
                                        // other numbers Double.
                                        case NUMERIC:
                                            if (DateUtil.isCellDateFormatted(currentCell)) {
                                                cellsToResultSet[i] = currentCell.getDateCellValue();
                                            } else {
                                                cellsToResultSet[i] = currentCell.getNumericCellValue();
                                            }
                                            break;
                                        // Formula and error cells are read as strings here instead
                                        // of being typed.
                                        default:
                                            cellsToResultSet[i] = currentCell.getStringCellValue();
                                            break;
                                    }
                                }
                                if (!skipEmptyRows || !isEmptyRow) {
                                    // Pad short rows up to the number of target columns
                                    if (cellsToResultSet.length < targetAttrSize) {
                                        Object[] fixedCellsToResultSet = new Object[targetAttrSize];
                                        System.arraycopy(cellsToResultSet, 0, fixedCellsToResultSet, 0, cellsToResultSet.length);
                                        for (int i = cellsToResultSet.length; i < targetAttrSize; i++) {
                                            fixedCellsToResultSet[i] = null;
                                        }
                                        cellsToResultSet = fixedCellsToResultSet;
                                    }
                                    resultSet.setStreamRow(cellsToResultSet);
                                    consumer.fetchRow(session, resultSet);
                                    importedRows++;
                                    monitor.worked(1);
                                    // readRows also counts header and skipped rows, and the check
                                    // runs only for emitted rows, so a multiple of 1000 that lands
                                    // on a skipped row shows no message.
                                    if (readRows % 1000 == 0) {
                                        monitor.subTask(readRows + " rows processed");
                                    }
                                }
                            }
                        }
                        // Without manySheets only the first sheet is imported.
                        if (!manySheets) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // Only IOException is wrapped here; other exceptions from the reader or
                    // consumer pass through unchanged after fetchEnd and close run.
                    throw new DBException("IO error reading XLSX", e);
                }

            } finally {
                try {
                    consumer.fetchEnd(session, resultSet);
                } finally {
                    consumer.close();
                }
            }
        }
    }

    /**
     * Parses the header property by enum constant name, with none given as the fallback value.
     */
    private HeaderPosition getHeaderPosition(Map<String, Object> properties) {
        return CommonUtils.valueOf(
            HeaderPosition.class,
            CommonUtils.toString(properties.get(PROP_HEADER)),
            HeaderPosition.none
        );
    }

    /**
     * top and both are treated alike when reading columns; during import, both also drops the last
     * row of every sheet as a footer.
     */
    enum HeaderPosition {
        none,
        top,
        both
    }
}
