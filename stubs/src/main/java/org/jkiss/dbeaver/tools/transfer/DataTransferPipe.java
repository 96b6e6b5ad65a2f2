/*
 * Stand-in for the host platform's data transfer pipe: one producer joined to one consumer.
 */
package org.jkiss.dbeaver.tools.transfer;

public class DataTransferPipe {

    private final IDataTransferProducer producer;
    private IDataTransferConsumer consumer;

    public DataTransferPipe(IDataTransferProducer producer, IDataTransferConsumer consumer) {
        this.producer = producer;
        this.consumer = consumer;
    }

    public IDataTransferProducer getProducer() {
        return producer;
    }

    public IDataTransferConsumer getConsumer() {
        return consumer;
    }

    public void setConsumer(IDataTransferConsumer consumer) {
        this.consumer = consumer;
    }

    /** The stand-in's producers and consumers need no preparation before a transfer. */
    public void initPipe(DataTransferSettings settings, int pipeIndex, int totalPipes) {
    }
}
