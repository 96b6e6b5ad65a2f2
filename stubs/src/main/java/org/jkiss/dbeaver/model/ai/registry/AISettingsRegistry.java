/*
 * Stand-in for the host platform's older name of the AI settings manager.
 */
package org.jkiss.dbeaver.model.ai.registry;

public final class AISettingsRegistry {

    private AISettingsRegistry() {
    }

    public static AISettingsManager getInstance() {
        return AISettingsManager.getInstance();
    }
}
