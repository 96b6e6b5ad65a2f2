/*
 * Stand-in for the host platform's security helpers: only the members this project calls.
 */
package org.jkiss.utils;

import java.util.UUID;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }
}
