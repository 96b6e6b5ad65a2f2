/*
 * Supplies the import side of the transfer format choices: the "input" direction and the transfer
 * node registered under the id "stream_producer".
 */
package com.renritor.data.transfer.ui.ai.function;

import org.jkiss.dbeaver.tools.transfer.registry.DataTransferNodeDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferRegistry;

public class AIImportFormatValueProvider extends AITransferFormatValueProvider {

    @Override
    protected String getDirection() {
        return "input";
    }

    @Override
    protected DataTransferNodeDescriptor getNode() {
        return DataTransferRegistry.getInstance().getNodeById("stream_producer");
    }
}
