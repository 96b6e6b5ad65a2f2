/*
 * Exposes one MongoDB collection as a table-like entity. It reads, counts, inserts, updates,
 * deletes and truncates documents, lists the distinct values of a field, and reports indexes and
 * storage statistics. Each data method casts the incoming session to MGSession, finds the live
 * collection by its current name through the parent database, and wraps driver and model failures
 * in DBCException. Writes go through ExecuteBatchImpl subclasses that build MG*Statement objects,
 * while reads use MGSelectStatement and feed rows to a data receiver. Index metadata and
 * statistics are loaded from the server lazily and kept on this instance, and _id and the whole
 * document are fixed synthetic attributes.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.data.MGDocument;
import com.renritor.db.mongodb.exec.MGResultSet;
import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.db.mongodb.exec.sql.MGDeleteStatement;
import com.renritor.db.mongodb.exec.sql.MGInsertStatement;
import com.renritor.db.mongodb.exec.sql.MGSelectStatement;
import com.renritor.db.mongodb.exec.sql.MGUpdateStatement;
import com.renritor.db.mongodb.exec.sql.MongoSQLUtils;
import com.renritor.model.document.DBAbstractDocumentContainer;
import com.mongodb.MongoException;
import com.mongodb.MongoServerException;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.DBPSystemObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.data.DBDLabelValuePairExt;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.jkiss.dbeaver.model.impl.data.ExecuteBatchImpl;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.meta.IPropertyCacheValidator;
import org.jkiss.dbeaver.model.meta.LazyProperty;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyGroup;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSDocumentAttributeEnumerable;
import org.jkiss.dbeaver.model.struct.DBSDocumentContainer;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.cache.AbstractObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.jkiss.dbeaver.model.struct.rdb.DBSTrigger;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;

/**
 * MongoDB collection
 */
public class MGCollection extends DBAbstractDocumentContainer<MGDataSource>
    implements DBSTable, DBSDataContainer, DBSDataManipulator, DBSDocumentContainer, DBPSaveableObject, DBPSystemObject, DBPNamedObject2, DBSDocumentAttributeEnumerable {

    private static final Log log = Log.getLog(MGCollection.class);

    private static final boolean LOAD_ATTRIBUTES = false;

    /**
     * Holds the values copied from the collStats command response by getStats. Every field other
     * than loaded keeps its default until the first successful load.
     */
    public static class Stats {
        private boolean loaded;

        private Long count;
        private long size;
        private long avgObjSize;
        private long storageSize;
        private long numExtents;
        private long lastExtentSize;
        private long paddingFactor;
        private long flags;
        private long totalIndexSize;

        @Property(viewable = true, order = 21, category = "Statistics")
        public Long getCount() {
            return count;
        }

        @Property(viewable = true, order = 22, category = "Statistics")
        public long getSize() {
            return size;
        }

        @Property(viewable = false, order = 23, category = "Statistics")
        public long getAvgObjSize() {
            return avgObjSize;
        }

        @Property(viewable = false, order = 24, category = "Statistics")
        public long getStorageSize() {
            return storageSize;
        }

        @Property(viewable = false, order = 25, category = "Statistics")
        public long getNumExtents() {
            return numExtents;
        }

        @Property(viewable = false, order = 26, category = "Statistics")
        public long getLastExtentSize() {
            return lastExtentSize;
        }

        @Property(viewable = false, order = 27, category = "Statistics")
        public long getPaddingFactor() {
            return paddingFactor;
        }

        @Property(viewable = false, order = 28, category = "Statistics")
        public long getFlags() {
            return flags;
        }

        @Property(viewable = false, order = 29, category = "Statistics")
        public long getTotalIndexSize() {
            return totalIndexSize;
        }

    }

    /**
     * Answers with the same flag for every property id. All statistics therefore count as cached
     * together once getStats has succeeded, and none count as cached before that.
     */
    public static class StatsValidator implements IPropertyCacheValidator<MGCollection> {
        @Override
        public boolean isPropertyCached(MGCollection object, Object propertyId) {
            return object.stats.loaded;
        }
    }

    private final MGDatabase database;
    private String collectionName;
    /**
     * Per-collection index cache, filled from listIndexes by IndexCache.getAllObjects and read by
     * getIndexes.
     */
    private final IndexCache indexCache = new IndexCache();
    private List<MGCollectionAttribute> metaAttributes;
    /**
     * A single _id attribute per collection, returned by getAttribute for the name "_id" instead
     * of going through the superclass lookup.
     */
    private final IdAttribute attrId;
    private final Stats stats = new Stats();
    /**
     * Whether the collection already exists on the server; the constructor takes it from the
     * caller and setPersisted can change it later.
     */
    private boolean persisted;

    public MGCollection(MGDatabase database, String collectionName, boolean persisted)
    {
        // The base container is bound to the parent database's data source, and attrId is created
        // here so each collection owns its own _id attribute.
        super(database.getDataSource());
        this.database = database;
        this.collectionName = collectionName;
        this.attrId = new IdAttribute(this);
        this.persisted = persisted;
    }

    @Override
    protected DBSEntityAttribute createDocumentAttribute() {
        // A new DocumentAttribute is built on every call; nothing is cached here.
        return new DocumentAttribute(this);
    }

    @Property(viewable = true, order = 3)
    public MGDatabase getDatabase() {
        return database;
    }

    /**
     * Finds the driver collection by the current name on each call, through the database bound to
     * this session. The handle is not stored, so it follows any name set later by setName.
     */
    public MongoCollection<Document> getMongoCollection(MGSession session) throws DBCException {
        return database.getDatabase(session).getCollection(collectionName);
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @Override
    public String getName() {
        return collectionName;
    }

    public void setName(String newName) {
        this.collectionName = newName;
    }

    @Property(hidden = true)
    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public MGDatabase getParentObject()
    {
        return database;
    }

    @Override
    public DBSEntityType getEntityType()
    {
        return DBSEntityType.TABLE;
    }

    /**
     * Always returns an empty list, so callers that enumerate attributes see none; lookups by name
     * go through getAttribute instead.
     */
    @Override
    public List<? extends MGCollectionAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBCException {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBCException {
        // "_id" resolves to the shared attrId; every other name is left to the superclass lookup.
        if (attributeName.equals("_id")) {
            return attrId;
        }
        return super.getAttribute(monitor, attributeName);
    }

    @Override
    public boolean isView() {
        return false;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException {
        // With a null monitor only the indexes already cached are returned and the server is not
        // queried. With a monitor, the cache is loaded first if it is not yet full.
        return monitor == null ? indexCache.getCachedObjects() : indexCache.getAllObjects(monitor, this);
    }

    @Override
    public List<? extends DBSTrigger> getTriggers(DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // Joins the quoted database identifier and the quoted collection identifier with a dot.
        return DBUtils.getQuotedIdentifier(database) + "." + DBUtils.getQuotedIdentifier(this);
    }

    @Override
    public String[] getSupportedFeatures() {
        // A fresh array on each call, naming the data operations this container supports:
        // counting, filtering, insert, update and delete.
        return new String[] {
            "data.count",
            "data.filter",
            "data.insert",
            "data.update",
            "data.delete",
        };
    }

    /**
     * Fetches one page of documents, starting at firstRow and holding at most maxRows, into
     * dataReceiver, and returns the statistics gathered along the way.
     */
    @Override
    public DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver dataReceiver, DBDDataFilter dataFilter, long firstRow, long maxRows, long flags, int fetchSize)
        throws DBCException {
        try {
            // The cast requires a Mongo session; any other session type fails here with
            // ClassCastException, which is not wrapped.
            MGSession mongoSession = (MGSession) session;
            DBCStatistics statistics = new DBCStatistics();

            session.getProgressMonitor().subTask(ModelMessages.model_jdbc_fetch_table_data);

            try (MGSelectStatement dbStat = new MGSelectStatement(
                mongoSession,
                this,
                dataFilter)
            ) {
                dbStat.setStatementSource(source);
                dbStat.setLimit(firstRow, maxRows);
                dbStat.setResultsFetchSize(fetchSize);
                // The query text is recorded before execution, so the statistics carry it even
                // when no result set is produced.
                statistics.setQueryText(dbStat.getQueryString());
                statistics.addStatementsCount();

                // If execution reports no result, or the result set is null, the statistics come
                // back holding only the query text and the statement count.
                if (dbStat.executeStatement()) {
                    MGResultSet dbResult = dbStat.openResultSet();
                    if (dbResult != null) {
                        // The try-with-resources closes the result set after fetching, including
                        // when the receiver throws.
                        try (MGResultSet resultSet = dbResult) {
                            // The receiver's fetch workflow is started with the same offset and
                            // limit before any rows are pulled; fetchRowsWithStatistics then
                            // streams the rows into the receiver and updates statistics.
                            DBDDataReceiver.startFetchWorkflow(dataReceiver, mongoSession, dbResult, firstRow, maxRows);
                            DBDDataReceiver.fetchRowsWithStatistics(dataReceiver, session, resultSet, statistics);
                        }
                    }
                }
            }

            return statistics;
        } catch (MongoException | DBException e) {
            // Driver errors and model errors alike surface as DBCException, tied to the session's
            // execution context.
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public long countData(DBCExecutionSource source, DBCSession session, DBDDataFilter dataFilter, long flags)
        throws DBCException {
        try {
            MGSession mgSession = (MGSession)session;
            ClientSession clientSession = mgSession.getClientSession();
            MongoCollection<Document> mongoCollection = getMongoCollection(mgSession);
            // The data filter is turned into a Mongo query document for the server-side count.
            Document filterObject = MongoSQLUtils.makeQueryFromFilter(getDataSource(), dataFilter);
            // When the filter yields no query document, an empty Document is used instead. An
            // empty Document matches every document, so an absent filter counts the whole
            // collection.
            if (filterObject == null) {
                filterObject = new Document();
            }
            // When the session carries a ClientSession, the count runs inside it; without one, the
            // plain countDocuments overload is used.
            return clientSession == null ?
                mongoCollection.countDocuments(filterObject) :
                mongoCollection.countDocuments(clientSession, filterObject);
        } catch (MongoException | DBException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public ExecuteBatch insertData(
        DBCSession session,
        final DBSAttributeBase[] attributes,
        DBDDataReceiver keysReceiver,
        final DBCExecutionSource source,
        final Map<String, Object> options
    ) throws DBCException {
        final MGSession mongoSession = (MGSession) session;
        // The batch gets null instead of keysReceiver, so generated _id values are not reported
        // back through the receiver.
        return new ExecuteBatchImpl(attributes, null, true) {
            @Override
            protected DBCStatement prepareStatement(
                DBCSession session,
                DBDValueHandler[] handlers,
                Object[] values,
                Map<String, Object> metadata
            ) throws DBCException {
                // The statement is built from the batch's own attributes field and the values
                // given at prepare time, and is tagged with the execution source.
                MGInsertStatement statement = new MGInsertStatement(mongoSession, MGCollection.this, this.attributes, values);
                statement.setStatementSource(source);
                return statement;
            }
            // Each bound row is appended to the same insert statement through addRowValues, so one
            // statement can carry several rows.
            @Override
            protected void bindStatement(
                DBDValueHandler[] handlers,
                DBCStatement statement,
                Object[] values
            ) throws DBCException {
                ((MGInsertStatement) statement).addRowValues(values);
            }
        };
    }

    @Override
    public ExecuteBatch updateData(
        DBCSession session,
        final DBSAttributeBase[] updateAttributes,
        final DBSAttributeBase[] keyAttributes,
        DBDDataReceiver keysReceiver,
        final DBCExecutionSource executionSource) throws DBCException {
        // The batch attribute array lists the update attributes followed by the key attributes,
        // and each values row follows the same layout. With update [name] and key [_id], a row is
        // [newName, idValue].
        DBSAttributeBase[] attributes = ArrayUtils.concatArrays(updateAttributes, keyAttributes);
        final MGSession mongoSession = (MGSession) session;
        // Unlike the insert and delete batches, this one is handed keysReceiver.
        return new ExecuteBatchImpl(attributes, keysReceiver, true) {
            @Override
            protected DBCStatement prepareStatement(
                DBCSession session,
                DBDValueHandler[] handlers,
                Object[] values,
                Map<String, Object> options) throws DBCException {
                // The statement receives the update and key arrays separately, together with the
                // values row laid out as above.
                MGUpdateStatement statement = new MGUpdateStatement(mongoSession, MGCollection.this, updateAttributes, keyAttributes, values);
                statement.setStatementSource(executionSource);
                return statement;
            }

            // Further rows are appended to the same update statement with addRowValues.
            @Override
            protected void bindStatement(
                DBDValueHandler[] handlers,
                DBCStatement statement,
                Object[] values) throws DBCException {
                ((MGUpdateStatement) statement).addRowValues(values);
            }

        };
    }

    @Override
    public ExecuteBatch deleteData(
        DBCSession session,
        final DBSAttributeBase[] keyAttributes,
        final DBCExecutionSource executionSource) throws DBCException {
        final MGSession mongoSession = (MGSession) session;
        // The batch attributes are only the key attributes, so each values row carries just the
        // key values that identify a document.
        return new ExecuteBatchImpl(keyAttributes, null, true) {
            @Override
            protected DBCStatement prepareStatement(
                DBCSession session,
                DBDValueHandler[] handlers,
                Object[] values,
                Map<String, Object> options) throws DBCException {
                MGDeleteStatement statement = new MGDeleteStatement(mongoSession, MGCollection.this, keyAttributes, values);
                statement.setStatementSource(executionSource);
                return statement;
            }

            // Unlike the insert and update batches, binding replaces the statement's row values
            // through setRowValues instead of appending them.
            @Override
            protected void bindStatement(
                DBDValueHandler[] handlers,
                DBCStatement statement,
                Object[] values) throws DBCException {
                ((MGDeleteStatement) statement).setRowValues(values);
            }

        };
    }

    @Override
    public DBCStatistics truncateData(DBCSession session, DBCExecutionSource source) throws DBException {
        // Builds a delete batch with no key attributes and executes it at once with empty options.
        // The batch's statistics are returned, and the try-with-resources closes the batch
        // afterwards.
        try (ExecuteBatch deleteBatch = deleteData(session, new DBSAttributeBase[0], source)) {
            return deleteBatch.execute(session, Collections.emptyMap());
        }
    }

    /**
     * Lists distinct values of one attribute through an aggregation pipeline: an optional regex
     * match, then a group on the attribute, then the sort and the limit.
     */
    @Override
    public List<DBDLabelValuePair> getValueEnumeration(
        DBCSession session,
        DBSAttributeBase attribute,
        String keyword,
        boolean withCount,
        boolean caseInsensitive,
        int maxResults) throws DBException {
        // A session of any other type yields an empty list rather than an error.
        if (!(session instanceof MGSession)) {
            return Collections.emptyList();
        }
        // The field path is the attribute's DML-qualified name, which the match and group stages
        // both refer to.
        String attrName = getAttributeName(attribute);
        List<Bson> aggregates = new ArrayList<>();
        // A null keyword skips the match stage. Otherwise the LIKE pattern is turned into a regex,
        // with the option "i" when caseInsensitive is set.
        if (keyword != null) {
            final Bson match = Aggregates.match(
                Filters.regex(
                    attrName,
                    SQLUtils.makeRegexFromLike(keyword),
                    caseInsensitive ? "i" : ""));
            aggregates.add(match);
        }
        // Grouping on "$" plus the field name gives one output document per distinct value,
        // holding the value in _id. With counting, cnt adds 1 for each input document, so the
        // values a, a, b give {_id: a, cnt: 2} and {_id: b, cnt: 1}.
        if (withCount) {
            final Bson countGroup = Aggregates.group(
                "$" + attrName,
                Accumulators.sum("cnt", 1)
            );
            aggregates.add(countGroup);
        } else  {
            final Bson simpleGroup = Aggregates.group("$" + attrName);
            aggregates.add(simpleGroup);
        }
        // Sorting on _id after the group orders the results by the distinct value itself, and the
        // limit then keeps the first maxResults of them.
        aggregates.add(Aggregates.sort(Sorts.ascending("_id")));
        aggregates.add(Aggregates.limit(maxResults));

        try {
            List<DBDLabelValuePair> values = new ArrayList<>();
            // The aggregation runs on the collection handle without the session's ClientSession,
            // unlike countData.
            MongoCollection<Document> mongoCollection = getMongoCollection((MGSession)session);

            for (Document doc : mongoCollection.aggregate(aggregates)) {
                Object keyValue = doc.get("_id");
                if (withCount) {
                    // Labels are left empty; the group key becomes the value and cnt becomes the
                    // count. Documents that lack the field form one group whose _id is null, and
                    // that group is added like any other value.
                    values.add(new DBDLabelValuePairExt("", keyValue, doc.getInteger("cnt")));
                } else {
                    values.add(new DBDLabelValuePair("", keyValue));
                }
            }

            return values;
        } catch (MongoServerException e) {
            throw new DBDatabaseException(e, session.getDataSource());
        }

    }

    public String getAttributeName(DBSAttributeBase attribute) {
        // The attribute's full name in DML context, which serves as the field path in queries
        // built here.
        return DBUtils.getObjectFullName(attribute, DBPEvaluationContext.DML);
    }

    public String getAttributeValue(DBSAttributeBase attribute, Object value) {
        // Renders a value as literal text. Numbers and booleans use toString, so 42 becomes 42 and
        // true becomes true.
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        } else if (value instanceof Date) {
            String dateString;
            try {
                // Dates use the data source's timestamp formatter for this attribute. If creating
                // or using that formatter throws, the fixed pattern on the catch path is used
                // instead, and either way the text is wrapped as {ts '<formatted>'}.
                DBDDataFormatter formatter = getDataSource().getContainer().getDataFormatterProfile().createFormatter("timestamp", attribute);
                dateString = formatter.formatValue(value);
            } catch (Exception e) {
                dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value);
            }
            return "{ts '" + dateString + "'}";
        } else if (value instanceof MGDocument) {
            // A document value is replaced by its document id, without quotes.
            return String.valueOf(((MGDocument) value).getDocumentId());
        }
        // Anything else is wrapped in single quotes by string concatenation, so abc gives 'abc'
        // and a null value gives 'null'.
        return "'" + value + "'";
    }

    @PropertyGroup(category = "Statistics")
    @LazyProperty(cacheValidator = StatsValidator.class)
    public Stats getStats(DBRProgressMonitor monitor) throws DBCException {
        // Locking on stats makes concurrent callers wait for a single load and then see the filled
        // object.
        synchronized (stats) {
            if (!stats.loaded) {
                // A metadata session is opened just for the collStats command and closed when the
                // block ends.
                try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, this, "Read stats")) {
                    MongoDatabase db = database.getDatabase(session);
                    Document response = db.runCommand(new Document("collStats", getName()));
                    stats.count = CommonUtils.toLong(response.get("count"));
                    stats.size = CommonUtils.toLong(response.get("size"));
                    stats.avgObjSize = CommonUtils.toLong(response.get("avgObjSize"));
                    stats.storageSize = CommonUtils.toLong(response.get("storageSize"));
                    stats.numExtents = CommonUtils.toLong(response.get("numExtents"));
                    stats.lastExtentSize = CommonUtils.toLong(response.get("lastExtentSize"));
                    stats.paddingFactor = CommonUtils.toLong(response.get("paddingFactor"));
                    stats.flags = CommonUtils.toLong(response.get("flags"));
                    stats.totalIndexSize = CommonUtils.toLong(response.get("totalIndexSize"));
                    // This flag is set last, so if the command throws, loaded stays false and the
                    // next call tries the load again.
                    stats.loaded = true;
                }

            }
            return stats;
        }
    }

    @Override
    public boolean isSystem() {
        // Collections whose name begins with "system." count as system objects; system.views is
        // one example.
        return collectionName.startsWith("system.");
    }

    @Override
    public String toString() {
        return getName();
    }

    class IndexCache extends AbstractObjectCache<MGCollection, MGIndex> {
        @NotNull
        @Override
        public Collection<MGIndex> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull MGCollection object) throws DBException {
            // Reads indexes from the server only while the cache is not full: it builds one
            // MGIndex per document returned by listIndexes and stores the list with setCache. In
            // every case it then returns the cached objects.
            if (!isFullyCached()) {
                try (MGSession session = (MGSession) DBUtils.openMetaSession(monitor, MGCollection.this, "Read indexes")) {
                    List<MGIndex> indexList = new ArrayList<>();

                    MongoIterable<Document> indexes = getMongoCollection(session).listIndexes();
                    for (Document indexInfo : indexes) {
                        MGIndex index = new MGIndex(monitor, object, indexInfo);
                        indexList.add(index);
                    }
                    setCache(indexList);
                }
            }
            return getCachedObjects();
        }

        @Nullable
        @Override
        public MGIndex getObject(@NotNull DBRProgressMonitor monitor, @NotNull MGCollection object, @NotNull String name) throws DBException {
            // Loads the full index list first if needed, then searches it by name with
            // DBUtils.findObject; the result is null when no index matches.
            return DBUtils.findObject(getAllObjects(monitor, object), name);
        }
    }

    public static class IdAttribute extends MGCollectionAttribute {
        IdAttribute(MGCollection table) {
            super(table, "_id", 0);
        }

        @Override
        public String getTypeName() {
            return "ObjectId";
        }

        @Override
        public int getTypeID() {
            return 1;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.ROWID;
        }

        @Override
        public boolean isRequired() {
            return true;
        }

        @Override
        public boolean isAutoGenerated() {
            return true;
        }

    }

    public static class DocumentAttribute extends MGCollectionAttribute implements DBPQualifiedObject {
        DocumentAttribute(MGCollection table) {
            super(table, "##document", 0);
        }

        @Override
        public String getTypeName() {
            return "json";
        }

        @Override
        public int getTypeID() {
            return 2;
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.DOCUMENT;
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }

        @Override
        public String getFullyQualifiedName(DBPEvaluationContext context) {
            // Shows "Document" in the UI context and the internal name "##document" in every other
            // context.
            if (context == DBPEvaluationContext.UI) {
                return "Document";
            } else {
                return "##document";
            }
        }
    }

    public static class MetaAttribute extends MGCollectionAttribute {

        private final MGDataType type;

        MetaAttribute(MGCollection table, String name, MGDataType type, int position) {
            super(table, name, position);
            this.type = type;
        }

        @Property(viewable = true, editable = false, order = 2)
        @Override
        public String getTypeName() {
            return type.getName();
        }

        @Override
        public int getTypeID() {
            return type.getTypeID();
        }

        @Override
        public DBPDataKind getDataKind() {
            return type.getDataKind();
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isAutoGenerated() {
            return false;
        }
    }
}
