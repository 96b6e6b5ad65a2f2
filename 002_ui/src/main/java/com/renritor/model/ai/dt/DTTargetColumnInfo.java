package com.renritor.model.ai.dt;

/** Older version of {@link com.renritor.model.ai.prompt.dt.DTTargetColumnInfo}. */
public record DTTargetColumnInfo(String name, String targetDataType, String targetDataTypeFullName) {
}
