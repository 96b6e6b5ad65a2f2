/*
 * Stand-in for the host platform's AI context settings of a data source.
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class AIContextSettingsDataSource {

    private final DBPDataSourceContainer dataSourceContainer;

    public AIContextSettingsDataSource(DBPDataSourceContainer dataSourceContainer) {
        this.dataSourceContainer = dataSourceContainer;
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }
}
