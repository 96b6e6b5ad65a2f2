/*
 * Stand-in for the host platform's AI function kinds: only the constants this project uses.
 */
package org.jkiss.dbeaver.model.ai;

public enum AIFunctionType {
    ACTION
}
