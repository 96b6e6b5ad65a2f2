/*
 * Stand-in for the host platform's data transfer registry: the nodes and processors declared under the
 * extension point "dataTransfer" of every plugin.xml on the class path. A <node> element declares a node
 * or, naming an id already declared, adds its <processor> children to that node.
 */
package org.jkiss.dbeaver.tools.transfer.registry;

import org.w3c.dom.Element;
import stubs.registry.PluginXml;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataTransferRegistry {

    private static DataTransferRegistry instance;

    private final Map<String, DataTransferNodeDescriptor> nodes = new LinkedHashMap<>();

    private DataTransferRegistry() {
        for (Element element : PluginXml.extensions("dataTransfer")) {
            nodes.computeIfAbsent(element.getAttribute("id"), DataTransferNodeDescriptor::new).addDeclaration(element);
        }
    }

    public static synchronized DataTransferRegistry getInstance() {
        if (instance == null) {
            instance = new DataTransferRegistry();
        }
        return instance;
    }

    public DataTransferNodeDescriptor getNodeById(String id) {
        return nodes.get(id);
    }

    /** The node whose declared class is the given type. */
    public DataTransferNodeDescriptor getNodeByType(Class<?> type) {
        return nodes.values().stream().filter(node -> type.getName().equals(node.getClassName())).findFirst().orElse(null);
    }
}
