/*
 * Stand-in for the host platform's data transfer settings: one pipe per producer (sharing the
 * consumer when there is one), the processor (none between databases) and the settings of each
 * kind of node.
 */
package org.jkiss.dbeaver.tools.transfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;

public class DataTransferSettings {

    private final List<DataTransferPipe> dataPipes;
    private final Map<Class<?>, IDataTransferSettings> nodeSettings = new HashMap<>();
    private DataTransferProcessorDescriptor processor;

    public DataTransferSettings(List<? extends IDataTransferProducer> producers, List<? extends IDataTransferConsumer> consumers) {
        this.dataPipes = IntStream.range(0, producers.size())
            .mapToObj(i -> new DataTransferPipe(producers.get(i), consumers.get(consumers.size() == 1 ? 0 : i)))
            .toList();
    }

    public List<DataTransferPipe> getDataPipes() {
        return dataPipes;
    }

    public DataTransferProcessorDescriptor getProcessor() {
        return processor;
    }

    public IDataTransferSettings getNodeSettings(IDataTransferNode node) {
        return nodeSettings.computeIfAbsent(node.getClass(), it -> node.createSettings());
    }
}
