/*
 * Runs the XLSX stream importer outside the host: the processor is looked up in the transfer
 * registry and its properties start from their declared defaults. Positional arguments then
 * override some of those properties and the row limit. The importer is initialised with a site
 * holding the settings, the mapping and the properties. It reads column info from one stream of
 * the file, and the mapping receives those columns before a second, fresh stream is imported into
 * a consumer that prints each row.
 */
package examples;

import org.jkiss.dbeaver.DBException;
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

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start of 001_office: does the host's part of an XLSX import. Usage: FILE [header] [manySheets]
 * [skipEmptyRows] [maxRows]. Prints the columns the importer reads, then every row that reaches the
 * consumer.
 */
public class XlsxImportExample {

    /**
     * args[0] is the file, args[1..3] set header, manySheets and skipEmptyRows, and args[4] the
     * row limit.
     */
    public static void main(String[] args) throws Exception {
        DataTransferProcessorDescriptor processor = DataTransferRegistry.getInstance()
            .getNodeById("stream_producer").getProcessor("stream.xlsx");
        Map<String, Object> properties = new HashMap<>();
        for (DBPPropertyDescriptor property : processor.getProperties()) {
            properties.put(property.getId(), property.getDefaultValue());
        }
        String[] names = {"header", "manySheets", "skipEmptyRows"};
        // Overrides only as many names as there are arguments: with three args, header and
        // manySheets are set and skipEmptyRows keeps its default. Values are stored as strings.
        for (int i = 0; i < names.length && i + 1 < args.length; i++) {
            properties.put(names[i], args[i + 1]);
        }
        StreamProducerSettings settings = new StreamProducerSettings();
        // Without a fifth argument the limit is 0; a non-numeric one throws NumberFormatException.
        settings.setMaxRows(args.length > 4 ? Integer.parseInt(args[4]) : 0);
        System.out.println(processor.getName() + " importer, properties " + properties + ", maxRows " + settings.getMaxRows());

        StreamImporterAbstract importer = (StreamImporterAbstract) processor.getInstance();
        StreamEntityMapping mapping = new StreamEntityMapping();
        // init must come before readColumnsInfo so the importer sees the properties and the
        // mapping.
        importer.init(new StreamDataImporterSite(settings, mapping, properties));

        List<StreamDataImporterColumnInfo> columns;
        // The column read consumes its stream, so the import below opens the file again; each try
        // closes its own stream.
        try (InputStream in = new FileInputStream(args[0])) {
            columns = importer.readColumnsInfo(mapping, in);
        }
        System.out.println("Columns:");
        for (StreamDataImporterColumnInfo column : columns) {
            System.out.println("  " + column.getOrdinalPosition() + " " + column.getName() + " " + column.getTypeName() + " (" + column.getDataKind() + ")");
        }
        // The mapping gets the columns before the import, which reads rows against it.
        mapping.setStreamColumns(columns);

        System.out.println("Rows:");
        try (InputStream in = new FileInputStream(args[0])) {
            // PrintingConsumer reads as many values per row as columns were found here.
            importer.runImport(new VoidProgressMonitor(), new StreamTransferDataSource(), in, new PrintingConsumer(columns.size()));
        }
    }

    /** Prints each row it is given, one value per column of the mapping. */
    private record PrintingConsumer(int columnCount) implements IDataTransferConsumer {

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) {
            // Reads values 0 to columnCount-1 by position, so a file whose rows change width is
            // still printed at the width of the first column read.
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < columnCount; i++) {
                row.add(resultSet.getAttributeValue(i));
            }
            System.out.println("  " + row);
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) throws DBException {
            System.out.println("(end of rows)");
        }

        /**
         * Nothing is held open, so there is nothing to release.
         */
        @Override
        public void close() {
        }
    }
}
