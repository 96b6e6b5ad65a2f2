package com.renritor.model.ai.dt;

import java.util.List;

/** Older version of {@link com.renritor.model.ai.prompt.dt.DTTargetTableInfo}. */
public record DTTargetTableInfo(String name, List<DTTargetColumnInfo> columns) {
}
