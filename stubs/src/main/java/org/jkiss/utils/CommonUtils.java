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

    public static boolean getBoolean(Object value, boolean defaultValue) {
        return toBoolean(value, defaultValue);
    }
}
