package com.renritor.model.ai.prompt.dt;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.registry.AIAssistantRegistry;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;

/**
 * Asks the AI for the target types of the mapped columns: the request holds the source columns,
 * their types, sample rows and the target; the answer is read into a {@link ResolveTargetTypeResponse}.
 */
public final class AIPromptResolveDataTypes {

    /** Sample rows read per table for the request. */
    static final int SAMPLE_ROWS = 5;

    static final String INSTRUCTIONS = """
        Choose the column data types for moving the tables of the request into the target database.
        The request is JSON: the source database, the target container and its database, and for each
        table its name, its target name, its columns with their source types, and sample rows whose
        values follow the column order.
        Answer with JSON only, in the form
        {"tableList":[{"name":"<table name>","columns":[{"name":"<column name>","targetDataType":"<type>","targetDataTypeFullName":"<type with its length or precision>"}]}]}
        """;

    private AIPromptResolveDataTypes() {
    }

    public static ResolveTargetTypeResponse resolveTargetType(
        DBRProgressMonitor monitor,
        DBPWorkspace workspace,
        ResolveTargetTypeRequest request
    ) throws DBException {
        String answer = AIAssistantRegistry.getInstance().createAssistant(workspace)
            .requestCompletion(monitor, INSTRUCTIONS, buildRequest(request).toString());
        ResolveTargetTypeResponse response;
        try {
            response = new Gson().fromJson(answer, ResolveTargetTypeResponse.class);
        } catch (JsonParseException e) {
            throw new DBException("The AI answer is not the requested JSON: " + answer, e);
        }
        if (response == null || response.tableList() == null) {
            throw new DBException("The AI answer holds no tables: " + answer);
        }
        return response;
    }

    static JsonObject buildRequest(ResolveTargetTypeRequest request) throws DBException {
        DBSObjectContainer target = request.targetContainer();
        JsonObject json = new JsonObject();
        json.addProperty("sourceDatabase", request.sourceDataSource().getContainer().getName());
        json.addProperty("targetContainer", target.getName());
        json.addProperty("targetDatabase", target.getDataSource().getContainer().getName());
        JsonArray tables = new JsonArray();
        for (DTTContainer container : request.containers()) {
            DatabaseMappingContainer mapping = container.container();
            JsonObject table = new JsonObject();
            table.addProperty("name", mapping.getSource().getName());
            table.addProperty("targetName", mapping.getTargetName());
            JsonArray columns = new JsonArray();
            for (DatabaseMappingAttribute attribute : mapping.getAttributeMappings()) {
                DBSAttributeBase source = attribute.getSource();
                if (source != null) {
                    JsonObject column = new JsonObject();
                    column.addProperty("name", source.getName());
                    column.addProperty("type", source.getTypeName());
                    columns.add(column);
                }
            }
            table.add("columns", columns);
            JsonArray rows = new JsonArray();
            for (Object[] row : container.rows().getRows(SAMPLE_ROWS)) {
                JsonArray values = new JsonArray();
                for (Object value : row) {
                    if (value instanceof Number number) {
                        values.add(number);
                    } else if (value instanceof Boolean bool) {
                        values.add(bool);
                    } else {
                        values.add(value == null ? null : value.toString());
                    }
                }
                rows.add(values);
            }
            table.add("sampleRows", rows);
            tables.add(table);
        }
        json.add("tables", tables);
        return json;
    }
}
