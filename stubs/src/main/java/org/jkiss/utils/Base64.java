/*
 * Stand-in for the host platform's Base64 helper (java.util.Base64 underneath).
 */
package org.jkiss.utils;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
