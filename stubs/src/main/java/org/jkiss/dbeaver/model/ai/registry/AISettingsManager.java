/*
 * Stand-in for the host platform's AI settings manager: the one AI settings object.
 */
package org.jkiss.dbeaver.model.ai.registry;

import org.jkiss.dbeaver.model.ai.AISettings;

public final class AISettingsManager {

    private static final AISettingsManager INSTANCE = new AISettingsManager();

    private final AISettings settings = new AISettings();

    public static AISettingsManager getInstance() {
        return INSTANCE;
    }

    public AISettings getSettings() {
        return settings;
    }
}
