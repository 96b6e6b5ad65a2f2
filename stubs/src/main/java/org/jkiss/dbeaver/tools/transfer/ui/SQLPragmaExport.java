/*
 * Stand-in for the host platform's export pragma: writes the rows of a data container to a file in
 * the format the argument "type" names, an exporter of the stream consumer node matched by its AI
 * format id or processor id ("stream.<type>"), in any case. The stand-in writes CSV and JSON, the
 * host's exporters. The file is named after the container, with the format as extension, in the
 * folder of the system property "export.folder" (the temporary folder when unset). The host's other
 * arguments concern its saved tasks, which the stand-in has none of.
 */
package org.jkiss.dbeaver.tools.transfer.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumer;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferRegistry;
import org.jkiss.dbeaver.tools.transfer.stream.StreamTransferConsumer;
import org.jkiss.utils.CommonUtils;

public class SQLPragmaExport {

    /** Exports the container's rows and returns the file written. */
    public Path processPragma(DBRProgressMonitor monitor, DBSDataContainer container, Map<String, Object> args) throws DBException {
        String type = CommonUtils.toString(args.get("type"));
        DataTransferProcessorDescriptor processor = Arrays.stream(DataTransferRegistry.getInstance().getNodeByType(StreamTransferConsumer.class).getProcessors())
            .filter(it -> type.equalsIgnoreCase(it.getAIFormatId()) || ("stream." + type).equalsIgnoreCase(it.getId()))
            .findFirst()
            .orElseThrow(() -> new DBException("Unsupported export format: " + type));
        if (!(container instanceof DBSEntity entity)) {
            throw new DBException("'" + container.getName() + "' has no columns to export");
        }
        List<String> columns = entity.getAttributes(monitor).stream().map(DBPNamedObject::getName).toList();
        List<List<Object>> rows = new ArrayList<>();
        container.readData(monitor, new IDataTransferConsumer() {
            @Override
            public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
            }

            @Override
            public void fetchRow(DBCSession session, DBCResultSet resultSet) {
                List<Object> row = new ArrayList<>();
                for (int i = 0; i < columns.size(); i++) {
                    row.add(resultSet.getAttributeValue(i));
                }
                rows.add(row);
            }

            @Override
            public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            }

            @Override
            public void close() {
            }
        }, 0);

        String format = processor.getAIFormatId();
        String text = switch (format) {
            case "csv" -> Stream.concat(Stream.of(new ArrayList<Object>(columns)), rows.stream())
                .map(row -> row.stream().map(SQLPragmaExport::csvValue).collect(Collectors.joining(",")))
                .collect(Collectors.joining("\n", "", "\n"));
            case "json" -> {
                JsonArray array = new JsonArray();
                for (List<Object> row : rows) {
                    JsonObject object = new JsonObject();
                    for (int i = 0; i < columns.size(); i++) {
                        object.add(columns.get(i), jsonValue(row.get(i)));
                    }
                    array.add(object);
                }
                yield new GsonBuilder().setPrettyPrinting().create().toJson(array) + "\n";
            }
            default -> throw new DBException("The stand-in exports CSV and JSON only, not " + processor.getName());
        };
        String name = container.getName().strip().replaceAll("[^\\w.-]+", "_");
        Path file = Path.of(System.getProperty("export.folder", System.getProperty("java.io.tmpdir")),
            name.substring(0, Math.min(name.length(), 100)) + "." + format);
        try {
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new DBException("Cannot write " + file + ": " + e.getMessage(), e);
        }
        return file;
    }

    private static JsonElement jsonValue(Object value) {
        return switch (value) {
            case null -> JsonNull.INSTANCE;
            case Number number -> new JsonPrimitive(number);
            case Boolean bool -> new JsonPrimitive(bool);
            default -> new JsonPrimitive(value.toString());
        };
    }

    private static String csvValue(Object value) {
        String text = CommonUtils.toString(value);
        return text.matches("(?s).*[,\"\\r\\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text;
    }
}
