/*
 * Lists the allowed export format identifiers for an AI function parameter. It takes them from the
 * processors of the registry node for the stream transfer consumer, and the base class supplies
 * the rest.
 */
package com.renritor.data.transfer.ui.ai.function;

import org.jkiss.dbeaver.tools.transfer.registry.DataTransferNodeDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferRegistry;
import org.jkiss.dbeaver.tools.transfer.stream.StreamTransferConsumer;

public class AIExportFormatValueProvider extends AITransferFormatValueProvider {
    @Override
    protected String getDirection() {
        // Inserted into the base class description, which then reads "Every registered output
        // format identifier is supported."
        return "output";
    }

    @Override
    protected DataTransferNodeDescriptor getNode() {
        return DataTransferRegistry.getInstance().getNodeByType(StreamTransferConsumer.class);
    }
}
