/*
 * Stand-in for the host platform's property text lengths.
 */
package org.jkiss.dbeaver.model.meta;

public enum PropertyLength {
    LINE, MULTILINE
}
