/*
 * Stand-in for the host platform's extension registry: reads every plugin.xml on the class path
 * and hands out the elements declared under an extension point, and instances of declared classes.
 */
package stubs.registry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class PluginXml {

    private PluginXml() {
    }

    /** The child elements of every {@code <extension point="pointId">} in every plugin.xml. */
    public static List<Element> extensions(String pointId) {
        List<Element> result = new ArrayList<>();
        try {
            Enumeration<URL> resources = PluginXml.class.getClassLoader().getResources("plugin.xml");
            while (resources.hasMoreElements()) {
                try (InputStream in = resources.nextElement().openStream()) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    for (Element extension : children(root, "extension")) {
                        if (pointId.equals(extension.getAttribute("point"))) {
                            result.addAll(children(extension, null));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read plugin.xml", e);
        }
        return result;
    }

    /** Child elements with the given tag name (any name when null). */
    public static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && (name == null || name.equals(element.getTagName()))) {
                result.add(element);
            }
        }
        return result;
    }

    /** A new instance of the class named by the element's attribute, built with its no-argument constructor. */
    public static <T> T createInstance(Element element, String attribute, Class<T> type) {
        try {
            return type.cast(Class.forName(element.getAttribute(attribute)).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + element.getAttribute(attribute), e);
        }
    }
}
