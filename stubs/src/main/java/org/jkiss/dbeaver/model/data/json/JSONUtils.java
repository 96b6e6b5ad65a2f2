/*
 * Stand-in for the host platform's JSON helpers: values read from a map parsed from JSON.
 */
package org.jkiss.dbeaver.model.data.json;

import java.util.Map;

public final class JSONUtils {

    private JSONUtils() {
    }

    /** The value's text, or null when it is missing. */
    public static String getString(Map<String, Object> map, String name) {
        Object value = map.get(name);
        return value == null ? null : value.toString();
    }

    /** The nested object, or an empty one when it is missing or no object. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getObject(Map<String, Object> map, String name) {
        return map.get(name) instanceof Map<?, ?> object ? (Map<String, Object>) object : Map.of();
    }
}
