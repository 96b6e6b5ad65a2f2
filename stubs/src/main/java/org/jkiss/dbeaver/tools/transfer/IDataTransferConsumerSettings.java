/*
 * Stand-in for the host platform's data transfer consumer settings type.
 */
package org.jkiss.dbeaver.tools.transfer;

public interface IDataTransferConsumerSettings {
}
