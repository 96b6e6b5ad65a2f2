/*
 * Stand-in for the host platform's AI assistant registry: creates the assistant declared in
 * plugin.xml under "aiAssistant", or the host's own when none is.
 */
package org.jkiss.dbeaver.model.ai.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIAssistant;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import stubs.registry.PluginXml;

public final class AIAssistantRegistry {

    private static final AIAssistantRegistry INSTANCE = new AIAssistantRegistry();

    public static AIAssistantRegistry getInstance() {
        return INSTANCE;
    }

    public AIAssistant createAssistant(DBPWorkspace workspace) throws DBException {
        try {
            return PluginXml.extensions("aiAssistant").stream()
                .findFirst()
                .map(assistant -> PluginXml.createInstance(assistant, "class", AIAssistant.class))
                .orElseGet(AIAssistant::new);
        } catch (IllegalStateException e) {
            throw new DBException("Cannot create the AI assistant", e);
        }
    }
}
