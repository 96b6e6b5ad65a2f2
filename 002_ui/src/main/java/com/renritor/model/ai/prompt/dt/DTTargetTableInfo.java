package com.renritor.model.ai.prompt.dt;

import java.util.List;

/**
 * A table of the AI answer, named after the source table.
 */
public record DTTargetTableInfo(String name, List<DTTargetColumnInfo> columns) {
}
