/*
 * Lists the ways DTTargetTypeResolver can match suggested columns to source columns, each constant
 * carrying its combo label from AIUIAdvancedMessages.
 */
package com.renritor.data.transfer.ui;

import com.renritor.ui.ai.messages.AIUIAdvancedMessages;

public enum MappingMode {
    /**
     * COLUMN_NAMES matches by name only, while DATA_TYPES and ALL both fall back to type matching.
     */
    DATA_TYPES(AIUIAdvancedMessages.ai_data_transfer_data_types_mapping_mode_label),
    COLUMN_NAMES(AIUIAdvancedMessages.ai_data_transfer_column_names_mapping_mode_label),
    ALL(AIUIAdvancedMessages.ai_data_transfer_data_types_and_column_names_mapping_mode_label);
    private final String label;

     MappingMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


}
