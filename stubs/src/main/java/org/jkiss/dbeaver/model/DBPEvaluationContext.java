/*
 * Stand-in for the host platform's contexts a name is evaluated in.
 */
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    UI, DML, DDL
}
