/*
 * Stand-in for the host platform's general utilities: only the members this project calls.
 */
package org.jkiss.utils;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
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
}
