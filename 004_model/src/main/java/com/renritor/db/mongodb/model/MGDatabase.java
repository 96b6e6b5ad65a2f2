/*
 * Represents one MongoDB database as a catalog node with three lazily filled caches. The caches
 * hold its collections, the JavaScript functions stored in its system.js collection, and the users
 * in the admin database's system.users whose db field equals this database's name. Each cache
 * reads the server once through a metadata session and then serves the stored list until
 * refreshObject clears it. The driver's MongoDatabase handle is not kept; it is looked up by name
 * from the session's client on every getDatabase call. Statistics come from the dbStats command,
 * read once by readStatistics and kept until refresh.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.exec.MGSession;
import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.DBPObjectStatistics;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.DBPSystemObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.utils.CommonUtils;

/**
 * MGDatabase
 */
public class MGDatabase
    implements DBSCatalog, DBPSaveableObject, DBPNamedObject2, DBPSystemObject, DBPRefreshableObject, DBPObjectStatistics {
    private final MGDataSource dataSource;
    /**
     * Mutable through setName. getDatabase resolves the server database by the current value, so a
     * rename changes which database later calls reach.
     */
    private String dbName;
    /**
     * The cache classes are inner classes, so they open sessions and reach the data source through
     * MGDatabase.this.
     */
    private final CollectionCache collectionCache = new CollectionCache();
    private final FunctionCache functionCache = new FunctionCache();
    private final UsersCache userCache = new UsersCache();
    /**
     * Starts true in the constructor; only setPersisted changes it.
     */
    private boolean persisted;
    /**
     * Null until readStatistics stores a dbStats reply and again after refreshObject.
     * hasStatistics and getStatObjectSize both key off this field.
     */
    private Document dbStats;


    public MGDatabase(MGDataSource dataSource, String name)
    {
        this.dataSource = dataSource;
        this.dbName = name;
        this.persisted = true;
    }

    public CollectionCache getCollectionCache() {
        return collectionCache;
    }

    @NotNull
    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @NotNull
    @Override
    public String getName() {
        return dbName;
    }

    public void setName(@NotNull String name) {
        this.dbName = name;
    }

    @Nullable
    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public DBSObject getParentObject()
    {
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted()
    {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    public MGCollection getCollection(@NotNull DBRProgressMonitor monitor, @NotNull String name) throws DBException {
        return collectionCache.getObject(monitor, this, name);
    }

    public void addCollectionToCache(String collectionName) {
        // Do this ONLY for fully-cached data
        if (collectionCache.isFullyCached()) {
            MGCollection newCollection = new MGCollection(this, collectionName, true);
            collectionCache.cacheObject(newCollection);
        }
    }

    public void removeCollectionFromCache(String collectionName) {
        // Do this ONLY for fully-cached data
        if (collectionCache.isFullyCached()) {
            // Looks the name up in memory only; a name that is not cached is silently ignored.
            MGCollection collection = collectionCache.getCachedObject(collectionName);
            if (collection != null) {
                collectionCache.removeObject(collection, false);
            }
        }
    }

    @Association
    public Collection<MGCollection> getCollections(@NotNull DBRProgressMonitor monitor) throws DBException {
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<MGCollection> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Returns the same cached list as getCollections, so the tree and the collections
        // association share one load.
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public MGCollection getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return collectionCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<MGCollection> getPrimaryChildType(@Nullable DBRProgressMonitor monitor) throws DBException {
        return MGCollection.class;
    }


    @Association
    public Collection<MGFunction> getFunctions(@NotNull DBRProgressMonitor monitor) throws DBException {
        return functionCache.getAllObjects(monitor, this);
    }

    @Association
    public Collection<MGUser> getUsers(@NotNull DBRProgressMonitor monitor) throws DBException {
        return userCache.getAllObjects(monitor, this);
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {
        // Ignores scope and preloads only collections; functions and users still load when first
        // asked for.
        collectionCache.getAllObjects(monitor, this);
    }

    public synchronized MongoDatabase getDatabase(MGSession session) throws DBCException {

        MongoClient client = session.getExecutionContext().getClient();
        // Fails with DBCException when the session's execution context has no client, before any
        // name lookup.
        if (client == null) {
            throw new DBCException("Not connected to Mongo");
        }
        return client.getDatabase(dbName);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isSystem() {
        // Only the databases named admin and local are treated as system databases.
        return "admin".equals(dbName) || "local".equals(dbName);
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clears all three caches and the statistics so that the next access reads them from the
        // server again. The same instance is returned.
        collectionCache.clearCache();
        functionCache.clearCache();
        userCache.clearCache();
        dbStats = null;
        return this;
    }

    @Override
    public boolean hasStatistics() {
        return dbStats != null;
    }

    @Override
    public long getStatObjectSize() {
        // Prefers dataSize and falls back to storageSize, returning -1 when neither is present or
        // statistics were never read. For example, {dataSize: 2048, storageSize: 4096} gives 2048,
        // and a reply with only storageSize 4096 gives 4096.
        if (dbStats != null) {
            Object dataSize = dbStats.get("dataSize");
            if (dataSize == null) {
                dataSize = dbStats.get("storageSize");
            }
            if (dataSize == null) {
                return -1;
            }
            return CommonUtils.toLong(dataSize);
        } else {
            return -1;
        }
    }

    @Override
    public void readStatistics(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Reads at most once; refreshObject must clear dbStats before a new dbStats command is
        // sent.
        if (dbStats != null) {
            return;
        }
        try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, this, "Read collections")) {
            // Any failure, including opening the session, is wrapped in DBException and leaves
            // dbStats null, so a later call tries again.
            dbStats = getDatabase(session).runCommand(new BsonDocument("dbStats", new BsonInt64(1)));
        } catch (Exception e) {
            throw new DBException("Error reading database statistics", e);
        }
        // dbStats is already assigned here. Even when this throws, hasStatistics reports true and
        // later readStatistics calls return early.
        if (dbStats.get("error") != null) {
            throw new DBException("Error reading database statistics: " + dbStats.get("error"));
        }
    }

    class CollectionCache extends BasicObjectCache<MGDatabase, MGCollection> {
        @NotNull
        @Override
        public List<MGCollection> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull MGDatabase mongoDatabase) throws DBException {
            // With force-cache usage on the monitor, the stored list is returned without
            // contacting the server, even when nothing has been loaded yet.
            if (isFullyCached() || monitor.isForceCacheUsage()) {
                return getCachedObjects();
            }

            List<MGCollection> tables = new ArrayList<>();
            try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, MGDatabase.this, "Read collections")) {
                // From server 4.0 on, listCollections is sent with nameOnly and
                // authorizedCollections, which lets a user without listCollections privilege still
                // list the collections they have rights on. Older servers go through the driver's
                // listCollectionNames.
                if (MGDatabase.this.dataSource.isServerVersionAtLeast(4, 0)) {
                    // Server 4.x+, use new API
                    Document listCollectionsCommand = new Document("listCollections", "1");
                    listCollectionsCommand.put("nameOnly", true);
                    listCollectionsCommand.put("authorizedCollections", true);

                    Document result = getDatabase(session).runCommand(listCollectionsCommand);
                    {
                        // A reply carrying an error field aborts the load before the cache is
                        // filled, so the next call retries.
                        if (result.get("error") != null) {
                            throw new DBException("Error reading collection names: " + result.get("error"));
                        }

                        // Only the cursor's firstBatch is read and no getMore follows, so the list
                        // holds exactly the names in that batch. Entries without a string name are
                        // skipped.
                        Document colNamesCursor = result.get("cursor", Document.class);
                        if (colNamesCursor != null) {
                            List<Document> firstBatch = colNamesCursor.getList("firstBatch", Document.class);
                            if (firstBatch != null) {
                                for (Document colDocument : firstBatch) {
                                    String colName = colDocument.get("name", String.class);
                                    if (colName != null) {
                                        tables.add(new MGCollection(MGDatabase.this, colName, true));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Old API

                    for (String colName : getDatabase(session).listCollectionNames()) {
                        tables.add(new MGCollection(MGDatabase.this, colName, true));
                    }
                }
                // Sorted by name before caching, so the order does not depend on how the server
                // returned the collections.
                tables.sort(DBUtils.nameComparator());

                // If the session or command throws, this line is not reached and the cache stays
                // unloaded, so the next call goes back to the server.
                this.setCache(tables);
            }
            return getCachedObjects();
        }
    }

    /**
     * Loads every document of the database's system.js collection, using _id as the function name
     * and the stringified value field as its source.
     */
    class FunctionCache extends BasicObjectCache<MGDatabase, MGFunction> {
        @NotNull
        @Override
        public List<MGFunction> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull MGDatabase mongoDatabase) throws DBException {
            if (isFullyCached() || monitor.isForceCacheUsage()) {
                return getCachedObjects();
            }
            try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, MGDatabase.this, "Read functions")) {
                List<MGFunction> functions = new ArrayList<>();
                MongoCollection<Document> jsCol = getDatabase(session).getCollection("system.js", Document.class);
                for (Document jsObject : jsCol.find()) {
                    // get with String.class casts the value, so a document whose _id is not a
                    // string throws ClassCastException out of the loop.
                    String name = jsObject.get("_id", String.class);
                    Object value = jsObject.get("value");
                    functions.add(new MGFunction(mongoDatabase, true, name, CommonUtils.toString(value)));

                    // Checked after adding the current document. On cancel, the functions read so
                    // far are still passed to setCache.
                    if (monitor.isCanceled()) {
                        break;
                    }
                }
                setCache(functions);
            }
            return getCachedObjects();
        }
    }

    /**
     * Reads users from the admin database's system.users, filtered to entries whose db field
     * equals this database's current name.
     */
    class UsersCache extends BasicObjectCache<MGDatabase, MGUser> {
        @NotNull
        @Override
        public List<MGUser> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull MGDatabase mongoDatabase) throws DBException {
            if (isFullyCached() || monitor.isForceCacheUsage()) {
                return getCachedObjects();
            }
            try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, MGDatabase.this, "Read users")) {
                List<MGUser> users = new ArrayList<>();
                // Users are always read through the admin database handle, not through this
                // database.
                MongoDatabase adminDB = MGDatabase.this.getDataSource().getAdminDatabase(session);
                MongoCollection<Document> usersCol = adminDB.getCollection("system.users", Document.class);
                Bson dbCriteria = new BasicDBObject("db", MGDatabase.this.getName());
                for (Document userObject : usersCol.find(dbCriteria)) {
                    String name = userObject.get("user", String.class);
                    users.add(new MGUser(mongoDatabase, name));

                    // As with functions, a cancelled read still caches the users gathered up to
                    // this point.
                    if (monitor.isCanceled()) {
                        break;
                    }
                }
                setCache(users);
            }
            return getCachedObjects();

        }
    }

}
