/*
 * Stand-in for the host platform's general utilities: only the members this project calls.
 */
package org.jkiss.utils;

import java.util.Collection;
import java.util.List;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A missing or empty value gives the default; otherwise a Boolean as it is, any other value by its text. */
    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        return isEmpty(toString(value)) ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /** The constant of that name, or the default when the name is empty or names none. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        try {
            return isEmpty(name) ? defaultValue : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The value, or an empty string for null. */
    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean toBoolean(Object value) {
        return toBoolean(value, false);
    }

    /** A Boolean as it is, any other value parsed from its text; the default for null. */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Boolean bool ? bool : Boolean.parseBoolean(value.toString().trim());
    }

    /** The constant of that name, or null when the name is empty or names none. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String name) {
        return valueOf(type, name, null);
    }

    /** The collection, or an empty one for null. */
    public static <T> Collection<T> safeCollection(Collection<T> collection) {
        return collection == null ? List.of() : collection;
    }

    public static long toLong(Object value) {
        if (value instanceof Number number) {
            return number.longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
