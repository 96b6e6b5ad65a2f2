/*
 * Stand-in for the host platform's object helpers: names, quoting, lookups and metadata sessions.
 */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSObject;

import java.util.Collection;
import java.util.Comparator;

public final class DBUtils {

    private DBUtils() {
    }

    /** The object's name, quoted with the dialect's quotes unless it is a plain identifier. */
    public static String getQuotedIdentifier(DBSObject object) {
        return quote(object.getDataSource(), object.getName());
    }

    public static String getObjectFullName(DBPNamedObject object, DBPEvaluationContext context) {
        return object instanceof DBPQualifiedObject qualified ? qualified.getFullyQualifiedName(context) : object.getName();
    }

    public static String getFullTypeName(DBSAttributeBase attribute) {
        return attribute.getTypeName();
    }

    /** The names of the path, each quoted when needed, joined with dots. */
    public static String getFullQualifiedName(DBPDataSource dataSource, DBPNamedObject[] path) {
        StringBuilder name = new StringBuilder();
        for (DBPNamedObject object : path) {
            name.append(name.isEmpty() ? "" : ".").append(quote(dataSource, object.getName()));
        }
        return name.toString();
    }

    /** A session for metadata reads in the default execution context of the object's data source. */
    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        return object.getDataSource().getDefaultInstance().getDefaultContext(monitor, true).openSession(monitor, DBCExecutionPurpose.META, task);
    }

    public static Comparator<DBPNamedObject> nameComparator() {
        return Comparator.comparing(DBPNamedObject::getName, String.CASE_INSENSITIVE_ORDER);
    }

    public static <T extends DBPNamedObject> T findObject(Collection<T> objects, String name) {
        for (T object : objects) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    private static String quote(DBPDataSource dataSource, String name) {
        SQLDialect dialect = dataSource.getSQLDialect();
        boolean plain = !name.isEmpty() && dialect.validIdentifierStart(name.charAt(0))
            && name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_');
        String[] quotes = dialect.getIdentifierQuoteStrings()[0];
        return plain ? name : quotes[0] + name + quotes[1];
    }
}
