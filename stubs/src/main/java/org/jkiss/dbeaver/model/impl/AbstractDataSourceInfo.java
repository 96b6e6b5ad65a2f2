/*
 * Stand-in for the host platform's base of data source information.
 */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.osgi.framework.Version;

import java.util.Collection;
import java.util.Map;

public abstract class AbstractDataSourceInfo {
    public abstract boolean isReadOnlyData();

    public abstract boolean isReadOnlyMetaData();

    public abstract String getDatabaseProductName();

    public abstract String getDatabaseProductVersion();

    public abstract Map<String, Object> getDatabaseProductDetails();

    public abstract Version getDatabaseVersion();

    public abstract String getDriverName();

    public abstract String getDriverVersion();

    public abstract String getSchemaTerm();

    public abstract String getProcedureTerm();

    public abstract String getCatalogTerm();

    public abstract boolean supportsBatchUpdates();

    public abstract boolean supportsTransactions();

    public abstract boolean supportsSavepoints();

    public abstract boolean supportsReferentialIntegrity();

    public abstract boolean supportsIndexes();

    public abstract boolean supportsStoredCode();

    public abstract Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation();

    public abstract boolean isDynamicMetadata();
}
