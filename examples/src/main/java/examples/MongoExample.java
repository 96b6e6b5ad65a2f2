/*
 * Seeds an in-memory Mongo server through the plain driver, then drives the Mongo data source as
 * the host would. It connects through a DataSourceContainer and lists databases, collections,
 * indexes, statistics, functions and users. Then, in one session, it lists operations, creates and
 * changes a user, reads and counts with a filter, inserts, updates and deletes documents,
 * truncates a collection, enumerates values and renders the filter as query text. The seed data
 * fixes what each step prints.
 */
package examples;

import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.db.mongodb.model.MGCollection;
import com.renritor.db.mongodb.model.MGDataSourceMongoDB;
import com.renritor.db.mongodb.model.MGDatabase;
import com.renritor.db.mongodb.model.MGDocumentDBUser;
import com.renritor.db.mongodb.model.MGFunction;
import com.renritor.db.mongodb.model.MGIndex;
import com.renritor.db.mongodb.model.MGOperation;
import com.renritor.db.mongodb.model.MGUser;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.ServerVersion;
import org.bson.Document;
import org.bson.types.Code;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import stubs.mongo.UserMemoryBackend;
import stubs.registry.DataSourceContainer;

import java.util.List;
import java.util.Map;

/**
 * Start of 004_model: does the host's part for a Mongo connection. Starts an in-process server filled
 * with sample data, creates the data source from its plugin.xml declaration and prints what each job gives.
 */
public class MongoExample {

    /** A document field, as the host's results viewer makes one. */
    private record Field(String getName) implements DBSAttributeBase {
        /**
         * The record component getName doubles as the DBSAttributeBase name accessor, so only the
         * type names need writing out.
         */
        public String getTypeName() {
            return "object";
        }

        public String getFullTypeName() {
            return "object";
        }
    }

    public static void main(String[] args) throws Exception {
        // The port read back from the server is used both by the seeding client and by the data
        // source configuration.
        MongoServer server = UserMemoryBackend.start(ServerVersion.MONGO_4_0);
        int port = server.getLocalAddress().getPort();
        // The seeding client is closed before the data source connects; the data it wrote stays on
        // the server.
        try (MongoClient client = MongoClients.create("mongodb://localhost:" + port)) {
            MongoDatabase shop = client.getDatabase("shop");
            // Four people aged 34, 27, 45 and 19; the age > 20 filter below matches three of them:
            // Cid 45, Ann 34 and Bob 27.
            shop.getCollection("people").insertMany(List.of(
                new Document("name", "Ann").append("age", 34).append("city", "Oslo"),
                new Document("name", "Bob").append("age", 27).append("city", "Rome"),
                new Document("name", "Cid").append("age", 45).append("city", "Oslo"),
                new Document("name", "Dee").append("age", 19).append("city", "Lima")));
            // A unique index on name and a compound index on city ascending and age descending,
            // for the index listing.
            shop.getCollection("people").createIndex(new Document("name", 1), new IndexOptions().unique(true));
            shop.getCollection("people").createIndex(new Document("city", 1).append("age", -1));
            shop.getCollection("orders").insertOne(new Document("item", "pen").append("qty", 3));
            // This system.js document holds a stored JavaScript function, which is what the
            // function listing reads.
            shop.getCollection("system.js").insertOne(new Document("_id", "double").append("value", new Code("function(x) { return 2 * x; }")));
            // Writing to local creates that database, so the listing shows a database besides
            // shop.
            client.getDatabase("local").getCollection("startup_log").insertOne(new Document("host", "localhost"));
            // The user clerk, with the read role on shop, gives the user listing an entry.
            shop.runCommand(new Document("createUser", "clerk").append("pwd", "secret").append("roles", List.of(new Document("role", "read").append("db", "shop"))));
        }

        DBRProgressMonitor monitor = new VoidProgressMonitor();
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(port));
        configuration.setDatabaseName("shop");
        DataSourceContainer container = new DataSourceContainer("mongodb", configuration);
        MGDataSourceMongoDB dataSource = (MGDataSourceMongoDB) container.connect(monitor);
        System.out.println("Connected: " + dataSource.getDatabaseType() + " " + dataSource.getInfo().getDatabaseProductVersion()
            + ", eval supported: " + dataSource.isEvalSupported());

        for (MGDatabase database : dataSource.getDatabases()) {
            System.out.println("Database " + database.getName() + (database.isSystem() ? " (system)" : ""));
        }
        MGDatabase shop = DBUtils.findObject(dataSource.getDatabases(), "shop");
        for (MGCollection collection : shop.getCollections(monitor)) {
            System.out.println("  collection " + collection.getName() + (collection.isSystem() ? " (system)" : ""));
        }
        MGCollection people = shop.getCollection(monitor, "people");
        // Each index prints its columns with their direction; for the compound index that gives
        // city asc, then age desc.
        for (MGIndex index : people.getIndexes(monitor).stream().map(MGIndex.class::cast).toList()) {
            System.out.println("  index " + index.getName() + " " + index.getAttributeReferences(monitor).stream()
                .map(column -> column.getName() + (column.isAscending() ? " asc" : " desc")).toList() + (index.isUnique() ? " unique" : ""));
        }
        shop.readStatistics(monitor);
        MGCollection.Stats stats = people.getStats(monitor);
        System.out.println("Statistics: database size " + shop.getStatObjectSize() + ", people count " + stats.getCount() + " size " + stats.getSize());
        for (MGFunction function : shop.getFunctions(monitor)) {
            System.out.println("Function " + function.getFullyQualifiedName(null) + ": " + function.getObjectDefinitionText(monitor, Map.of()));
        }
        for (MGUser user : shop.getUsers(monitor)) {
            System.out.println("User " + user.getName());
        }

        // All remaining data work runs in one UTIL session from the default context;
        // try-with-resources closes the session before the disconnect.
        try (MGSession session = (MGSession) dataSource.getDefaultContext(monitor, false).openSession(monitor, DBCExecutionPurpose.UTIL, "Example")) {
            DBAServerSessionManager<?> manager = container.createSessionManager();
            for (Object operation : manager.getSessions(session, Map.of())) {
                System.out.println("Operation " + ((MGOperation) operation).getSessionId() + ": " + ((MGOperation) operation).getActiveQuery());
            }

            MGDocumentDBUser auditor = new MGDocumentDBUser(dataSource, "auditor");
            // Roles are given as JSON text. The create command uses read on shop, and the update
            // command below switches to readWrite.
            auditor.setRoles("[{\"role\": \"read\", \"db\": \"shop\"}]");
            auditor.setPassword("secret");
            dataSource.getAdminDatabase(session).runCommand(auditor.getCreateCommand());
            auditor.setRoles("[{\"role\": \"readWrite\", \"db\": \"shop\"}]");
            dataSource.getAdminDatabase(session).runCommand(auditor.getUpdateCommand(true, false));
            // Clears the roles locally before the refresh, so the printed roles can only come from
            // the server, showing whether the update took effect.
            auditor.setRoles("[]");
            System.out.println("DocumentDB user after refresh: " + auditor.refreshObject(monitor).getRoles());
            System.out.println(auditor.getObjectDefinitionText(monitor, Map.of()));
            System.out.println("Available roles: " + auditor.readAvailableRoles(monitor).stream().map(role -> role.getString("role")).toList());

            DBSAttributeBase age = new Field("age");
            DBSAttributeBase name = new Field("name");
            DBSAttributeBase city = new Field("city");
            DBDDataFilter filter = new DBDDataFilter();
            // The constraint both filters on age > 20 and orders by age descending, so one filter
            // serves readData, countData and the dialect rendering below.
            DBDAttributeConstraint ageAbove = new DBDAttributeConstraint(age);
            ageAbove.setOperator(DBCLogicalOperator.GREATER);
            ageAbove.setValue(20);
            ageAbove.setOrderPosition(1);
            ageAbove.setOrderDescending(true);
            filter.addConstraint(ageAbove);
            // Receives each row and prints only its first attribute's name and value.
            DBDDataReceiver printer = (receiverSession, resultSet) -> System.out.println("  " + resultSet.getMetaAttributes().getFirst().getName()
                + " = " + resultSet.getAttributeValue(0));
            DBCStatistics read = people.readData(null, session, printer, filter, 1, 2, 0, 10);
            System.out.println("Read " + read.getRowsFetched() + " rows with " + read.getQueryText());
            // Compares the filtered count with the unfiltered one; with the seed data that is 3 of
            // 4.
            System.out.println("Count age > 20: " + people.countData(null, session, filter, 0) + " of " + people.countData(null, session, null, 0));

            DBSAttributeBase id = people.getAttribute(monitor, "_id");
            // Inserts two rows of name, age and city, taking the total from 4 to 6.
            try (DBSDataManipulator.ExecuteBatch insert = people.insertData(session, new DBSAttributeBase[]{name, age, city}, null, null, Map.of())) {
                insert.add(new Object[]{"Eve", 52, "Rome"});
                insert.add(new Object[]{"Fay", 23, "Lima"});
                System.out.println("Inserted " + insert.execute(session, Map.of()).getRowsUpdated() + ", count now " + people.countData(null, session, null, 0));
            }
            // Eve's generated _id is read with the plain driver, because the update and delete
            // below match on _id.
            Object eveId = people.getMongoCollection(session).find(new Document("name", "Eve")).first().get("_id");
            // Sets age to 53 on the document with that _id; each row gives the updated values
            // first and then the key values.
            try (DBSDataManipulator.ExecuteBatch update = people.updateData(session, new DBSAttributeBase[]{age}, new DBSAttributeBase[]{id}, null, null)) {
                update.add(new Object[]{53, eveId});
                System.out.println("Updated " + update.execute(session, Map.of()).getRowsUpdated() + ": "
                    + people.getMongoCollection(session).find(new Document("_id", eveId)).first().toJson());
            }
            // Removes Eve by _id, which leaves 5 people.
            try (DBSDataManipulator.ExecuteBatch delete = people.deleteData(session, new DBSAttributeBase[]{id}, null)) {
                delete.add(new Object[]{eveId});
                System.out.println("Deleted " + delete.execute(session, Map.of()).getRowsUpdated() + ", count now " + people.countData(null, session, null, 0));
            }
            MGCollection orders = shop.getCollection(monitor, "orders");
            // orders was seeded with one document, so the truncation removes 1 and leaves 0.
            System.out.println("Truncated orders: " + orders.truncateData(session, null).getRowsUpdated() + " removed, count now " + orders.countData(null, session, null, 0));

            System.out.println("Values of city matching '%o%': " + people.getValueEnumeration(session, city, "%O%", true, true, 10));
            System.out.println("Dialect " + dataSource.getSQLDialect().getDialectName() + ": "
                + dataSource.getSQLDialect().addFiltersToQuery(monitor, dataSource, "SELECT * FROM people", filter));
        }
        // Disconnects before the server stops, so the data source's connections close while the
        // server still answers.
        container.disconnect(monitor);
        server.shutdownNow();
    }
}
