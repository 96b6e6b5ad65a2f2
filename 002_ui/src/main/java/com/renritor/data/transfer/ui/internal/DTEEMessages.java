/*
 * Holds this module's localized UI strings as public static String fields that NLS fills by
 * reflection. The first time the class is touched, its static initializer passes BUNDLE_NAME to
 * NLS.initializeMessages, which loads the matching properties files for the current locale and
 * assigns each key's text to the field of the same name. Callers such as EEMappingRulesDialog and
 * MappingMode read the fields directly, and that first read triggers the initializer, so values
 * are filled before use. The fields must stay non-final so NLS can assign them after class
 * loading.
 */
package com.renritor.data.transfer.ui.internal;

import org.eclipse.osgi.util.NLS;

public class DTEEMessages extends NLS {
    /**
     * Base name of the properties bundle, resolved like a class name, so DTEEMessages.properties
     * in this package plus locale variants; the NON-NLS marker tells Eclipse string
     * externalization checks to skip this literal.
     */
    private static final String BUNDLE_NAME = "com.renritor.data.transfer.ui.internal.DTEEMessages"; //$NON-NLS-1$

    /**
     * A field name must equal its bundle key exactly, case included, because NLS matches them by
     * name; a field whose key is missing gets a missing-message placeholder instead of text.
     */
    public static String smtp_profiles_save_error_title;

    /**
     * A title and its message are two independent keys, so a locale file may translate one without
     * the other.
     */
    public static String smtp_profile_load_error_title;
    public static String smtp_profile_load_error_message;
    /**
     * Many options in this group come as a pair whose second name adds _tip; each name in a pair
     * needs its own entry in the bundle.
     */
    public static String data_transfer_event_processor_send_mail_profile;
    public static String data_transfer_event_processor_send_mail_profile_configure;
    public static String data_transfer_event_processor_send_mail_from;
    public static String data_transfer_event_processor_send_mail_from_tip;
    public static String data_transfer_event_processor_send_mail_to;
    public static String data_transfer_event_processor_send_mail_to_tip;
    public static String data_transfer_event_processor_send_mail_options;
    public static String data_transfer_event_processor_send_mail_send_success_reports;
    public static String data_transfer_event_processor_send_mail_send_success_reports_tip;
    public static String data_transfer_event_processor_send_mail_send_failure_reports;
    public static String data_transfer_event_processor_send_mail_send_failure_reports_tip;
    public static String data_transfer_event_processor_send_mail_omit_result_files;
    public static String data_transfer_event_processor_send_mail_omit_result_files_tip;
    public static String data_transfer_event_processor_send_mail_omit_empty_result_files;
    public static String data_transfer_event_processor_send_mail_omit_empty_result_files_tip;
    public static String data_transfer_event_processor_send_mail_split_files;
    public static String data_transfer_event_processor_send_mail_split_files_tip;
    public static String data_transfer_event_processor_send_mail_trust_server;
    public static String data_transfer_event_processor_send_mail_trust_server_tip;
    public static String data_transfer_event_processor_send_mail_include_footer;
    public static String data_transfer_event_processor_send_mail_include_footer_tip;
    public static String data_transfer_event_processor_send_mail_subject;
    public static String data_transfer_event_processor_send_mail_body;
    public static String data_transfer_event_processor_send_slack_profile;
    public static String data_transfer_event_processor_send_slack_profile_tip;
    public static String data_transfer_event_processor_send_slack_profile_configure;
    public static String data_transfer_event_processor_send_slack_conversation;
    public static String data_transfer_event_processor_send_slack_conversation_placeholder;
    public static String data_transfer_event_processor_send_slack_conversation_tip;
    public static String data_transfer_event_processor_send_slack_message;
    public static String data_transfer_event_processor_send_slack_message_placeholder;
    public static String data_transfer_event_processor_send_slack_send_success_reports;
    public static String data_transfer_event_processor_send_slack_send_success_reports_tip;
    public static String data_transfer_event_processor_send_slack_send_failure_reports;
    public static String data_transfer_event_processor_send_slack_send_failure_reports_tip;
    public static String data_transfer_event_processor_send_slack_omit_result_files;
    public static String data_transfer_event_processor_send_slack_omit_result_files_tip;
    public static String data_transfer_event_processor_send_slack_omit_empty_results;
    public static String data_transfer_event_processor_send_slack_omit_empty_results_tip;
    /**
     * NLS.bind can format any of these values with arguments, but whether a value has {0}-style
     * placeholders depends only on the bundle text, so placeholders changed there must still match
     * what callers pass.
     */
    public static String pref_page_mail_group_profiles;
    public static String pref_page_mail_group_profiles_button_add;
    public static String pref_page_mail_group_profiles_button_remove;
    public static String pref_page_mail_group_profiles_button_edit;
    public static String pref_page_mail_group_profiles_button_test;
    public static String pref_page_mail_group_profiles_test_success_title;
    public static String pref_page_mail_group_profiles_test_success_message;
    public static String pref_page_mail_group_profiles_test_error_title;
    public static String pref_page_mail_group_profiles_test_error_message;

    /**
     * A locale file that lacks a key falls back to the base bundle's text, so new_title and
     * edit_title can be translated separately without breaking either.
     */
    public static String pref_page_mail_group_profiles_dialog_new_title;
    public static String pref_page_mail_group_profiles_dialog_edit_title;
    public static String pref_page_mail_group_profiles_dialog_host;
    public static String pref_page_mail_group_profiles_dialog_port;
    public static String pref_page_mail_group_profiles_dialog_username;
    public static String pref_page_mail_group_profiles_dialog_password;
    public static String pref_page_slack_group_profiles;
    public static String pref_page_slack_group_profiles_button_add;
    public static String pref_page_slack_group_profiles_button_remove;
    public static String pref_page_slack_group_profiles_button_edit;
    public static String pref_page_slack_group_profiles_button_test;
    /**
     * Suffixes such as _tip, _message and _documentation are naming conventions only; NLS treats
     * every field here the same way.
     */
    public static String pref_page_slack_dialog_button_authorize;
    public static String pref_page_slack_dialog_button_authorize_tip;
    public static String pref_page_slack_dialog_button_configure_oauth;
    public static String pref_page_slack_dialog_button_configure_oauth_tip;
    public static String pref_page_slack_dialog_authorization_required;
    public static String pref_page_slack_dialog_oauth_title;
    public static String pref_page_slack_test_success_title;
    public static String pref_page_slack_test_success_message;
    public static String pref_page_slack_test_files_write_available;
    public static String pref_page_slack_test_files_write_missing;
    public static String pref_page_slack_test_chat_write_available;
    public static String pref_page_slack_test_im_write_available;
    public static String pref_page_slack_test_mpim_write_available;
    public static String pref_page_slack_test_error_title;
    public static String pref_page_slack_test_error_message;
    public static String pref_page_slack_test_interrupted_title;
    public static String pref_page_slack_test_interrupted_message;
    public static String pref_page_slack_save_error_title;
    public static String pref_page_slack_save_error_message;
    public static String pref_page_slack_load_error_title;
    public static String pref_page_slack_load_error_message;
    public static String pref_page_slack_delete_title;
    public static String pref_page_slack_delete_message;

    public static String pref_page_slack_dialog_new_title;
    public static String pref_page_slack_dialog_edit_title;
    public static String pref_page_slack_dialog_name;
    public static String pref_page_slack_dialog_token;
    public static String pref_page_slack_dialog_type_token;
    public static String pref_page_slack_dialog_type_oauth;
    public static String pref_page_slack_dialog_token_documentation;
    public static String pref_page_slack_dialog_token_rotation_documentation;
    public static String pref_page_slack_dialog_client_id;
    public static String pref_page_slack_dialog_client_id_message;
    public static String pref_page_slack_dialog_client_secret;
    public static String pref_page_slack_dialog_client_secret_message;
    public static String pref_page_slack_dialog_refresh_token;
    public static String pref_page_slack_dialog_refresh_token_message;
    public static String pref_page_slack_dialog_refresh_token_tip;
    public static String pref_page_slack_dialog_callback_endpoint;
    public static String pref_page_slack_dialog_callback_port;
    public static String pref_page_slack_dialog_scope_type;
    public static String pref_page_slack_dialog_scope_type_user;
    public static String pref_page_slack_dialog_scope_type_bot;
    public static String pref_page_slack_dialog_scopes;
    public static String pref_page_slack_dialog_scope_files;
    public static String pref_page_slack_dialog_scope_chat;
    public static String pref_page_slack_dialog_scope_direct_messages;
    public static String pref_page_slack_dialog_scope_group_direct_messages;
    public static String pref_page_slack_dialog_scope_tip;
    /**
     * The values are static and shared, so assigning one of these fields at runtime changes the
     * text for every later reader of this class.
     */
    public static String pref_page_slack_column_name;
    public static String pref_page_slack_column_type;
    public static String pref_page_slack_profile_type_static_tokens;
    public static String pref_page_slack_profile_type_rotating_tokens;

    public static String database_consumer_page_mapping_migrate_constraints;
    public static String database_consumer_page_mapping_migrate_primary_keys;
    public static String database_consumer_page_mapping_migrate_primary_keys_tip;
    public static String database_consumer_page_mapping_migrate_foreign_keys;
    public static String database_consumer_page_mapping_migrate_foreign_keys_tip;
    public static String database_consumer_page_mapping_resolve_target_type_error_title;
    public static String database_consumer_page_mapping_resolve_target_type_error_message;
    /**
     * Read by EEMappingRulesDialog for the AI group title and the mapping mode combo label each
     * time its dialog area is built.
     */
    public static String ai_data_transfer_pref_group_label;
    public static String ai_data_transfer_mapping_mode_pref_label;
    public static String ai_data_transfer_button_label;
    public static String ai_data_transfer_button_tip;
    /**
     * Read once by MappingMode's constructors in declaration order; these three fields become the
     * labels of DATA_TYPES, COLUMN_NAMES and ALL, which the combo shows at indexes 0, 1 and 2, and
     * later changes to them do not reach the enum.
     */
    public static String ai_data_transfer_data_types_mapping_mode_label;
    public static String ai_data_transfer_column_names_mapping_mode_label;
    public static String ai_data_transfer_data_types_and_column_names_mapping_mode_label;
    public static String ai_data_transfer_error_title;
    public static String ai_data_transfer_error_no_container;
    public static String ai_data_transfer_error_config_check_failed;
    /**
     * These share the smtp_ prefix of the first fields but sit after the AI group; position has no
     * effect because NLS looks fields up by name.
     */
    public static String smtp_profile_delete_confirm_title;
    public static String smtp_profile_delete_confirm_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, DTEEMessages.class);
    }

    /**
     * Private constructor keeps the class a holder of static strings only; NLS needs just the
     * Class object, never an instance.
     */
    private DTEEMessages() {
    }
}
