/*
 * Stand-in for the host platform's SQL script context; the stand-in's queries run without one.
 */
package org.jkiss.dbeaver.model.sql;

public class SQLScriptContext {
}
