/*
 * Asks an AI prompt to suggest target column types for data transfer mappings and writes the
 * answers back into those mappings. A single request is built from the first container's source
 * data source, the target container and the whole container list. Each table in the answer is
 * paired with a waiting container of the same source name. Inside that pair, each attribute
 * mapping is matched to a suggested column according to the mapping mode. Only matched attributes
 * get a target type; all others keep what they had.
 */
package com.renritor.data.transfer.ui.ai.wizard;

import com.renritor.model.ai.prompt.dt.AIPromptResolveDataTypes;
import com.renritor.model.ai.prompt.dt.DTTContainer;
import com.renritor.model.ai.prompt.dt.DTTargetColumnInfo;
import com.renritor.model.ai.prompt.dt.DTTargetTableInfo;
import com.renritor.model.ai.prompt.dt.ResolveTargetTypeRequest;
import com.renritor.model.ai.prompt.dt.ResolveTargetTypeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingAttribute;
import org.jkiss.dbeaver.tools.transfer.database.DatabaseMappingContainer;

public class DTTargetTypeResolver {
    public void resolve(
        DBRProgressMonitor monitor,
        DBSObjectContainer targetContainer,
        List<DTTContainer> containerList,
        MappingMode currentMappingMode
    ) throws DBException {
        // An empty list returns before any AI request is sent.
        if (containerList.isEmpty()) {
            return;
        }

        // Only the first container's source data source goes into the request, even though the
        // request covers every container.
        DBPDataSource sourceDataSource = containerList.getFirst().container().getSource().getDataSource();
        ResolveTargetTypeRequest resolveTargetTypeRequest = new ResolveTargetTypeRequest(sourceDataSource, containerList, targetContainer);

        ResolveTargetTypeResponse resolveTargetTypeResponse =
            AIPromptResolveDataTypes.resolveTargetType(monitor, DBWorkbench.getPlatform().getWorkspace(), resolveTargetTypeRequest);

        // Keyed by source name. Containers that share a source name (tables of different schemas)
        // take the answer's tables of that name in request order.
        Map<String, List<DatabaseMappingContainer>> nameToMappingContainer = containerList.stream()
            .collect(Collectors.groupingBy(it -> it.container().getSource().getName(),
                Collectors.mapping(DTTContainer::container, Collectors.toCollection(ArrayList::new))));

        for (DTTargetTableInfo table : resolveTargetTypeResponse.tableList()) {
            // Answer tables whose name matches no container, or whose same-named containers are
            // all used up, are skipped.
            List<DatabaseMappingContainer> sameName = nameToMappingContainer.get(table.name());
            if (sameName == null || sameName.isEmpty()) {
                continue;
            }
            // removeFirst consumes containers in request order: with two "users" containers from
            // schemas a and b, the first "users" answer goes to a and the second to b.
            DatabaseMappingContainer mappingContainer = sameName.removeFirst();
            // Collectors.toMap throws IllegalStateException if one answer table repeats a column
            // name.
            Map<String, DTTargetColumnInfo> byName = table.columns().stream()
                .collect(Collectors.toMap(DTTargetColumnInfo::name, c -> c));
            for (DatabaseMappingAttribute mapping : mappingContainer.getAttributeMappings()) {
                DBSAttributeBase src = mapping.getSource();
                // Mappings without a source attribute have nothing to match, so they are left
                // untouched.
                if (src == null) {
                    continue;
                }
                // Target column matching is defined by current mapping mode
                DTTargetColumnInfo match = null;
                switch (currentMappingMode) {
                    case COLUMN_NAMES:
                        // In this mode only an exact, case-sensitive column name match counts.
                        match = byName.get(src.getName());
                        break;
                    case DATA_TYPES:
                    case ALL:
                        // Matches by name first, then falls back to the first column whose
                        // suggested type equals the source type name, ignoring case.
                        match = byName.get(src.getName());
                        if (match == null) {
                            for (DTTargetColumnInfo col : table.columns()) {
                                // Here the suggested target type is compared with the source type
                                // name; for example, source column "id" of type INTEGER with no
                                // "id" in the answer takes the first answered column whose
                                // targetDataType is "integer".
                                if (col.targetDataType().equalsIgnoreCase(src.getTypeName())) {
                                    match = col;
                                    break;
                                }
                            }
                        }
                        break;
                    // Any other mode matches nothing, so no target types change.
                    default:
                        break;
                }
                if (match != null) {
                    // Both the short type name and the full type name from the answer are set on
                    // the mapping.
                    mapping.setTargetType(match.targetDataType(), match.targetDataTypeFullName());
                }
            }
        }
    }
}
