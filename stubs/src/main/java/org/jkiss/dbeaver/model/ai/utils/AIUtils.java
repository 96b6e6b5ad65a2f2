/*
 * Stand-in for the host platform's AI helpers: only the members this project calls.
 */
package org.jkiss.dbeaver.model.ai.utils;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AISettings;
import org.jkiss.dbeaver.model.ai.registry.AISettingsManager;
import org.jkiss.utils.CommonUtils;

public final class AIUtils {

    private AIUtils() {
    }

    /** AI is on and the AI service has an API token. */
    public static boolean hasValidConfiguration() throws DBException {
        AISettings settings = AISettingsManager.getInstance().getSettings();
        return !settings.isAiDisabled() && !CommonUtils.isEmpty(settings.getApiToken());
    }
}
