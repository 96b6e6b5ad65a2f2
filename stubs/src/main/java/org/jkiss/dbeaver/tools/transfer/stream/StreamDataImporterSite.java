/*
 * Stand-in for the host platform's importer site: what the stream producer hands an importer (its
 * settings, the source mapping and the processor properties).
 */
package org.jkiss.dbeaver.tools.transfer.stream;

import java.util.Map;

public class StreamDataImporterSite {

    private final StreamProducerSettings settings;
    private final StreamEntityMapping sourceObject;
    private final Map<String, Object> processorProperties;

    public StreamDataImporterSite(StreamProducerSettings settings, StreamEntityMapping sourceObject, Map<String, Object> processorProperties) {
        this.settings = settings;
        this.sourceObject = sourceObject;
        this.processorProperties = processorProperties;
    }

    public StreamProducerSettings getSettings() {
        return settings;
    }

    public StreamEntityMapping getSourceObject() {
        return sourceObject;
    }

    public Map<String, Object> getProcessorProperties() {
        return processorProperties;
    }
}
