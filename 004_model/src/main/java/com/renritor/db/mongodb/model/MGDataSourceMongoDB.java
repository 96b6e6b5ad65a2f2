/*
 * MongoDB-specific variant of MGDataSource that reports "MongoDB" as its database type and decides
 * from the server version and a connection property whether server-side eval is allowed.
 */
package com.renritor.db.mongodb.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class MGDataSourceMongoDB extends MGDataSource {

    public MGDataSourceMongoDB(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        super(monitor, container);
    }

    @Override
    public boolean isEvalSupported() {
        // Eval is allowed only when the server is older than 4.2 and the connection property
        // forceClientSideJS is not true. For example, a 4.0 server without the property gives
        // true, and any 4.2 server gives false.
        return !isServerVersionAtLeast(4, 2) && !CommonUtils.toBoolean(getContainer().getConnectionConfiguration().getProperty("forceClientSideJS"));
    }

    @Override
    public String getDatabaseType() {
        return "MongoDB";
    }
}
