/*
 * Holds the localized texts of the AI UI parts as public static fields, which NLS fills once when
 * the class loads.
 */
package com.renritor.ui.ai.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the AI parts of the UI, filled from AIUIAdvancedMessages.properties by field name.
 */
public class AIUIAdvancedMessages extends NLS {
    /**
     * The bundle base name; each field below is matched to the key of the same name in that
     * bundle.
     */
    private static final String BUNDLE_NAME = "com.renritor.ui.ai.messages.AIUIAdvancedMessages"; //$NON-NLS-1$

    public static String ai_popup_description_title;
    public static String ai_token_not_specified_message;
    public static String ai_data_transfer_error_title;
    public static String ai_data_transfer_error_no_container;
    public static String ai_data_transfer_error_config_check_failed;
    public static String ai_data_transfer_button_label;
    public static String ai_data_transfer_button_tip;
    public static String ai_data_transfer_pref_group_label;
    public static String ai_data_transfer_mapping_mode_pref_label;
    public static String ai_data_transfer_data_types_mapping_mode_label;
    public static String ai_data_transfer_column_names_mapping_mode_label;
    public static String ai_data_transfer_data_types_and_column_names_mapping_mode_label;

    static {
        // A field whose key is missing from the bundle gets NLS's missing-message text instead of
        // null.
        NLS.initializeMessages(BUNDLE_NAME, AIUIAdvancedMessages.class);
    }

    /**
     * No instances; the texts are read only through the static fields.
     */
    private AIUIAdvancedMessages() {
    }
}
