/*
 * Builds the allowed format identifiers for an AI function parameter, plus a prose description of
 * them, from the processors of a registry node that the subclass chooses. Both public methods read
 * the same processor stream from getProcessors, sorted by AI format id. Both return null when the
 * node is missing or has no processors.
 */
package com.renritor.data.transfer.ui.ai.function;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jkiss.dbeaver.model.ai.AIFunctionParameterValueProvider;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferNodeDescriptor;
import org.jkiss.dbeaver.tools.transfer.registry.DataTransferProcessorDescriptor;

abstract class AITransferFormatValueProvider implements AIFunctionParameterValueProvider {
    @Override
    public String[] getValidValues() {
        String[] formats = getProcessors()
            .map(DataTransferProcessorDescriptor::getAIFormatId)
            .distinct()
            .toArray(String[]::new);
        // An empty array becomes null, which matches the null that the description method returns
        // in the same case.
        return formats.length == 0 ? null : formats;
    }

    @Override
    public String getValidValuesDescription() {
        // Collected into a list because the processors are streamed twice below, and a stream can
        // be consumed only once.
        List<DataTransferProcessorDescriptor> processors = getProcessors().toList();
        if (processors.isEmpty()) {
            return null;
        }

        String identifiers = processors.stream()
            .map(DataTransferProcessorDescriptor::getAIFormatId)
            .distinct()
            .collect(Collectors.joining(", "));
        // An alias is listed only when the AI id differs from the processor name, ignoring case.
        // For example, id "csv" with name "CSV" is skipped, while id "xlsx" with name "Excel"
        // gives "'xlsx' selects 'Excel'".
        String aliases = processors.stream()
            .filter(processor -> !processor.getAIFormatId().equalsIgnoreCase(processor.getName()))
            .map(processor -> "'" + processor.getAIFormatId() + "' selects '" + processor.getName() + "'")
            .collect(Collectors.joining(", "));
        String description = "Every registered " + getDirection() + " format identifier is supported. "
            + "When listing or offering formats, include every identifier: " + identifiers;
        // The alias sentence is appended only when at least one processor produced an alias.
        return aliases.isEmpty() ? description : description + ". Format aliases: " + aliases;
    }

    protected abstract String getDirection();

    protected abstract DataTransferNodeDescriptor getNode();

    private Stream<DataTransferProcessorDescriptor> getProcessors() {
        DataTransferNodeDescriptor node = getNode();
        if (node == null) {
            return Stream.empty();
        }
        return Arrays.stream(node.getProcessors())
            .sorted(Comparator.comparing(DataTransferProcessorDescriptor::getAIFormatId));
    }
}
