/*
 * Stand-in for the host platform's settings of the stream (file) consumer: only whether the output
 * goes to the clipboard instead of a file.
 */
package org.jkiss.dbeaver.tools.transfer.stream;

import org.jkiss.dbeaver.tools.transfer.IDataTransferConsumerSettings;

public class StreamConsumerSettings implements IDataTransferConsumerSettings {

    private boolean outputClipboard;

    public boolean isOutputClipboard() {
        return outputClipboard;
    }

    public void setOutputClipboard(boolean outputClipboard) {
        this.outputClipboard = outputClipboard;
    }
}
