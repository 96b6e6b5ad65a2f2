/*
 * Describes a MongoDB connection's capabilities to the data source framework. Most answers are
 * fixed: databases are called catalogs, there are no schema or procedure terms, and transactions,
 * indexes and batch updates are reported as supported. The product name comes from the owning data
 * source. The version comes from the server's buildInfo command, which runs once through the admin
 * database of the given client and is then kept in a field for later calls.
 */
package com.renritor.db.mongodb.model;

import com.mongodb.client.MongoClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.jkiss.utils.CommonUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class MGDataSourceInfo extends AbstractDataSourceInfo {

    private static final Log log = Log.getLog(MGDataSourceInfo.class);

    private final MGDataSource dataSource;
    private final MongoClient client;
    /**
     * Null until the first getDatabaseProductDetails call. After that it holds either the server's
     * buildInfo reply or an empty map if the command failed, so a failure is never retried for
     * this instance.
     */
    private Map<String, Object> buildInfo;

    public MGDataSourceInfo(MGDataSource dataSource, MongoClient client) {
        this.dataSource = dataSource;
        this.client = client;
    }

    @Override
    public boolean isReadOnlyData() {
        return false;
    }

    @Override
    public boolean isReadOnlyMetaData() {
        return false;
    }

    @Override
    public String getDatabaseProductName() {
        return dataSource.getDatabaseType();
    }

    @Override
    public String getDatabaseProductVersion() {
        Map<String, Object> productDetails = getDatabaseProductDetails();
        // Reads the "version" entry of the buildInfo reply; for example, a reply with version
        // "6.0.4" yields "6.0.4".
        return CommonUtils.toString(productDetails.get("version"));
    }

    @Override
    public Map<String, Object> getDatabaseProductDetails() {
        if (buildInfo == null) {
            try {
                // Document implements Map<String, Object>, so the command reply is stored
                // directly. Any exception is only logged as a warning and does not reach the
                // caller.
                buildInfo = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
            } catch (Exception e) {
                log.warn("Error getting build info", e);
            }
            // Makes the method never return null. Because an empty map is non-null, a failed
            // lookup is not repeated on later calls.
            if (buildInfo == null) {
                buildInfo = new HashMap<>();
            }
        }
        return buildInfo;
    }

    @Override
    public boolean supportsBatchUpdates() {
        return true;
    }

    @Override
    public Version getDatabaseVersion() {
        // The OSGi Version constructor parses the product version string, so "6.0.4" becomes major
        // 6, minor 0, micro 4. A non-numeric component makes it throw IllegalArgumentException.
        return new Version(getDatabaseProductVersion());
    }

    @Override
    public String getDriverName() {
        return "mongo-java-driver";
    }

    @Override
    public String getDriverVersion() {
        return "4.7.2";
    }

    private Bundle getDriverBundle() {
        // Looks up the driver by OSGi bundle symbolic name and throws IllegalStateException
        // instead of returning null when no such bundle is installed.
        Bundle bundle = Platform.getBundle("org.mongodb.mongo-java-driver");
        if (bundle == null) {
            throw new IllegalStateException("Mongo driver bundle 'org.mongodb.mongo-java-driver' not found");
        }
        return bundle;
    }

    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        // Mongo databases appear as catalogs. The schema and procedure terms return null, so only
        // the catalog level is named.
        return "Database";
    }

    @Override
    public boolean supportsTransactions() {
        return true;
    }

    @Override
    public boolean supportsSavepoints() {
        return false;
    }

    @Override
    public boolean supportsReferentialIntegrity() {
        return false;
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public boolean supportsStoredCode() {
        return true;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        return null;
    }

    @Override
    public boolean isDynamicMetadata() {
        return true;
    }
}
