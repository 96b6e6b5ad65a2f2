/*
 * Stand-in for the host platform's nullness annotation.
 */
package org.jkiss.code;

public @interface Nullable {
}
