/*
 * Asks the AI assistant for suggested target column types for a batch of transfer mappings, then
 * writes those suggestions onto the mapping attributes in place. One request carries every
 * container, the data source of the first container, and the target container. Each table in the
 * response is paired with a container that has the same source name. Within that table, each
 * source column finds a suggested column by name, or also by type, depending on the MappingMode.
 */
package com.renritor.data.transfer.ui;

import com.renritor.model.ai.AIAssistantPro;
import com.renritor.model.ai.dt.DTTContainer;
import com.renritor.model.ai.dt.DTTargetColumnInfo;
import com.renritor.model.ai.dt.DTTargetTableInfo;
import com.renritor.model.ai.dt.ResolveTargetTypeRequest;
import com.renritor.model.ai.dt.ResolveTargetTypeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.ai.registry.AIAssistantRegistry;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;

public class DTTargetTypeResolver {
    /**
     * Returns nothing; its only effect is the setTargetType calls on attributes of the given
     * containers, and attributes with no match keep their current target type.
     */
    public void resolve(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBSObjectContainer targetContainer,
        @NotNull List<DTTContainer> containerList,
        @NotNull MappingMode currentMappingMode
    ) throws DBException {
        // The early return means no assistant is created for an empty batch, and it also keeps
        // getFirst below from throwing NoSuchElementException.
        if (containerList.isEmpty()) {
            return;
        }
        // Only the first container's source data source goes into the request, so the batch is
        // treated as coming from one data source.
        DBPDataSource sourceDataSource = containerList.getFirst().container().getSource().getDataSource();
        ResolveTargetTypeRequest resolveTargetTypeRequest = new ResolveTargetTypeRequest(
            sourceDataSource,
            containerList,
            targetContainer
        );
        // The registry's assistant must be an AIAssistantPro, because resolveTargetType exists
        // only there; any other type fails here with ClassCastException.
        AIAssistantPro assistant = (AIAssistantPro) AIAssistantRegistry.getInstance()
            .createAssistant(
                DBWorkbench.getPlatform().getWorkspace()
            );
        ResolveTargetTypeResponse resolveTargetTypeResponse = assistant.resolveTargetType(
            monitor,
            resolveTargetTypeRequest
        );
        // Keyed by source name. Containers that share a source name (tables of different schemas)
        // take the response's tables of that name in request order.
        Map<String, List<DatabaseMappingContainer>> nameToMappingContainer = containerList
            .stream()
            .collect(
                Collectors.groupingBy(
                    it -> it.container().getSource().getName(),
                    Collectors.mapping(DTTContainer::container, Collectors.toCollection(ArrayList::new))
                )
            );


        // Example: two containers named "orders" and a response listing "orders" twice give the
        // first table to the first container and the second to the second; a third "orders" table,
        // or a name no container has, is skipped.
        for (DTTargetTableInfo table : resolveTargetTypeResponse.tableList()) {
            List<DatabaseMappingContainer> sameName = nameToMappingContainer.get(table.name());
            if (sameName == null || sameName.isEmpty()) {
                continue;
            }
            // Removing the container consumes it, so each container receives at most one response
            // table.
            DatabaseMappingContainer mappingContainer = sameName.removeFirst();
            // Column names must be unique within a response table, because Collectors.toMap throws
            // IllegalStateException on a duplicate key.
            Map<String, DTTargetColumnInfo> byName = table.columns().stream()
                .collect(Collectors.toMap(DTTargetColumnInfo::name, c -> c));

            for (DatabaseMappingAttribute mapping : mappingContainer.getAttributeMappings()) {
                DBSAttributeBase src = mapping.getSource();
                // A mapping with no source attribute has no name or type to match on, so it is
                // left untouched.
                if (src == null)
                {
                    continue;
                }
                DTTargetColumnInfo match = null;

                // COLUMN_NAMES accepts only an exact name match. DATA_TYPES and ALL run the same
                // code: name first, then the first column whose suggested type equals the source
                // type name, ignoring case. Example: source "id" of type INTEGER with no "id"
                // column, but a column "user_id" suggested as "integer", takes user_id's types.
                switch (currentMappingMode) {
                    case COLUMN_NAMES:
                        match = byName.get(src.getName());
                        break;

                    case DATA_TYPES:
                    case ALL:
                        match = byName.get(src.getName());
                        if(match == null){
                            for (DTTargetColumnInfo c : table.columns()) {
                                if (c.targetDataType().equalsIgnoreCase(src.getTypeName())) {
                                    match = c;
                                    break;
                                }
                            }
                        }
                        break;
                }

                if (match != null) {
                    mapping.setTargetType(match.targetDataType(), match.targetDataTypeFullName());
                }
            }

        }
    }
}
