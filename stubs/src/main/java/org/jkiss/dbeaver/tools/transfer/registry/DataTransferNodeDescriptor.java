/*
 * Stand-in for the host platform's data transfer node descriptor: a node (producer or consumer) and its
 * processors, as declared in plugin.xml.
 */
package org.jkiss.dbeaver.tools.transfer.registry;

import org.w3c.dom.Element;
import stubs.registry.PluginXml;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the id, class name and processors; the host's descriptor also reads the node's name,
 * description, icon and type.
 */
public class DataTransferNodeDescriptor {

    private final String id;
    private String className;
    private final List<DataTransferProcessorDescriptor> processors = new ArrayList<>();

    DataTransferNodeDescriptor(String id) {
        this.id = id;
    }

    void addDeclaration(Element element) {
        if (element.hasAttribute("class")) {
            className = element.getAttribute("class");
        }
        for (Element processor : PluginXml.children(element, "processor")) {
            processors.add(new DataTransferProcessorDescriptor(this, processor));
        }
    }

    public String getId() {
        return id;
    }

    String getClassName() {
        return className;
    }

    public DataTransferProcessorDescriptor[] getProcessors() {
        return processors.toArray(DataTransferProcessorDescriptor[]::new);
    }

    public DataTransferProcessorDescriptor getProcessor(String id) {
        return processors.stream().filter(processor -> processor.getId().equals(id)).findFirst().orElse(null);
    }
}
