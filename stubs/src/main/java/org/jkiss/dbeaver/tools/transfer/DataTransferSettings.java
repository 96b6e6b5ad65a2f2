/*
 * Stand-in for the host platform's data transfer settings: one pipe per producer (sharing the
 * consumer when there is one), the processor (none between databases) and the settings of each
 * kind of node. Settings made from a configuration also keep their consumers (a transfer whose
 * producer the user has still to choose has no pipes yet), the producer node and the processor the
 * configuration names, and the processor's properties.
 */
package org.jkiss.dbeaver.tools.transfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferNodeDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferRegistry;

public class DataTransferSettings {

    private final List<DataTransferPipe> dataPipes;
    private final Map<Class<?>, IDataTransferSettings> nodeSettings = new HashMap<>();
    private DataTransferProcessorDescriptor processor;
    private List<? extends IDataTransferConsumer> consumers = List.of();
    private DataTransferNodeDescriptor producerNode;
    private Map<String, Object> processorProperties = Map.of();

    public DataTransferSettings(List<? extends IDataTransferProducer> producers, List<? extends IDataTransferConsumer> consumers) {
        this.dataPipes = IntStream.range(0, producers.size())
            .mapToObj(i -> new DataTransferPipe(producers.get(i), consumers.get(consumers.size() == 1 ? 0 : i)))
            .toList();
    }

    /**
     * Settings from a configuration: "producer" names the producer node, "processor" its processor,
     * and "processors" holds the properties of each processor by its full id. The stand-in keeps no
     * state and has no use for the host's flags.
     */
    public DataTransferSettings(
        List<? extends IDataTransferProducer> producers,
        List<? extends IDataTransferConsumer> consumers,
        Map<String, Object> configuration,
        DataTransferState state,
        boolean... flags
    ) {
        this(producers, consumers);
        this.consumers = consumers;
        producerNode = DataTransferRegistry.getInstance().getNodeById(JSONUtils.getString(configuration, "producer"));
        processor = producerNode == null ? null : producerNode.getProcessor(JSONUtils.getString(configuration, "processor"));
        if (processor != null) {
            processorProperties = JSONUtils.getObject(JSONUtils.getObject(configuration, "processors"), processor.getFullId());
        }
    }

    public List<? extends IDataTransferConsumer> getConsumers() {
        return consumers;
    }

    public DataTransferNodeDescriptor getProducerNode() {
        return producerNode;
    }

    public Map<String, Object> getProcessorProperties() {
        return processorProperties;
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
