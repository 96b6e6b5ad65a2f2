/*
 * Turns an object into a map from field name to value by reflection, so a plain settings object
 * can travel as a property map.
 */
package com.renritor.jdbc.upd.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UPD utilities
 */
public class UPDUtils {

    /**
     * The object's instance fields by name
     */
    public static Map<String, Object> saveToMap(Object object) throws UPDException {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            // getDeclaredFields gives only this class's own fields, not inherited ones, and the
            // LinkedHashMap keeps them in the order reflection returns.
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    result.put(field.getName(), field.get(object));
                }
            }
        } catch (IllegalAccessException e) {
            throw new UPDException("Cannot save " + object.getClass().getSimpleName(), e);
        }
        return result;
    }
}
