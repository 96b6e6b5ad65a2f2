/*
 * Stand-in for the host platform's data transfer node: a producer or consumer, and the settings
 * the transfer keeps for its kind.
 */
package org.jkiss.dbeaver.tools.transfer;

public interface IDataTransferNode {

    /** New settings for this kind of node, or null when it has none. */
    default IDataTransferSettings createSettings() {
        return null;
    }
}
