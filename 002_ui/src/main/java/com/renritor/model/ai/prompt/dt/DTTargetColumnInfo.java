package com.renritor.model.ai.prompt.dt;

/**
 * A column of the AI answer: its name and the target type suggested for it, short and full.
 */
public record DTTargetColumnInfo(String name, String targetDataType, String targetDataTypeFullName) {
}
