/*
 * Stand-in for the language model behind the host platform's AI engine. It answers target type
 * requests: for every requested column a target type derived from its source type, character
 * types sized by the longest sample value. It reads each answer off the request; it has no fixed
 * replies, and a request of any other kind is refused.
 */
package stubs.ai;

import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import org.jkiss.dbeaver.DBException;

public final class LanguageModel {

    private LanguageModel() {
    }

    /**
     * The instructions argument is never read here, unlike a real language model, which takes its
     * instructions into account together with the request.
     */
    public static String complete(String instructions, String request) throws DBException {
        JsonArray tableList = new JsonArray();
        try {
            for (JsonElement tableElement : JsonParser.parseString(request).getAsJsonObject().getAsJsonArray("tables")) {
                JsonObject table = tableElement.getAsJsonObject();
                JsonArray columns = table.getAsJsonArray("columns");
                JsonArray answerColumns = new JsonArray();
                for (int i = 0; i < columns.size(); i++) {
                    JsonObject column = columns.get(i).getAsJsonObject();
                    String type = targetType(column.get("type").getAsString());
                    int length = 1;
                    for (JsonElement row : table.getAsJsonArray("sampleRows")) {
                        JsonArray values = row.getAsJsonArray();
                        if (i < values.size() && !values.get(i).isJsonNull()) {
                            length = Math.max(length, values.get(i).getAsString().length());
                        }
                    }
                    JsonObject answerColumn = new JsonObject();
                    answerColumn.addProperty("name", column.get("name").getAsString());
                    answerColumn.addProperty("targetDataType", type);
                    answerColumn.addProperty("targetDataTypeFullName", type.endsWith("CHAR") ? type + "(" + length + ")" : type);
                    answerColumns.add(answerColumn);
                }
                JsonObject answerTable = new JsonObject();
                answerTable.addProperty("name", table.get("name").getAsString());
                answerTable.add("columns", answerColumns);
                tableList.add(answerTable);
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            throw new DBException("The model answers target type requests only", e);
        }
        JsonObject answer = new JsonObject();
        answer.add("tableList", tableList);
        return answer.toString();
    }

    private static String targetType(String sourceType) {
        String type = sourceType.toUpperCase(Locale.ROOT);
        return switch (type) {
            case "CHARACTER VARYING", "CHARACTER LARGE OBJECT", "TEXT" -> "VARCHAR";
            case "CHARACTER" -> "CHAR";
            case "DOUBLE PRECISION" -> "DOUBLE";
            case "NUMERIC" -> "DECIMAL";
            case "INT" -> "INTEGER";
            default -> type;
        };
    }
}
