/*
 * Converts a data filter's conditions into one Mongo query document, with one field condition per
 * constraint, joined by $and when there are several.
 */
package com.renritor.db.mongodb.exec.sql;

import com.renritor.db.mongodb.model.MGDataSource;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.sql.SQLUtils;

/**
 * Turns data filters into Mongo queries.
 */
public class MongoSQLUtils {

    /**
     * The query document of the filter's conditions, all of which must hold, such as
     * {"age": {"$gt": 30}} for age &gt; 30; null when there is no condition.
     */
    public static Document makeQueryFromFilter(MGDataSource dataSource, DBDDataFilter filter) {
        List<Document> conditions = new ArrayList<>();
        // A null filter counts as having no conditions, so the result is null.
        for (DBDAttributeConstraint constraint : filter == null ? List.<DBDAttributeConstraint>of() : filter.getConditions()) {
            Object value = constraint.getValue();
            String operator = switch (constraint.getOperator()) {
                case EQUALS -> "$eq";
                case NOT_EQUALS -> "$ne";
                case LESS -> "$lt";
                case LESS_EQUALS -> "$lte";
                case GREATER -> "$gt";
                case GREATER_EQUALS -> "$gte";
                case LIKE -> "$regex";
                // A null test compares with null, and {$eq: null} also matches documents without
                // the field, so a document with no city counts for IS_NULL, while $ne null counts
                // only those that have one.
                case IS_NULL -> "$eq";
                case IS_NOT_NULL -> "$ne";
            };
            // For operators that take no argument, any value the constraint carries is dropped, so
            // they always compare against null.
            if (constraint.getOperator().getArgumentCount() == 0) {
                value = null;
            } else if ("$regex".equals(operator)) {
                // SQLUtils rewrites the LIKE pattern as a regular expression; "O%o" matches both
                // "Oslo" values but not "rome".
                value = SQLUtils.makeRegexFromLike(String.valueOf(value));
            }
            String name = DBUtils.getObjectFullName(constraint.getAttribute(), DBPEvaluationContext.DML);
            conditions.add(new Document(name, new Document(operator, value)));
        }
        if (conditions.isEmpty()) {
            return null;
        }
        // A single condition is returned as it is, such as {"age": {"$gt": 30}}; several are
        // wrapped as {"$and": [...]} in filter order.
        return conditions.size() == 1 ? conditions.getFirst() : new Document("$and", conditions);
    }
}
