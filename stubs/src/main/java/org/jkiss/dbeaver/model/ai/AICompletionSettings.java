/*
 * Stand-in for the host platform's older name of the AI context settings of a data source.
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class AICompletionSettings extends AIContextSettingsDataSource {

    public AICompletionSettings(DBPDataSourceContainer dataSourceContainer) {
        super(dataSourceContainer);
    }
}
