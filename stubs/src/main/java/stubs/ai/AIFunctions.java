/*
 * Stand-in for the host platform's AI engine calling functions: the functions declared under
 * "aiFunctions" in plugin.xml, each called by its id with the parameters the model chose, and the
 * value providers of their parameters, whose values the engine offers to the model.
 */
package stubs.ai;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunction;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.ai.AIFunctionParameterValueProvider;
import org.jkiss.dbeaver.model.ai.AIFunctionResult;
import org.w3c.dom.Element;
import stubs.registry.PluginXml;

public final class AIFunctions {

    private AIFunctions() {
    }

    public static AIFunctionResult call(String id, AIFunctionContext context, Map<String, Object> parameters) throws DBException {
        return PluginXml.createInstance(declaration(id), "class", AIFunction.class).callFunction(context, parameters);
    }

    public static AIFunctionParameterValueProvider valueProvider(String functionId, String parameter) throws DBException {
        for (Element element : PluginXml.children(declaration(functionId), "parameter")) {
            if (element.getAttribute("name").equals(parameter) && element.hasAttribute("valueProvider")) {
                return PluginXml.createInstance(element, "valueProvider", AIFunctionParameterValueProvider.class);
            }
        }
        throw new DBException("Parameter " + parameter + " of " + functionId + " has no value provider");
    }

    private static Element declaration(String id) throws DBException {
        return PluginXml.extensions("aiFunctions").stream()
            .filter(function -> function.getAttribute("id").equals(id))
            .findFirst()
            .orElseThrow(() -> new DBException("No AI function " + id));
    }
}
