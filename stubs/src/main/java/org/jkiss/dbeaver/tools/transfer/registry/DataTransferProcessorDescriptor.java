/*
 * Stand-in for the host platform's data transfer processor descriptor: a processor (format) of a node,
 * its properties with their defaults, and a new instance of its class for each transfer.
 */
package org.jkiss.dbeaver.tools.transfer.registry;

import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.tools.transfer.IDataTransferProcessor;
import org.w3c.dom.Element;
import stubs.registry.PluginXml;

public class DataTransferProcessorDescriptor {

    private final DataTransferNodeDescriptor node;
    private final Element element;
    private final DBPPropertyDescriptor[] properties;

    DataTransferProcessorDescriptor(DataTransferNodeDescriptor node, Element element) {
        this.node = node;
        this.element = element;
        // Properties keep only the id and the default as text here; the host's also carry a name
        // and type and convert the default by type.
        this.properties = PluginXml.children(element, "property").stream()
            .map(property -> new Property(property.getAttribute("id"), property.getAttribute("defaultValue")))
            .toArray(DBPPropertyDescriptor[]::new);
    }

    public String getId() {
        return element.getAttribute("id");
    }

    public String getFullId() {
        return node.getId() + ":" + getId();
    }

    public String getName() {
        return element.getAttribute("name");
    }

    /**
     * A processor without aiFormatId gives an empty string here, as DOM does, where the host's
     * descriptor gives null.
     */
    public String getAIFormatId() {
        return element.getAttribute("aiFormatId");
    }

    public DBPPropertyDescriptor[] getProperties() {
        return properties;
    }

    public IDataTransferProcessor getInstance() {
        return PluginXml.createInstance(element, "class", IDataTransferProcessor.class);
    }

    private record Property(String id, Object defaultValue) implements DBPPropertyDescriptor {

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Object getDefaultValue() {
            return defaultValue;
        }
    }
}
