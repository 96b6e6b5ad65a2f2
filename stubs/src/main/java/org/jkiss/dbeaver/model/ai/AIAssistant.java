/*
 * Stand-in for the host platform's AI assistant: checks the AI configuration and hands a request
 * to the AI engine, whose language model is stood in by stubs.ai.LanguageModel.
 */
package org.jkiss.dbeaver.model.ai;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.utils.AIUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import stubs.ai.LanguageModel;

public class AIAssistant {

    public boolean hasValidConfiguration() throws DBException {
        return AIUtils.hasValidConfiguration();
    }

    /** The model's answer to the request, following the instructions. */
    public String requestCompletion(DBRProgressMonitor monitor, String instructions, String request) throws DBException {
        if (!hasValidConfiguration()) {
            throw new DBException("AI token not specified");
        }
        monitor.subTask("Ask the AI");
        return LanguageModel.complete(instructions, request);
    }
}
