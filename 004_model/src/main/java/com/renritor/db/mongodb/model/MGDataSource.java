/*
 * Connects to a Mongo server in its constructor. It builds a driver client from the container's
 * connection configuration, creates the execution context and server information around that
 * client, and reads the database names once into a list. Later calls reuse that client and that
 * list, and shutdown closes the client. Version checks read the server information, and
 * resolveDataKind maps BSON type names to the host's data kinds. Subclasses supply the database
 * type and whether eval is supported.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.MGConstants;
import com.renritor.db.mongodb.exec.MGExecutionContext;
import com.renritor.db.mongodb.exec.MGSession;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.utils.CommonUtils;
import org.osgi.framework.Version;

/**
 * Mongo data source: one client built from the container's connection configuration, the server's
 * databases as read on connect, and the server information.
 */
public abstract class MGDataSource implements DBPDataSource, DBSInstance {

    private final DBPDataSourceContainer container;
    private final MongoClient client;
    private final MGExecutionContext executionContext;
    private final MGDataSourceInfo info;
    /**
     * Only the constructor fills this list, and getDatabases returns it as it is.
     */
    private final List<MGDatabase> databases = new ArrayList<>();

    protected MGDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        this.container = container;
        // The driver connects lazily, so an unreachable or misconfigured server shows up only at
        // listDatabaseNames below.
        this.client = MongoClients.create(createClientSettings(container.getConnectionConfiguration()));
        this.executionContext = new MGExecutionContext(this, client);
        this.info = new MGDataSourceInfo(this, client);
        try {
            // This is the first round trip to the server, so it also serves as the connection
            // check.
            for (String name : client.listDatabaseNames()) {
                databases.add(new MGDatabase(this, name));
            }
        } catch (MongoException e) {
            client.close();
            throw new DBException("Can't connect to Mongo: " + e.getMessage(), e);
        }
    }

    /**
     * Host, port, database, user and password make the connection string, and the connection
     * properties are its options. An enabled SSL handler turns TLS on.
     */
    private static MongoClientSettings createClientSettings(DBPConnectionConfiguration configuration) {
        StringBuilder url = new StringBuilder("mongodb://");
        // Credentials go in only when there is a non-empty user name; both parts are URL-encoded
        // so that ':' or '@' inside them can't split the string.
        if (!CommonUtils.isEmpty(configuration.getUserName())) {
            url.append(encode(configuration.getUserName())).append(':')
                .append(encode(CommonUtils.toString(configuration.getUserPassword()))).append('@');
        }
        url.append(configuration.getHostName());
        if (!CommonUtils.isEmpty(configuration.getHostPort())) {
            url.append(':').append(configuration.getHostPort());
        }
        url.append('/').append(encode(CommonUtils.toString(configuration.getDatabaseName())));
        // The empty value keeps a bare '?' off the string when there are no properties;
        // {serverSelectionTimeoutMS=500} adds ?serverSelectionTimeoutMS=500, and further
        // properties are joined with '&'.
        StringJoiner options = new StringJoiner("&", "?", "").setEmptyValue("");
        configuration.getProperties().forEach((name, value) -> options.add(encode(name) + "=" + encode(value)));
        url.append(options);

        MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(new ConnectionString(url.toString()));
        // Only the SSL handler's enabled flag is read here; any other TLS option has to come from
        // the connection string.
        DBWHandlerConfiguration ssl = configuration.getHandler(MGConstants.HANDLER_SSL);
        if (ssl != null && ssl.isEnabled()) {
            settings.applyToSslSettings(builder -> builder.enabled(true));
        }
        return settings.build();
    }

    /**
     * URLEncoder does form encoding, so a space becomes '+' rather than %20.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public DBSInstance getDefaultInstance() {
        return this;
    }

    /**
     * Every caller gets the same execution context, whatever monitor or meta flag it passes.
     */
    @Override
    public DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return executionContext;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return MGSQLDialect.INSTANCE;
    }

    public MGDataSourceInfo getInfo() {
        return info;
    }

    public List<MGDatabase> getDatabases() {
        return databases;
    }

    /**
     * This uses the client of the session's execution context and the database named admin, where
     * the user commands in the test run.
     */
    public MongoDatabase getAdminDatabase(MGSession session) {
        return session.getExecutionContext().getClient().getDatabase("admin");
    }

    /**
     * Compares with the version that buildInfo reports; a server whose version can't be read counts
     * as older than any.
     */
    public boolean isServerVersionAtLeast(int major, int minor) {
        Version version;
        try {
            version = info.getDatabaseVersion();
        } catch (IllegalArgumentException e) {
            return false;
        }
        // A 4.0 server against (3, 2) passes because 4 > 3; a 3.0 server fails because the majors
        // are equal and 0 < 2.
        return version.getMajor() > major || (version.getMajor() == major && version.getMinor() >= minor);
    }

    /**
     * The kind of data of a BSON type, by its type name.
     */
    public DBPDataKind resolveDataKind(String typeName, int valueType) {
        // Only the type name decides the kind, and any name not listed gives UNKNOWN.
        return switch (typeName) {
            case "double", "int", "long", "decimal" -> DBPDataKind.NUMERIC;
            case "string" -> DBPDataKind.STRING;
            case "bool" -> DBPDataKind.BOOLEAN;
            case "date", "timestamp" -> DBPDataKind.DATETIME;
            case "binData" -> DBPDataKind.BINARY;
            case "array" -> DBPDataKind.ARRAY;
            case "object" -> DBPDataKind.DOCUMENT;
            case "objectId" -> DBPDataKind.ROWID;
            default -> DBPDataKind.UNKNOWN;
        };
    }

    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        // Closes the one client the constructor created, which the execution context also uses.
        client.close();
    }

    public abstract String getDatabaseType();

    public abstract boolean isEvalSupported();
}
