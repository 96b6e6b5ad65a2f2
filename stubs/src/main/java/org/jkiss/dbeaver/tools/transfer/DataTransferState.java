/*
 * Stand-in for the host platform's data transfer state; a new transfer has nothing in it.
 */
package org.jkiss.dbeaver.tools.transfer;

public class DataTransferState {
}
