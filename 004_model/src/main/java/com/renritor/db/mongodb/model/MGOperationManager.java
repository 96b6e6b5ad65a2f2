/*
 * Lists the operations running on a MongoDB server for the platform's session manager. getSessions
 * reads the in-progress list from the admin database, choosing the currentOp command on servers at
 * 3.2 or newer and the legacy $cmd.sys.inprog query on older ones. Each entry is normalised to a
 * key/value map and wrapped in an MGOperation. Altering sessions is rejected, and no terminate
 * options are offered.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.exec.MGSession;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public class MGOperationManager implements DBAServerSessionManager<MGOperation> {

    public static final String PROP_KILL_QUERY = "killQuery";

    private final MGDataSource dataSource;

    public MGOperationManager(MGDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public Collection<MGOperation> getSessions(DBCSession session, Map<String, Object> options) throws DBException
    {
        // The session must be an MGSession; any other DBCSession fails this cast with
        // ClassCastException.
        MongoDatabase adminDB = dataSource.getAdminDatabase((MGSession) session);
        if (adminDB == null) {
            throw new DBException("Admin database not found");
        }
        List<Object> inprog = null;
        // The server version picks the path: 3.2 or newer uses the currentOp command, older
        // servers use the legacy pseudo-collection.
        if (dataSource.isServerVersionAtLeast(3, 2)) {
            // The command reply is a document whose "inprog" field holds the array of running
            // operations.
            Document opList = adminDB.runCommand(new Document("currentOp", 1));
            inprog = (List<Object>) opList.get("inprog");
        } else {
            // Older servers expose the same list by querying this special namespace; decoding into
            // BasicDBObject makes the result a DBObject.
            MongoCollection<?> inprogCollection = adminDB.getCollection("$cmd.sys.inprog", BasicDBObject.class);
            // The cursor is closed by try-with-resources, and only its first document is read,
            // since that single document carries the whole inprog list.
            try (MongoCursor<?> cur = inprogCollection.find(new BasicDBObject("$all", 1)).iterator()) {
                if (cur.hasNext()) {
                    DBObject next = (DBObject) cur.next();
                    inprog = (List<Object>) next.get("inprog");
                }
            }
        }

        // Reached both when the reply lacks "inprog" and when the legacy cursor returned no
        // document.
        if (inprog == null) {
            throw new DBException("Can't find inprog list");
        }

        List<MGOperation> operations = new ArrayList<>();
        for (Object anInprog : inprog) {
            Map<String, Object> map;
            // Legacy entries are DBObject instances and are copied key by key into a LinkedHashMap
            // so field order survives; command-path entries are already maps and are cast
            // directly.
            if (anInprog instanceof DBObject) {
                map = new LinkedHashMap<>();
                DBObject dbObject = (DBObject) anInprog;
                for (String key : dbObject.keySet()) {
                    map.put(key, dbObject.get(key));
                }
            } else {
                map = (Map<String, Object>) anInprog;
            }
            operations.add(new MGOperation(dataSource, map));
        }
        return operations;
    }

    @Override
    public void alterSession(DBCSession session, String sessionId, Map<String, Object> options)
            throws DBException {
        throw new DBCFeatureNotSupportedException("Operation not supported");
    }

    @Override
    public Map<String, Object> getTerminateOptions() {
        // Empty immutable map, so terminating an operation offers the user no extra choices.
        return Map.of();
    }

}
