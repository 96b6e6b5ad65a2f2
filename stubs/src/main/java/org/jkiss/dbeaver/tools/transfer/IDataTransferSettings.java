/*
 * Stand-in for the host platform's settings of a data transfer node.
 */
package org.jkiss.dbeaver.tools.transfer;

public interface IDataTransferSettings {
}
