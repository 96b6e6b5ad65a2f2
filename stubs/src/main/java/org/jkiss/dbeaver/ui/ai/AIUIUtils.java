/*
 * Stand-in for the host platform's AI UI helpers: the user's consent before metadata leaves for
 * the AI service, asked through the platform UI.
 */
package org.jkiss.dbeaver.ui.ai;

import org.jkiss.dbeaver.model.ai.AIContextSettingsDataSource;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public final class AIUIUtils {

    private AIUIUtils() {
    }

    public static boolean confirmMetaTransfer(AIContextSettingsDataSource settings) {
        return DBWorkbench.getPlatformUI().confirmAction("AI",
            "Send the table and column names, types and sample rows of '"
                + settings.getDataSourceContainer().getName() + "' to the AI service?");
    }
}
