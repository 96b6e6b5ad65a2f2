/*
 * Stand-in for the host platform's map of dialog settings: the settings' values by key and their
 * sections as nested maps, read when the map is made.
 */
package org.jkiss.dbeaver.ui;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import stubs.registry.PluginXml;

public class DialogSettingsMap extends AbstractMap<String, Object> {

    private final Map<String, Object> values;

    public DialogSettingsMap(IDialogSettings settings) {
        // JFace names no keys but saves them all: read them from what it saves.
        try {
            StringWriter saved = new StringWriter();
            settings.save(saved);
            values = read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(saved.toString()))).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the dialog settings " + settings.getName(), e);
        }
    }

    private static Map<String, Object> read(Element section) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Element child : PluginXml.children(section, null)) {
            switch (child.getTagName()) {
                case "item" -> result.put(child.getAttribute("key"), child.getAttribute("value"));
                case "list" -> result.put(child.getAttribute("key"),
                    PluginXml.children(child, "item").stream().map(item -> item.getAttribute("value")).toList());
                case "section" -> result.put(child.getAttribute("name"), read(child));
                default -> {
                }
            }
        }
        return result;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return values.entrySet();
    }
}
