/*
 * Stand-in for the host platform's JSON helpers: values read from a map parsed from JSON.
 */
package org.jkiss.dbeaver.model.data.json;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Map;

public final class JSONUtils {

    private JSONUtils() {
    }

    /** ISO 8601 in UTC, such as 2024-05-01T10:00:00Z. */
    public static String formatISODate(Date date) {
        return date.toInstant().toString();
    }

    /** The date of an ISO 8601 text; null when it is not one. */
    public static Date parseDate(String text) {
        try {
            return Date.from(Instant.parse(text));
        } catch (DateTimeParseException e) {
            return null;
        }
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
