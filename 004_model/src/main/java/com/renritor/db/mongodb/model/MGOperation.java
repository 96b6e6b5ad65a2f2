/*
 * Presents one entry of the server's current-operations report, held as a raw map, as a session
 * row for the platform's session manager view. Each getter reads one key on demand and converts it
 * to text, and nested documents are rendered as JSON through the data source. The @Property
 * annotations group values into a General and a Client category in the given order. getActiveQuery
 * and getSessionId supply the query text and identifier that the session manager uses for each
 * row.
 */
package com.renritor.db.mongodb.model;

import com.renritor.model.document.data.DBDocumentUtils;

import java.util.Map;

import org.jkiss.dbeaver.model.admin.sessions.AbstractServerSession;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.utils.CommonUtils;

public class MGOperation extends AbstractServerSession
{
    public static final String CAT_GENERAL = "General";

    public static final String CAT_CLIENT = "Client";
    private final MGDataSource dataSource;
    /**
     * Kept as passed in and read on every getter call; nothing is cached or copied.
     */
    private final Map<String, Object> operation;

    public MGOperation(MGDataSource dataSource, Map<String, Object> operation) {
        this.dataSource = dataSource;
        this.operation = operation;
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 1)
    public Object getId() {
        // Returns the raw opid object, whatever type the server sent, unlike getSessionId, which
        // makes it a string.
        return operation.get("opid");
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 2)
    public String getOperation() {
        return CommonUtils.toString(operation.get("op"));
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 3)
    public String getCommand() {
        Object command = operation.get("command");
        // Some reports carry the statement under "query" instead of "command", so that key is the
        // fallback.
        if (command == null) {
            command = operation.get("query");
        }
        // Nested documents arrive as Map instances and are rendered as JSON text; scalar values
        // are only stringified.
        if (command instanceof Map) {
            return DBDocumentUtils.convertValueToJson(dataSource, command);
        }
        return CommonUtils.toString(command);
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 4)
    public String getHost() {
        return CommonUtils.toString(operation.get("host"));
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 5)
    public String getNs() {
        return CommonUtils.toString(operation.get("ns"));
    }

    @Property(category = CAT_GENERAL, viewable = true, length = PropertyLength.MULTILINE, order = 6)
    public String getDescription() {
        return CommonUtils.toString(operation.get("desc"));
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 7)
    public boolean isActive() {
        return CommonUtils.toBoolean(operation.get("active"));
    }

    @Property(category = CAT_GENERAL, viewable = true, order = 8)
    public String getCurrentOpTime() {
        return CommonUtils.toString(operation.get("currentOpTime"));
    }

    // Client section

    @Property(category = CAT_CLIENT, viewable = true, order = 30)
    public String getClient() {
        return CommonUtils.toString(operation.get("client"));
    }

    /**
     * Not viewable, so it stays out of the default list columns and appears only among the detail
     * properties.
     */
    @Property(category = CAT_CLIENT, viewable = false, order = 31)
    public String getAppName() {
        return CommonUtils.toString(operation.get("appName"));
    }

    @Property(category = CAT_CLIENT, viewable = false, order = 32)
    public String getClientMetadata() {
        Object metadata = operation.get("clientMetadata");
        if (metadata instanceof Map) {
            return DBDocumentUtils.convertValueToJson(dataSource, metadata);
        }
        return CommonUtils.toString(metadata);
    }

    @Property(category = CAT_CLIENT, viewable = false, order = 33)
    public Number getConnectionId() {
        // Direct cast: null when the key is absent, and ClassCastException if the server sent a
        // non-number.
        return (Number) operation.get("connectionId");
    }

    @Override
    public String getActiveQuery() {
        String command = getCommand();
        // With no command or query text the operation type stands in, so an "insert" entry without
        // either key yields "insert".
        if (CommonUtils.isEmpty(command)) {
            command = getOperation();
        }
        return command;
    }

    @Override
    public String getSessionId() {
        // String.valueOf turns a missing opid into the text "null" rather than a null reference.
        return String.valueOf(operation.get("opid"));
    }

    @Override
    public String toString() {
        // For ns "test.items", op "update" and client "h1:27017" this gives "test.items update
        // @h1:27017".
        return getNs() + " " + getOperation() + " @" + getClient();
    }
}
