/*
 * Exercises the Mongo model against an in-memory Mongo server. Each test starts a server, seeds it
 * with a fixed data set, connects through a data source container, and checks what the model reads
 * or writes. Most expected counts come from that seed data. stop releases every container and
 * server a test created. Small helpers build filters, sessions and name lists so each test only
 * states its expectations.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.MGConstants;
import com.renritor.db.mongodb.data.MGDocument;
import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.model.document.data.DBDocumentUtils;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.ServerVersion;
import io.netty.channel.Channel;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.data.DBDLabelValuePairExt;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubs.mongo.UserMemoryBackend;
import stubs.registry.DataSourceContainer;
import stubs.registry.PluginXml;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class MongoModelTest {

    /**
     * A single monitor is shared by every call that needs one.
     */
    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();
    /**
     * These are attribute handles for fields of the seeded people documents, named as the
     * documents spell them.
     */
    private static final DBSAttributeBase AGE = new Field("age");
    private static final DBSAttributeBase NAME = new Field("name");
    private static final DBSAttributeBase CITY = new Field("city");

    /** A document field, as the host's results viewer makes one. */
    private record Field(String getName) implements DBSAttributeBase {
        public String getTypeName() {
            return "object";
        }

        public String getFullTypeName() {
            return "object";
        }
    }

    /**
     * Everything a test starts is recorded here so that stop can release it, even when the test
     * fails.
     */
    private final List<MongoServer> servers = new ArrayList<>();
    private final List<DataSourceContainer> containers = new ArrayList<>();

    @AfterEach
    void stop() {
        // Containers disconnect before the servers go down, so clients close while their server
        // still answers.
        containers.forEach(container -> container.disconnect(MONITOR));
        servers.forEach(MongoServer::shutdownNow);
    }

    /**
     * Starts a server on the given backend and version and seeds it; the server is recorded before
     * seeding so that stop still shuts it down if seeding throws.
     */
    private MongoServer start(UserMemoryBackend backend, MongoVersion version) {
        MongoServer server = new MongoServer(backend.version(version));
        // Port 0 lets the system pick a free port, which getLocalAddress reads back.
        server.bind("localhost", 0);
        servers.add(server);
        // A plain driver client seeds the data and is closed before the model connects.
        try (MongoClient client = MongoClients.create("mongodb://localhost:" + server.getLocalAddress().getPort())) {
            MongoDatabase shop = client.getDatabase("shop");
            // The four people are aged 34, 27, 45 and 19. Ann and Cid have city "Oslo", Bob has
            // lowercase "rome", and Dee has no city field, which the null and LIKE counts depend
            // on.
            shop.getCollection("people").insertMany(List.of(
                new Document("name", "Ann").append("age", 34).append("city", "Oslo"),
                new Document("name", "Bob").append("age", 27).append("city", "rome"),
                new Document("name", "Cid").append("age", 45).append("city", "Oslo"),
                new Document("name", "Dee").append("age", 19)));
            // Together with the default _id index, these give the three indexes that
            // browsesCollectionsIndexesFunctionsAndUsers lists.
            shop.getCollection("people").createIndex(new Document("name", 1), new IndexOptions().unique(true));
            shop.getCollection("people").createIndex(new Document("city", 1).append("age", -1));
            shop.getCollection("orders").insertOne(new Document("item", "pen"));
            // A function stored in system.js, which the model reads back as shop.twice.
            shop.getCollection("system.js").insertOne(new Document("_id", "twice").append("value", new Code("x => 2 * x")));
            // Creates clerk, the only user that shop lists.
            shop.runCommand(new Document("createUser", "clerk").append("pwd", "pw").append("roles", List.of()));
            // One document makes the local database exist, so the server lists it next to shop.
            client.getDatabase("local").getCollection("startup_log").insertOne(new Document());
        }
        return server;
    }

    /**
     * The properties become connection-string options, and ssl decides whether the SSL handler is
     * enabled.
     */
    private DataSourceContainer container(MongoServer server, Map<String, String> properties, boolean ssl) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(server.getLocalAddress().getPort()));
        configuration.setDatabaseName("shop");
        properties.forEach(configuration::setProperty);
        configuration.updateHandler(new DBWHandlerConfiguration(MGConstants.HANDLER_SSL, ssl));
        DataSourceContainer container = new DataSourceContainer("mongodb", configuration);
        containers.add(container);
        return container;
    }

    private MGDataSourceMongoDB connect(MongoServer server) throws DBException {
        return (MGDataSourceMongoDB) container(server, Map.of(), false).connect(MONITOR);
    }

    private MGDataSourceMongoDB connect() throws DBException {
        return connect(start(new UserMemoryBackend(), ServerVersion.MONGO_4_0));
    }

    private static MGSession session(MGDataSource dataSource) {
        // Opens a session on the default context; callers close it with try-with-resources.
        return (MGSession) dataSource.getDefaultContext(MONITOR, false).openSession(MONITOR, DBCExecutionPurpose.UTIL, "test");
    }

    private static MGCollection collection(MGDataSource dataSource, String name) throws DBException {
        // Finds the collection under the shop database; if shop is missing, orElseThrow fails with
        // NoSuchElementException.
        return dataSource.getDatabases().stream().filter(db -> db.getName().equals("shop")).findFirst().orElseThrow().getCollection(MONITOR, name);
    }

    /**
     * Builds a filter with one condition on one attribute; tests that need more add further
     * constraints to it.
     */
    private static DBDDataFilter filter(DBSAttributeBase attribute, DBCLogicalOperator operator, Object value) {
        DBDDataFilter filter = new DBDDataFilter();
        DBDAttributeConstraint constraint = new DBDAttributeConstraint(attribute);
        constraint.setOperator(operator);
        constraint.setValue(value);
        filter.addConstraint(constraint);
        return filter;
    }

    private static List<String> names(MGCollection people, MGSession session, DBDDataFilter filter, long firstRow, long maxRows) throws DBException {
        List<String> names = new ArrayList<>();
        // Reads within the given window and collects each row's name from the whole-document value
        // in column 0.
        people.readData(null, session, (s, rs) -> names.add(((MGDocument) rs.getAttributeValue(0)).getRawValue().getString("name")), filter, firstRow, maxRows, 0, 2);
        return names;
    }

    /**
     * The seeded server reports 4.0.0 and lists local and shop, with only local marked as system.
     */
    @Test
    void connectsAsDeclaredAndListsDatabases() throws Exception {
        MongoServer server = start(new UserMemoryBackend(), ServerVersion.MONGO_4_0);
        MGDataSourceMongoDB dataSource = connect(server);
        assertEquals("MongoDB", dataSource.getDatabaseType());
        assertEquals("4.0.0", dataSource.getInfo().getDatabaseProductVersion());
        assertEquals(List.of("local", "shop"), dataSource.getDatabases().stream().map(MGDatabase::getName).sorted().toList());
        assertEquals(List.of(true, false), dataSource.getDatabases().stream().sorted((a, b) -> a.getName().compareTo(b.getName())).map(MGDatabase::isSystem).toList());
        assertTrue(dataSource.isEvalSupported());
        // The property forceClientSideJS=true turns eval off for that connection only.
        assertFalse(((MGDataSourceMongoDB) container(server, Map.of("forceClientSideJS", "true"), false).connect(MONITOR)).isEvalSupported());
        // The plugin descriptor must name MGSSLHandlerImpl as the class of the SSL network
        // handler.
        assertEquals(MGSSLHandlerImpl.class.getName(), PluginXml.children(PluginXml.extensions("datasource").getFirst(), "network-handler").stream()
            .filter(handler -> handler.getAttribute("id").equals(MGConstants.HANDLER_SSL)).findFirst().orElseThrow().getAttribute("class"));
        // The server speaks no TLS, so a client with TLS on never gets through
        assertThrows(DBException.class, () -> container(server, Map.of("serverSelectionTimeoutMS", "500"), true).connect(MONITOR));
    }

    /**
     * Covers collection listing, edits to the collection cache, index keys, stored functions and
     * users of shop.
     */
    @Test
    void browsesCollectionsIndexesFunctionsAndUsers() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGDatabase shop = collection(dataSource, "people").getDatabase();
        assertEquals(List.of("orders", "people"), shop.getCollections(MONITOR).stream().map(MGCollection::getName).toList());
        // Cache edits show at once: archive is appended at the end, and orders disappears without
        // any call to the server.
        shop.addCollectionToCache("archive");
        shop.removeCollectionFromCache("orders");
        assertEquals(List.of("people", "archive"), shop.getCollections(MONITOR).stream().map(MGCollection::getName).toList());
        // After refreshObject, adding archive again does not affect the next listing, which shows
        // the server's two collections again.
        shop.refreshObject(MONITOR);
        shop.addCollectionToCache("archive");
        assertEquals(List.of("orders", "people"), shop.getCollections(MONITOR).stream().map(MGCollection::getName).toList());

        List<String> indexes = new ArrayList<>();
        for (DBSTableIndex index : collection(dataSource, "people").getIndexes(MONITOR)) {
            // Each index reads as name, key list and unique flag, with '+' for ascending and '-'
            // for descending; the list's ", " separator plus each key's leading space makes the
            // double space in " city+,  age-".
            indexes.add(index.getName() + ((MGIndex) index).getAttributeReferences(MONITOR).stream().map(c -> " " + c.getName() + (c.isAscending() ? "+" : "-")).toList() + index.isUnique());
        }
        assertEquals(List.of("_id_[ _id+]true", "name_1[ name+]true", "city_1_age_-1[ city+,  age-]false"), indexes);
        MGFunction function = shop.getFunctions(MONITOR).iterator().next();
        // The full name joins the database and the function with a dot.
        assertEquals("shop.twice", function.getFullyQualifiedName(null));
        assertTrue(function.getObjectDefinitionText(MONITOR, Map.of()).contains("x => 2 * x"));
        assertEquals(List.of("clerk"), shop.getUsers(MONITOR).stream().map(MGUser::getName).toList());
    }

    @Test
    void readsStatistics() throws Exception {
        MGCollection people = collection(connect(), "people");
        people.getDatabase().readStatistics(MONITOR);
        assertTrue(people.getDatabase().getStatObjectSize() > 0);
        assertEquals(4L, people.getStats(MONITOR).getCount());
        assertTrue(people.getStats(MONITOR).getSize() > 0);
    }

    /**
     * Checks the operation manager's listing and the shell-style JSON that convertValueToJson
     * writes.
     */
    @Test
    void listsOperationsAsJson() throws Exception {
        DataSourceContainer container = container(start(new UserMemoryBackend(), ServerVersion.MONGO_4_0), Map.of(), false);
        MGDataSource dataSource = (MGDataSource) container.connect(MONITOR);
        MGOperationManager manager = (MGOperationManager) container.createSessionManager();
        try (MGSession session = session(dataSource)) {
            MGOperation operation = manager.getSessions(session, Map.of()).iterator().next();
            // The first operation listed is the currentOp command on admin, shown as JSON.
            assertEquals("{\"currentOp\":1,\"$db\":\"admin\"}", operation.getActiveQuery());
            // Operations can be listed but not altered.
            assertThrows(DBCFeatureNotSupportedException.class, () -> manager.alterSession(session, operation.getSessionId(), Map.of()));
        }
        // One value for each BSON type that has its own adapter, in a one-entry map so the key
        // order is fixed.
        Map<String, Object> command = Map.of("values", List.of(new ObjectId("0123456789abcdef01234567"),
            new Binary((byte) 4, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}), new Binary((byte) 0x80, new byte[]{1}),
            new Decimal128(new java.math.BigDecimal("1.50")), new Date(0), new BsonTimestamp(60, 1)));
        // The decimal keeps its scale as 1.50, Date(0) is the epoch, and BsonTimestamp(60, 1) is
        // written as 60 seconds later, 1970-01-01T00:01:00Z, without its increment.
        assertEquals("{\"values\":[ObjectId(\"0123456789abcdef01234567\"),UUID(\"" + new UUID(0x0001020304050607L, 0x08090a0b0c0d0e0fL)
            + "\"),{ \"$binary\": { \"subType\": \"80\", \"base64\": \"AQ==\" } },1.50,1970-01-01T00:00:00Z,1970-01-01T00:01:00Z]}",
            DBDocumentUtils.convertValueToJson(dataSource, command));
    }

    /**
     * A server reporting 3.0.0 fails the 3.2 check, yet its collections still list and the
     * operation list comes back empty rather than failing.
     */
    @Test
    void olderServersTakeTheOlderPaths() throws Exception {
        MGDataSourceMongoDB dataSource = connect(start(new UserMemoryBackend(), new MongoVersion() {
            public List<Integer> getVersionArray() {
                return List.of(3, 0, 0);
            }

            public int getWireVersion() {
                return 6;
            }
        }));
        assertFalse(dataSource.isServerVersionAtLeast(3, 2));
        assertEquals(List.of("orders", "people"), collection(dataSource, "people").getDatabase().getCollections(MONITOR).stream().map(MGCollection::getName).toList());
        try (MGSession session = session(dataSource)) {
            assertEquals(0, new MGOperationManager(dataSource).getSessions(session, Map.of()).size());
        }
    }

    /**
     * A currentOp reply that is ok but has no inprog list must fail with exactly this message.
     */
    @Test
    void operationsNeedAnInprogList() throws Exception {
        MGDataSourceMongoDB dataSource = connect(start(new UserMemoryBackend() {
            @Override
            public synchronized de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String databaseName, String command,
                                                                 de.bwaldvogel.mongo.bson.Document query) {
                // Only currentOp gets a changed reply; every other command goes to the normal
                // backend.
                return command.equals("currentOp") ? new de.bwaldvogel.mongo.bson.Document("ok", 1.0) : super.handleCommand(channel, databaseName, command, query);
            }
        }, ServerVersion.MONGO_4_0));
        try (MGSession session = session(dataSource)) {
            assertEquals("Can't find inprog list", assertThrows(DBException.class, () -> new MGOperationManager(dataSource).getSessions(session, Map.of())).getMessage());
        }
    }

    /**
     * A failing buildInfo still lets the connection succeed, with empty product details and a
     * failed version check.
     */
    @Test
    void failingBuildInfoLeavesAnEmptyMap() throws Exception {
        MGDataSourceMongoDB dataSource = connect(start(new UserMemoryBackend() {
            @Override
            public synchronized de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String databaseName, String command,
                                                                 de.bwaldvogel.mongo.bson.Document query) {
                // The name is matched without regard to case, so the command fails however it is
                // spelled.
                if (command.equalsIgnoreCase("buildInfo")) {
                    throw new IllegalStateException("no build info");
                }
                return super.handleCommand(channel, databaseName, command, query);
            }
        }, ServerVersion.MONGO_4_0));
        assertEquals(Map.of(), dataSource.getInfo().getDatabaseProductDetails());
        assertFalse(dataSource.isServerVersionAtLeast(3, 2));
    }

    /**
     * Creates and updates an MGDocumentDBUser through admin commands, then reads it back from the
     * server.
     */
    @Test
    void managesDocumentDbUsers() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGDocumentDBUser user = new MGDocumentDBUser(dataSource, "auditor");
        user.setRoles("[{\"role\": \"read\", \"db\": \"shop\"}]");
        user.setPassword("secret");
        try (MGSession session = session(dataSource)) {
            dataSource.getAdminDatabase(session).runCommand(user.getCreateCommand());
            user.setRoles("[{\"role\": \"readWrite\", \"db\": \"shop\"}]");
            dataSource.getAdminDatabase(session).runCommand(user.getUpdateCommand(true, false));
        }
        // The roles change only locally, and the refresh below must restore the server's
        // readWrite.
        user.setRoles("[]");
        // Refreshing a known user returns the same object, while refreshing an unknown one returns
        // null, as the last line checks.
        assertSame(user, user.refreshObject(MONITOR));
        assertEquals(List.of(new Document("role", "readWrite").append("db", "shop")), user.getRoleAssignments());
        // The definition text shows the create command with the password replaced by "<password>".
        assertTrue(user.getObjectDefinitionText(MONITOR, Map.of()).contains("\"createUser\": \"auditor\",\n  \"pwd\": \"<password>\""));
        assertTrue(user.readAvailableRoles(MONITOR).stream().anyMatch(role -> role.getString("role").equals("readWrite")));
        assertNull(new MGDocumentDBUser(dataSource, "nobody").refreshObject(MONITOR));
    }

    /**
     * Roles must be one JSON array of objects with exactly role and db, and role must not be
     * blank; an object, a bare string, an extra key, a blank role, two arrays and a cut-off array
     * are each rejected.
     */
    @Test
    void rejectsInvalidUserDefinitions() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        for (String roles : List.of("{\"role\": \"read\", \"db\": \"shop\"}", "[\"read\"]", "[{\"role\": \"read\", \"db\": \"shop\", \"x\": 1}]",
            "[{\"role\": \" \", \"db\": \"shop\"}]", "[] []", "[")) {
            MGDocumentDBUser user = new MGDocumentDBUser(dataSource, "auditor");
            user.setRoles(roles);
            assertThrows(DBException.class, () -> user.getUpdateCommand(true, false), roles);
        }
        // A blank name or an empty password makes getCreateCommand fail with these exact messages.
        MGDocumentDBUser unnamed = new MGDocumentDBUser(dataSource, " ");
        unnamed.setPassword("secret");
        assertEquals("The user name must not be empty", assertThrows(DBException.class, unnamed::getCreateCommand).getMessage());
        MGDocumentDBUser noPassword = new MGDocumentDBUser(dataSource, "auditor");
        noPassword.setPassword("");
        assertEquals("The new password must not be empty", assertThrows(DBException.class, noPassword::getCreateCommand).getMessage());
    }

    /**
     * The filter age > 20 sorted by age gives Bob 27, Ann 34 and Cid 45, leaving out Dee at 19.
     */
    @Test
    void readsFilteredSortedPagedDocuments() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGCollection people = collection(dataSource, "people");
        DBDDataFilter filter = filter(AGE, DBCLogicalOperator.GREATER, 20);
        // Giving the condition an order position also makes age an ascending sort key.
        filter.getConditions().getFirst().setOrderPosition(1);
        try (MGSession session = session(dataSource)) {
            List<Object> attributes = new ArrayList<>();
            DBCStatistics statistics = people.readData(null, session, (s, rs) -> attributes.add(rs.getMetaAttributes().getFirst().getName()), filter, 0, 0, 0, 2);
            // Each row is one document exposed as the single ##document attribute, three rows in
            // all.
            assertEquals(List.of("##document", "##document", "##document"), attributes);
            assertEquals(3, statistics.getRowsFetched());
            // maxRows 0 returns all three; skip 1 with limit 2 gives Ann and Cid, skip 2 stops at
            // the last match, and skip 3 is past the end.
            assertEquals(List.of("Bob", "Ann", "Cid"), names(people, session, filter, 0, 0));
            assertEquals(List.of("Ann", "Cid"), names(people, session, filter, 1, 2));
            assertEquals(List.of("Cid"), names(people, session, filter, 2, 5));
            assertEquals(List.of(), names(people, session, filter, 3, 5));
            // The query text of the statistics is the shell form of the same find, with skip and
            // limit.
            assertEquals("db.people.find({\"age\": {\"$gt\": 20}}).sort({\"age\": 1}).skip(1).limit(2)",
                people.readData(null, session, (s, rs) -> { }, filter, 1, 2, 0, 2).getQueryText());
        }
    }

    /**
     * With ages 34, 27, 45 and 19 compared against 27: one is equal, three are not, one is less
     * (19), two are at most 27, two are greater (34 and 45), and three are at least 27.
     */
    @Test
    void countsWithEachFilterOperator() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGCollection people = collection(dataSource, "people");
        try (MGSession session = session(dataSource)) {
            assertEquals(4, people.countData(null, session, null, 0));
            assertEquals(1, people.countData(null, session, filter(AGE, DBCLogicalOperator.EQUALS, 27), 0));
            assertEquals(3, people.countData(null, session, filter(AGE, DBCLogicalOperator.NOT_EQUALS, 27), 0));
            assertEquals(1, people.countData(null, session, filter(AGE, DBCLogicalOperator.LESS, 27), 0));
            assertEquals(2, people.countData(null, session, filter(AGE, DBCLogicalOperator.LESS_EQUALS, 27), 0));
            assertEquals(2, people.countData(null, session, filter(AGE, DBCLogicalOperator.GREATER, 27), 0));
            assertEquals(3, people.countData(null, session, filter(AGE, DBCLogicalOperator.GREATER_EQUALS, 27), 0));
            // The pattern "O%o" matches only the two "Oslo" values.
            assertEquals(2, people.countData(null, session, filter(CITY, DBCLogicalOperator.LIKE, "O%o"), 0));
            // Dee has no city field, which counts as null; the other three have one.
            assertEquals(1, people.countData(null, session, filter(CITY, DBCLogicalOperator.IS_NULL, null), 0));
            assertEquals(3, people.countData(null, session, filter(CITY, DBCLogicalOperator.IS_NOT_NULL, null), 0));
            DBDDataFilter both = filter(CITY, DBCLogicalOperator.EQUALS, "Oslo");
            // City Oslo and age under 40, joined by $and, leave only Ann.
            both.addConstraint(filter(AGE, DBCLogicalOperator.LESS, 40).getConditions().getFirst());
            assertEquals(1, people.countData(null, session, both, 0));
        }
    }

    /**
     * Runs an insert batch, a field update, a whole-document replacement and a delete on people,
     * checking the counts after each step.
     */
    @Test
    void insertsUpdatesDeletesAndTruncates() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGCollection people = collection(dataSource, "people");
        DBSAttributeBase id = people.getAttribute(MONITOR, "_id");
        try (MGSession session = session(dataSource)) {
            try (DBSDataManipulator.ExecuteBatch insert = people.insertData(session, new DBSAttributeBase[]{NAME, AGE}, null, null, Map.of())) {
                insert.add(new Object[]{"Eve", 52});
                insert.add(new Object[]{"Fay", 23});
                // Two inserted rows bring the total to six documents.
                assertEquals(2, insert.execute(session, Map.of()).getRowsUpdated());
            }
            assertEquals(6, people.countData(null, session, null, 0));
            Document eve = people.getMongoCollection(session).find(new Document("name", "Eve")).first();
            ObjectId missing = new ObjectId();
            try (DBSDataManipulator.ExecuteBatch update = people.updateData(session, new DBSAttributeBase[]{AGE}, new DBSAttributeBase[]{id}, null, null)) {
                update.add(new Object[]{53, eve.get("_id")});
                // The second id matches nothing, so only Eve's update is counted.
                update.add(new Object[]{60, missing});
                assertEquals(1, update.execute(session, Map.of()).getRowsUpdated());
            }
            // With the document attribute as both update and key, the first value replaces the
            // document and the second, Eve's old document, selects it by its _id.
            try (DBSDataManipulator.ExecuteBatch replace = people.updateData(session, new DBSAttributeBase[]{people.getDocumentAttribute()},
                new DBSAttributeBase[]{people.getDocumentAttribute()}, null, null)) {
                replace.add(new Object[]{new MGDocument(new Document("_id", eve.get("_id")).append("name", "Eva")), new MGDocument(eve)});
                assertEquals(1, replace.execute(session, Map.of()).getRowsUpdated());
            }
            // The replacement holds only _id and name, so the stored document has lost age.
            assertEquals(new Document("_id", eve.get("_id")).append("name", "Eva"), people.getMongoCollection(session).find(new Document("_id", eve.get("_id"))).first());
            try (DBSDataManipulator.ExecuteBatch delete = people.deleteData(session, new DBSAttributeBase[]{id}, null)) {
                delete.add(new Object[]{eve.get("_id")});
                delete.add(new Object[]{missing});
                // Eve's delete counts 1, and the missing id adds nothing.
                assertEquals(1, delete.execute(session, Map.of()).getRowsUpdated());
            }
            assertEquals(5, people.countData(null, session, null, 0));
            // Truncate removes and reports the five documents left.
            assertEquals(5, people.truncateData(session, null).getRowsUpdated());
            assertEquals(0, people.countData(null, session, null, 0));
        }
    }

    /**
     * Distinct values are sorted and then cut to the limit: 19 and 27 with a limit of 2, and all
     * four ages with a limit of 10.
     */
    @Test
    void listsDistinctValuesSortedThenLimited() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGCollection people = collection(dataSource, "people");
        try (MGSession session = session(dataSource)) {
            assertEquals(List.of(19, 27), people.getValueEnumeration(session, AGE, null, false, false, 2).stream().map(DBDLabelValuePair::getValue).toList());
            assertEquals(List.of(19, 27, 34, 45), people.getValueEnumeration(session, AGE, null, false, false, 10).stream().map(DBDLabelValuePair::getValue).toList());
            // With both flags on, "%O%" also matches lowercase "rome" and each pair carries its
            // count, 2 for Oslo; with both flags off, only "Oslo" matches.
            List<DBDLabelValuePair> cities = people.getValueEnumeration(session, CITY, "%O%", true, true, 10);
            assertEquals(List.of("Oslo", "rome"), cities.stream().map(DBDLabelValuePair::getValue).toList());
            assertEquals(2, ((DBDLabelValuePairExt) cities.getFirst()).getCount());
            assertEquals(List.of("Oslo"), people.getValueEnumeration(session, CITY, "%O%", false, false, 10).stream().map(DBDLabelValuePair::getValue).toList());
        }
    }

    /**
     * Checks that the dialect renders filters as SQL text, classifies words, and supplies its
     * completion keywords.
     */
    @Test
    void dialectAppliesFiltersAndKnowsItsWords() throws Exception {
        MGDataSourceMongoDB dataSource = connect();
        MGSQLDialect dialect = (MGSQLDialect) dataSource.getSQLDialect();
        DBDDataFilter filter = filter(NAME, DBCLogicalOperator.LIKE, "A%");
        filter.getConditions().getFirst().setOrderPosition(1);
        filter.getConditions().getFirst().setOrderDescending(true);
        assertEquals("SELECT * FROM people WHERE name LIKE 'A%' ORDER BY name DESC", dialect.addFiltersToQuery(MONITOR, dataSource, "SELECT * FROM people", filter));
        // The case-insensitive LIKE formatter writes ILIKE between the two parts it is given.
        assertEquals("name ILIKE 'a%'", dialect.getCaseInsensitiveExpressionFormatter(DBCLogicalOperator.LIKE).format("name", "'a%'"));
        assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType("function"));
        assertEquals(DBPKeywordType.FUNCTION, dialect.getKeywordType("count"));
        assertEquals(DBPKeywordType.TYPE, dialect.getKeywordType("ObjectId"));
        assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType("DROP"));
        // "db" is not a keyword, even though it is the first completion keyword.
        assertEquals(DBPKeywordType.OTHER, dialect.getKeywordType("db"));
        assertEquals(List.of("db", "USE"), dialect.getCompletionStatementKeywords());
        assertTrue(dialect.validIdentifierStart('_'));
        // A collection name containing a space is quoted in its fully qualified name.
        assertEquals("shop.\"my people\"", new MGCollection(collection(dataSource, "people").getDatabase(), "my people", false).getFullyQualifiedName(null));
    }
}
