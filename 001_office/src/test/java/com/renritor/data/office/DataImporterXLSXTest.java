/*
 * Builds small XLSX workbooks in memory with Apache POI and feeds them to the XLSX stream importer
 * taken from the data transfer registry, then checks the column metadata and typed rows it yields.
 * Each test makes an Import, which initializes the importer with the processor's declared property
 * defaults, overlaid by the test's own properties and a row limit. columns only reads column info.
 * rows first stores that info as the mapping's stream columns and then runs the import, because
 * RecordingConsumer sizes each row by those columns. The consumer also logs lifecycle calls, so
 * tests can check that the fetch is ended and closed, even for a broken file.
 */
package com.renritor.data.office;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferRegistry;
import org.jkiss.dbeaver.tools.transfer.stream.StreamDataImporterColumnInfo;
import org.jkiss.dbeaver.tools.transfer.stream.StreamDataImporterSite;
import org.jkiss.dbeaver.tools.transfer.stream.StreamEntityMapping;
import org.jkiss.dbeaver.tools.transfer.stream.StreamProducerSettings;
import org.jkiss.dbeaver.tools.transfer.stream.StreamTransferDataSource;
import org.jkiss.dbeaver.tools.transfer.stream.importer.StreamImporterAbstract;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DataImporterXLSXTest {

    private static final LocalDate BORN = LocalDate.of(1990, 5, 17);
    /**
     * The first row is the header; score holds an integer and a fraction, both stored as doubles,
     * and the test expects DOUBLE for that column.
     */
    private static final Object[][] PEOPLE = {
        {"name", "born", "active", "score"},
        {"Ann", BORN, true, 42},
        {"Bob", BORN, false, 7.5},
    };

    @Test
    void readColumnsInfoFromTheRegisteredImporter() throws Exception {
        var columns = new Import(Map.of(), 0).columns(workbook(PEOPLE));
        // Each entry is name:type:kind; the types are expected to come from the data rows, such as
        // BOOLEAN for the true/false cells.
        assertEquals(List.of("name:VARCHAR:STRING", "born:DATE:DATETIME", "active:BOOLEAN:BOOLEAN", "score:DOUBLE:NUMERIC"),
            columns.stream().map(c -> c.getName() + ":" + c.getTypeName() + ":" + c.getDataKind()).toList());
    }

    @Test
    void runImportFromTheRegisteredImporter() throws Exception {
        var run = new Import(Map.of(), 0);
        var rows = run.rows(workbook(PEOPLE));
        // Dates are expected back as java.util.Date at the start of that day in the JVM's default
        // zone.
        Date born = Date.from(BORN.atStartOfDay(ZoneId.systemDefault()).toInstant());
        // 42 comes back as 42.0 because workbook stores every number as a double.
        assertEquals(List.of(List.of("Ann", born, true, 42.0), List.of("Bob", born, false, 7.5)), rows);
        // fetchRow is not logged, so this list holds only the start, end and close order.
        assertEquals(List.of("fetchStart", "fetchEnd", "close"), run.consumer.calls);
    }

    @Test
    void headerPositions() throws Exception {
        Object[][] sheet = {{"a", "b"}, {1, "x"}, {2, "y"}, {3, "z"}};
        // With header none, the first row is data, so names fall back to ColumnN and all four rows
        // are returned.
        var none = new Import(Map.of("header", "none"), 0);
        assertEquals(List.of("Column0:VARCHAR", "Column1:VARCHAR"),
            none.columns(workbook(sheet)).stream().map(c -> c.getName() + ":" + c.getTypeName()).toList());
        assertEquals(4, none.rows(workbook(sheet)).size());
        // With header both, the first and last rows are expected to be headers, leaving the two
        // middle rows.
        assertEquals(List.of(List.of(1.0, "x"), List.of(2.0, "y")), new Import(Map.of("header", "both"), 0).rows(workbook(sheet)));
    }

    @Test
    void missingFormulaAndDateCellsInTheTypedRow() throws Exception {
        // null leaves the cell out and "=1+1" becomes a formula cell; total is still expected as
        // VARCHAR.
        Object[][] sheet = {{"name", "note", "total"}, {"Ann", null, "=1+1"}, {"Bob", "x", 2}};
        var run = new Import(Map.of(), 0);
        assertEquals(List.of("name:VARCHAR", "note:VARCHAR", "total:VARCHAR"),
            run.columns(workbook(sheet)).stream().map(c -> c.getName() + ":" + c.getTypeName()).toList());
        var rows = run.rows(workbook(sheet));
        // Only the first two values are checked: the missing note cell reads as null, and the
        // formula result is not asserted.
        assertEquals(Arrays.asList("Ann", null), rows.get(0).subList(0, 2));
        assertEquals(List.of("Bob", "x", 2.0), rows.get(1));
        assertEquals(List.of("Column0:DATE", "Column1:VARCHAR"), new Import(Map.of("header", "none"), 0)
            .columns(workbook(new Object[][]{{BORN, "x"}})).stream().map(c -> c.getName() + ":" + c.getTypeName()).toList());
    }

    @Test
    void manySheetsAppendColumnsAndRows() throws Exception {
        Object[][] cities = {{"city"}, {"Oslo"}};
        // With manySheets, the second sheet's columns are expected after the first sheet's and its
        // rows after the first sheet's rows.
        var run = new Import(Map.of("manySheets", "true"), 0);
        assertEquals(List.of("name", "born", "active", "score", "city"),
            run.columns(workbook(PEOPLE, cities)).stream().map(StreamDataImporterColumnInfo::getName).toList());
        var rows = run.rows(workbook(PEOPLE, cities));
        assertEquals(3, rows.size());
        // Oslo is expected in the first position, not under city, with nulls filling the rest of
        // the five columns.
        assertEquals(Arrays.asList("Oslo", null, null, null, null), rows.get(2));
    }

    @Test
    void emptyRowsAndMaxRows() throws Exception {
        // "" makes a blank cell and {} a row with no cells, so two rows are empty in different
        // ways.
        Object[][] sheet = {{"a"}, {"x"}, {""}, {}, {"y"}, {"z"}};
        // By default both empty rows are dropped; maxRows 0 sets no limit.
        assertEquals(List.of(List.of("x"), List.of("y"), List.of("z")), new Import(Map.of(), 0).rows(workbook(sheet)));
        assertEquals(5, new Import(Map.of("skipEmptyRows", "false"), 0).rows(workbook(sheet)).size());
        // maxRows 2 stops after the first two kept rows, x and y.
        assertEquals(List.of(List.of("x"), List.of("y")), new Import(Map.of(), 2).rows(workbook(sheet)));
    }

    @Test
    void emptySheetFailsAndABrokenFileStillEndsTheFetch() throws Exception {
        var run = new Import(Map.of(), 0);
        // One sheet with no rows has no header to read, and the failure is expected as a
        // DBException.
        var error = assertThrows(DBException.class, () -> run.columns(workbook(new Object[0][])));
        assertEquals("Error reading XLSX", error.getMessage());
        // Bytes that are not a workbook surface from runImport as an unchecked exception.
        assertThrows(RuntimeException.class, () -> run.importRows("not a workbook".getBytes()));
        // columns never touches the consumer, so these calls come only from the failed import.
        assertEquals(List.of("fetchStart", "fetchEnd", "close"), run.consumer.calls);
    }

    /** The XLSX importer as the host gets it: from the registry, with its declared defaults and the given properties. */
    private static final class Import {
        /**
         * The same mapping goes to the importer's site and to the consumer, so the stream columns
         * set in rows decide the consumer's row width.
         */
        final StreamEntityMapping mapping = new StreamEntityMapping();
        final StreamImporterAbstract importer;
        final RecordingConsumer consumer = new RecordingConsumer(mapping);

        Import(Map<String, Object> properties, int maxRows) {
            DataTransferProcessorDescriptor processor = DataTransferRegistry.getInstance().getNodeById("stream_producer").getProcessor("stream.xlsx");
            Map<String, Object> values = new HashMap<>();
            // Every declared property gets its default first; putAll then lets the test's entries
            // override only what they name.
            for (DBPPropertyDescriptor property : processor.getProperties()) {
                values.put(property.getId(), property.getDefaultValue());
            }
            values.putAll(properties);
            StreamProducerSettings settings = new StreamProducerSettings();
            settings.setMaxRows(maxRows);
            importer = (StreamImporterAbstract) processor.getInstance();
            // init must run before any read so the importer has its settings, mapping and property
            // values.
            importer.init(new StreamDataImporterSite(settings, mapping, values));
        }

        List<StreamDataImporterColumnInfo> columns(byte[] file) throws DBException {
            return importer.readColumnsInfo(mapping, new ByteArrayInputStream(file));
        }

        List<List<Object>> rows(byte[] file) throws DBException {
            mapping.setStreamColumns(columns(file));
            return importRows(file);
        }

        List<List<Object>> importRows(byte[] file) throws DBException {
            importer.runImport(new VoidProgressMonitor(), new StreamTransferDataSource(), new ByteArrayInputStream(file), consumer);
            // The list accumulates across calls on the same Import, so each test reads rows once
            // per instance.
            return consumer.rows;
        }
    }

    private record RecordingConsumer(StreamEntityMapping mapping, List<String> calls, List<List<Object>> rows) implements IDataTransferConsumer {
        RecordingConsumer(StreamEntityMapping mapping) {
            this(mapping, new ArrayList<>(), new ArrayList<>());
        }

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
            calls.add("fetchStart");
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) {
            List<Object> row = new ArrayList<>();
            // The row width comes from the mapping's stream columns, which is why rows calls
            // columns before importing.
            for (int i = 0; i < mapping.getStreamColumns().size(); i++) {
                row.add(resultSet.getAttributeValue(i));
            }
            rows.add(row);
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            calls.add("fetchEnd");
        }

        @Override
        public void close() {
            calls.add("close");
        }
    }

    /** A workbook with one sheet per array: strings, numbers, booleans, dates (date-formatted), "" as a blank cell, "=..." as a formula, null as no cell. */
    private static byte[] workbook(Object[][]... sheets) throws IOException {
        try (var workbook = new XSSFWorkbook(); var out = new ByteArrayOutputStream()) {
            var dateStyle = workbook.createCellStyle();
            // Spreadsheet dates are numbers, so this date format is what marks the cell as a date.
            dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
            for (Object[][] rows : sheets) {
                Sheet sheet = workbook.createSheet();
                for (Object[] values : rows) {
                    // The next index is the count of rows made so far, so an empty array still
                    // yields a row, one with no cells.
                    Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] == null) {
                            continue;
                        }
                        var cell = row.createCell(i);
                        switch (values[i]) {
                            // The empty and "=" guards must precede the plain String case, which
                            // matches every string.
                            case String s when s.isEmpty() -> cell.setBlank();
                            // The leading "=" is stripped because POI takes the formula text
                            // without it.
                            case String s when s.startsWith("=") -> cell.setCellFormula(s.substring(1));
                            case String s -> cell.setCellValue(s);
                            case Boolean b -> cell.setCellValue(b);
                            case Number n -> cell.setCellValue(n.doubleValue());
                            case LocalDate d -> {
                                cell.setCellValue(d);
                                cell.setCellStyle(dateStyle);
                            }
                            // Any other value type is a mistake in the test data and fails at
                            // once.
                            default -> throw new IllegalArgumentException();
                        }
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }
}
