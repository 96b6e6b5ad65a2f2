/*
 * Turns a data filter into a find: the filter's conditions become the query and its order
 * constraints the sort. setLimit and setResultsFetchSize add skip, limit and batch size.
 * executeStatement opens a driver cursor, and openResultSet wraps it, so the order of calls is
 * constructor, setters, executeStatement, openResultSet. getQueryString renders the same query as
 * shell text.
 */
package com.renritor.db.mongodb.exec.sql;

import com.renritor.db.mongodb.exec.MGResultSet;
import com.renritor.db.mongodb.exec.MGSession;
import com.renritor.db.mongodb.model.MGCollection;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import org.bson.Document;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCException;

/**
 * Finds the documents that match a data filter, in its order, within the firstRow/maxRows window.
 */
public class MGSelectStatement extends MGBaseStatement {

    private final Document query;
    private final Document sort = new Document();
    private long firstRow;
    private long maxRows;
    private int fetchSize;
    private MongoCursor<Document> cursor;

    public MGSelectStatement(MGSession session, MGCollection collection, DBDDataFilter filter) {
        super(session, collection);
        Document filterQuery = MongoSQLUtils.makeQueryFromFilter(collection.getDataSource(), filter);
        // The helper gives null for no filter or no conditions; an empty document then matches
        // everything.
        this.query = filterQuery == null ? new Document() : filterQuery;
        if (filter != null) {
            for (DBDAttributeConstraint order : filter.getOrderConstraints()) {
                // Sort keys keep the order of the order constraints, so an ascending age gives
                // {"age": 1} and a descending one {"age": -1}.
                sort.put(DBUtils.getObjectFullName(order.getAttribute(), DBPEvaluationContext.DML), order.isOrderDescending() ? -1 : 1);
            }
        }
    }

    /**
     * Skips firstRow documents and returns at most maxRows (all when 0).
     */
    public void setLimit(long firstRow, long maxRows) {
        this.firstRow = firstRow;
        this.maxRows = maxRows;
    }

    public void setResultsFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    /**
     * The query in shell form, such as db.people.find({"age": {"$gt": 30}}).sort({"name": 1}).limit(10).
     */
    public String getQueryString() {
        StringBuilder text = new StringBuilder("db.").append(collection.getName()).append(".find(").append(query.toJson()).append(')');
        if (!sort.isEmpty()) {
            text.append(".sort(").append(sort.toJson()).append(')');
        }
        // A zero skip or limit is left out of the text, as it means no skipping or no limit.
        if (firstRow > 0) {
            text.append(".skip(").append(firstRow).append(')');
        }
        if (maxRows > 0) {
            text.append(".limit(").append(maxRows).append(')');
        }
        return text.toString();
    }

    @Override
    public boolean executeStatement() throws DBCException {
        // The driver reads a limit of 0 as no limit, which fits maxRows 0 meaning all rows; both
        // longs are narrowed to int here.
        FindIterable<Document> found = getMongoCollection().find(query).sort(sort).skip((int) firstRow).limit((int) maxRows);
        // Only a positive fetch size is passed on; otherwise the driver's default batch size
        // applies.
        if (fetchSize > 0) {
            found.batchSize(fetchSize);
        }
        cursor = found.iterator();
        return true;
    }

    /**
     * Returns null until executeStatement has run, and each call wraps the same cursor in a new
     * result set.
     */
    public MGResultSet openResultSet() {
        return cursor == null ? null : new MGResultSet(collection, cursor);
    }
}
