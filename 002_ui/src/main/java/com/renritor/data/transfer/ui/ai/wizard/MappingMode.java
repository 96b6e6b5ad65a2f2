/*
 * Lists the three AI mapping modes, each holding its localized label read from DTEEMessages when
 * the enum loads; declaration order fixes the combo index of each mode.
 */
package com.renritor.data.transfer.ui.ai.wizard;

import com.renritor.data.transfer.ui.internal.DTEEMessages;

public enum MappingMode {
    DATA_TYPES(DTEEMessages.ai_data_transfer_data_types_mapping_mode_label),
    COLUMN_NAMES(DTEEMessages.ai_data_transfer_column_names_mapping_mode_label),
    ALL(DTEEMessages.ai_data_transfer_data_types_and_column_names_mapping_mode_label);

    private final String label;

    MappingMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
