/*
 * Stand-in for the host platform's AI function: what the AI engine calls by the id that
 * plugin.xml declares, with the parameters the model chose.
 */
package org.jkiss.dbeaver.model.ai;

import java.util.Map;

import org.jkiss.dbeaver.DBException;

public interface AIFunction {

    AIFunctionResult callFunction(AIFunctionContext context, Map<String, Object> parameters) throws DBException;
}
