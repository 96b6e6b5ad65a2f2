/*
 * Serves target type resolution for the older dt records by converting them to the prompt.dt
 * request, passing that with the platform workspace to AIPromptResolveDataTypes.resolveTargetType,
 * and converting each answered table and column back into dt records in the same order.
 */
package com.renritor.model.ai;

import com.renritor.model.ai.dt.DTTargetColumnInfo;
import com.renritor.model.ai.dt.DTTargetTableInfo;
import com.renritor.model.ai.dt.ResolveTargetTypeRequest;
import com.renritor.model.ai.dt.ResolveTargetTypeResponse;
import com.renritor.model.ai.prompt.dt.AIPromptResolveDataTypes;
import com.renritor.model.ai.prompt.dt.DTTContainer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIAssistant;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * The AI assistant that the host's registry creates (declared in plugin.xml). Its target type
 * resolution, used by the older mapping page, runs the same request as
 * {@link AIPromptResolveDataTypes}.
 */
public class AIAssistantPro extends AIAssistant {

    public ResolveTargetTypeResponse resolveTargetType(
        DBRProgressMonitor monitor,
        ResolveTargetTypeRequest request
    ) throws DBException {
        // Each dt row callback is handed on as a method reference, so source rows are read only
        // when the prompt side calls getRows, not during this conversion.
        var response = AIPromptResolveDataTypes.resolveTargetType(
            monitor,
            DBWorkbench.getPlatform().getWorkspace(),
            new com.renritor.model.ai.prompt.dt.ResolveTargetTypeRequest(
                request.sourceDataSource(),
                request.containers().stream()
                    .map(it -> new DTTContainer(it.container(), it.rows()::getRows))
                    .toList(),
                request.targetContainer()
            )
        );
        // A field-by-field copy; the lists come from Stream.toList and so cannot be modified.
        return new ResolveTargetTypeResponse(response.tableList().stream()
            .map(table -> new DTTargetTableInfo(table.name(), table.columns().stream()
                .map(c -> new DTTargetColumnInfo(c.name(), c.targetDataType(), c.targetDataTypeFullName()))
                .toList()))
            .toList());
    }
}
