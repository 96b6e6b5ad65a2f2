package com.renritor.model.ai.prompt.dt;

import java.util.List;

/**
 * The AI answer: the suggested target types, table by table.
 */
public record ResolveTargetTypeResponse(List<DTTargetTableInfo> tableList) {
}
