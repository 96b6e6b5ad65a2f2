package com.renritor.model.ai.dt;

import java.util.List;

/** Older version of {@link com.renritor.model.ai.prompt.dt.ResolveTargetTypeResponse}. */
public record ResolveTargetTypeResponse(List<DTTargetTableInfo> tableList) {
}
