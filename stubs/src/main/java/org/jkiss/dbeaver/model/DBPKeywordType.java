/*
 * Stand-in for the host platform's kinds of dialect keywords.
 */
package org.jkiss.dbeaver.model;

public enum DBPKeywordType {
    KEYWORD, FUNCTION, TYPE, OTHER
}
