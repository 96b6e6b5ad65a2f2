/*
 * Stand-in for the host platform's data transfer processor type: what a processor descriptor creates.
 */
package org.jkiss.dbeaver.tools.transfer;

public interface IDataTransferProcessor {
}
