/*
 * Stand-in for the host platform's value transformer of object names in property editors.
 */
package org.jkiss.dbeaver.model.impl;

public class DBObjectNameCaseTransformer {
}
