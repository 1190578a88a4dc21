package app.resources;

/**
 * Every constant but one is set from a constant expression, so the Java compiler copies its value
 * into each class that reads it. Changing a value here has no effect on those classes until they
 * are recompiled as well. No two constants share a value, and the values rise in the same order as
 * the names.
 */
public final class StringIds {

    /**
     * String ID.
     */
    public static final int abc_action_bar_home_description = 2131820624;

    /**
     * String ID.
     */
    public static final int abc_action_bar_up_description = 2131820625;

    /**
     * String ID.
     */
    public static final int abc_action_menu_overflow_description = 2131820626;

    /**
     * String ID.
     */
    public static final int abc_action_mode_done = 2131820627;

    /**
     * String ID.
     */
    public static final int abc_activity_chooser_view_see_all = 2131820628;

    /**
     * String ID.
     */
    public static final int abc_activitychooserview_choose_application = 2131820629;

    /**
     * String ID.
     */
    public static final int abc_capital_off = 2131820630;

    /**
     * String ID.
     */
    public static final int abc_capital_on = 2131820631;

    /**
     * String ID.
     */
    public static final int abc_menu_alt_shortcut_label = 2131820632;

    /**
     * String ID.
     */
    public static final int abc_menu_ctrl_shortcut_label = 2131820633;

    /**
     * String ID.
     */
    public static final int abc_menu_delete_shortcut_label = 2131820634;

    /**
     * String ID.
     */
    public static final int abc_menu_enter_shortcut_label = 2131820635;

    /**
     * String ID.
     */
    public static final int abc_menu_function_shortcut_label = 2131820636;

    /**
     * String ID.
     */
    public static final int abc_menu_meta_shortcut_label = 2131820637;

    /**
     * String ID.
     */
    public static final int abc_menu_shift_shortcut_label = 2131820638;

    /**
     * String ID.
     */
    public static final int abc_menu_space_shortcut_label = 2131820639;

    /**
     * String ID.
     */
    public static final int abc_menu_sym_shortcut_label = 2131820640;

    /**
     * String ID.
     */
    public static final int abc_prepend_shortcut_label = 2131820641;

    /**
     * String ID.
     */
    public static final int abc_search_hint = 2131820642;

    /**
     * String ID.
     */
    public static final int abc_searchview_description_clear = 2131820643;

    /**
     * String ID.
     */
    public static final int abc_searchview_description_query = 2131820644;

    /**
     * String ID.
     */
    public static final int abc_searchview_description_search = 2131820645;

    /**
     * String ID.
     */
    public static final int abc_searchview_description_submit = 2131820646;

    /**
     * String ID.
     */
    public static final int abc_searchview_description_voice = 2131820647;

    /**
     * String ID.
     */
    public static final int abc_shareactionprovider_share_with = 2131820648;

    /**
     * String ID.
     */
    public static final int abc_shareactionprovider_share_with_application = 2131820649;

    /**
     * String ID.
     */
    public static final int abc_toolbar_collapse_description = 2131820650;

    /**
     * String ID.
     */
    public static final int androidx_startup = 2131820677;

    /**
     * String ID.
     */
    public static final int appbar_scrolling_view_behavior = 2131820682;

    /**
     * String ID.
     */
    public static final int bottom_sheet_behavior = 2131820747;

    /**
     * String ID.
     */
    public static final int bottomsheet_action_collapse = 2131820748;

    /**
     * String ID.
     */
    public static final int bottomsheet_action_expand = 2131820750;

    /**
     * String ID.
     */
    public static final int bottomsheet_action_expand_halfway = 2131820752;

    /**
     * String ID.
     */
    public static final int bottomsheet_drag_handle_content_description = 2131820754;

    /**
     * String ID.
     */
    public static final int btn_close_description = 2131820784;

    /**
     * String ID.
     */
    public static final int btn_confirm_description = 2131820785;

    /**
     * String ID.
     */
    public static final int btn_confirm_start_description = 2131820786;

    /**
     * String ID.
     */
    public static final int btn_content_decline = 2131820787;

    /**
     * String ID.
     */
    public static final int btn_content_description = 2131820788;

    /**
     * String ID.
     */
    public static final int call_notification_answer_action = 2131820801;

    /**
     * String ID.
     */
    public static final int call_notification_answer_video_action = 2131820802;

    /**
     * String ID.
     */
    public static final int call_notification_decline_action = 2131820803;

    /**
     * String ID.
     */
    public static final int call_notification_hang_up_action = 2131820804;

    /**
     * String ID.
     */
    public static final int call_notification_incoming_text = 2131820805;

    /**
     * String ID.
     */
    public static final int call_notification_ongoing_text = 2131820806;

    /**
     * String ID.
     */
    public static final int call_notification_screening_text = 2131820807;

    /**
     * String ID.
     */
    public static final int character_counter_content_description = 2131820823;

    /**
     * String ID.
     */
    public static final int character_counter_overflowed_content_description = 2131820824;

    /**
     * String ID.
     */
    public static final int character_counter_pattern = 2131820825;

    /**
     * String ID.
     */
    public static final int clear_text_end_icon_content_description = 2131820828;

    /**
     * String ID.
     */
    public static final int common_google_play_services_enable_button = 2131822530;

    /**
     * String ID.
     */
    public static final int common_google_play_services_enable_text = 2131822531;

    /**
     * String ID.
     */
    public static final int common_google_play_services_enable_title = 2131822532;

    /**
     * String ID.
     */
    public static final int common_google_play_services_install_button = 2131822533;

    /**
     * String ID.
     */
    public static final int common_google_play_services_install_text = 2131822534;

    /**
     * String ID.
     */
    public static final int common_google_play_services_install_title = 2131822535;

    /**
     * String ID.
     */
    public static final int common_google_play_services_notification_channel_name = 2131822536;

    /**
     * String ID.
     */
    public static final int common_google_play_services_notification_ticker = 2131822537;

    /**
     * String ID.
     */
    public static final int common_google_play_services_unknown_issue = 2131822538;

    /**
     * String ID.
     */
    public static final int common_google_play_services_unsupported_text = 2131822539;

    /**
     * String ID.
     */
    public static final int common_google_play_services_update_button = 2131822540;

    /**
     * String ID.
     */
    public static final int common_google_play_services_update_text = 2131822541;

    /**
     * String ID.
     */
    public static final int common_google_play_services_update_title = 2131822542;

    /**
     * String ID.
     */
    public static final int common_google_play_services_updating_text = 2131822543;

    /**
     * String ID.
     */
    public static final int common_google_play_services_wear_update_text = 2131822544;

    /**
     * String ID.
     */
    public static final int common_open_on_phone = 2131822545;

    /**
     * String ID.
     */
    public static final int common_signin_button_text = 2131822546;

    /**
     * String ID.
     */
    public static final int common_signin_button_text_long = 2131822547;

    /**
     * String ID.
     */
    public static final int error_a11y_label = 2131822720;

    /**
     * String ID.
     */
    public static final int error_icon_content_description = 2131822729;

    /**
     * String ID.
     */
    public static final int exposed_dropdown_menu_content_description = 2131822764;

    /**
     * String ID.
     */
    public static final int fab_transformation_scrim_behavior = 2131822791;

    /**
     * String ID.
     */
    public static final int fab_transformation_sheet_behavior = 2131822792;

    /**
     * String ID.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131822851;

    /**
     * String ID.
     */
    public static final int icon_content_description = 2131822856;

    /**
     * String ID.
     */
    public static final int item_view_role_description = 2131822871;

    /**
     * String ID.
     */
    public static final int m3_exceed_max_badge_text_suffix = 2131822889;

    /**
     * String ID.
     */
    public static final int m3_ref_typeface_brand_medium = 2131822893;

    /**
     * String ID.
     */
    public static final int m3_ref_typeface_brand_regular = 2131822894;

    /**
     * String ID.
     */
    public static final int m3_ref_typeface_plain_medium = 2131822895;

    /**
     * String ID.
     */
    public static final int m3_ref_typeface_plain_regular = 2131822896;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_emphasized = 2131822897;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131822898;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131822899;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131822900;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_legacy = 2131822901;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131822902;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131822903;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_linear = 2131822904;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_standard = 2131822905;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_standard_accelerate = 2131822906;

    /**
     * String ID.
     */
    public static final int m3_sys_motion_easing_standard_decelerate = 2131822907;

    /**
     * String ID.
     */
    public static final int material_clock_display_divider = 2131822912;

    /**
     * String ID.
     */
    public static final int material_clock_toggle_content_description = 2131822913;

    /**
     * String ID.
     */
    public static final int material_hour_24h_suffix = 2131822914;

    /**
     * String ID.
     */
    public static final int material_hour_selection = 2131822915;

    /**
     * String ID.
     */
    public static final int material_hour_suffix = 2131822916;

    /**
     * String ID.
     */
    public static final int material_minute_selection = 2131822917;

    /**
     * String ID.
     */
    public static final int material_minute_suffix = 2131822918;

    /**
     * String ID.
     */
    public static final int material_motion_easing_accelerated = 2131822919;

    /**
     * String ID.
     */
    public static final int material_motion_easing_decelerated = 2131822920;

    /**
     * String ID.
     */
    public static final int material_motion_easing_emphasized = 2131822921;

    /**
     * String ID.
     */
    public static final int material_motion_easing_linear = 2131822922;

    /**
     * String ID.
     */
    public static final int material_motion_easing_standard = 2131822923;

    /**
     * String ID.
     */
    public static final int material_slider_range_end = 2131822924;

    /**
     * String ID.
     */
    public static final int material_slider_range_start = 2131822925;

    /**
     * String ID.
     */
    public static final int material_slider_value = 2131822926;

    /**
     * String ID.
     */
    public static final int material_timepicker_am = 2131822927;

    /**
     * String ID.
     */
    public static final int material_timepicker_clock_mode_description = 2131822928;

    /**
     * String ID.
     */
    public static final int material_timepicker_hour = 2131822930;

    /**
     * String ID.
     */
    public static final int material_timepicker_minute = 2131822933;

    /**
     * String ID.
     */
    public static final int material_timepicker_pm = 2131822935;

    /**
     * String ID.
     */
    public static final int material_timepicker_select_time = 2131822936;

    /**
     * String ID.
     */
    public static final int material_timepicker_text_input_mode_description = 2131822937;

    /**
     * String ID.
     */
    public static final int mtrl_badge_numberless_content_description = 2131823003;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_icon_path_checked = 2131823008;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_icon_path_group_name = 2131823009;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_icon_path_indeterminate = 2131823010;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_icon_path_name = 2131823011;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_path_checked = 2131823012;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_path_group_name = 2131823013;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_path_name = 2131823014;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_button_path_unchecked = 2131823015;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_state_description_checked = 2131823016;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_state_description_indeterminate = 2131823017;

    /**
     * String ID.
     */
    public static final int mtrl_checkbox_state_description_unchecked = 2131823018;

    /**
     * String ID.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131823019;

    /**
     * String ID.
     */
    public static final int mtrl_exceed_max_badge_number_content_description = 2131823020;

    /**
     * String ID.
     */
    public static final int mtrl_exceed_max_badge_number_suffix = 2131823021;

    /**
     * String ID.
     */
    public static final int mtrl_picker_a11y_next_month = 2131823022;

    /**
     * String ID.
     */
    public static final int mtrl_picker_a11y_prev_month = 2131823023;

    /**
     * String ID.
     */
    public static final int mtrl_picker_announce_current_range_selection = 2131823024;

    /**
     * String ID.
     */
    public static final int mtrl_picker_announce_current_selection = 2131823025;

    /**
     * String ID.
     */
    public static final int mtrl_picker_announce_current_selection_none = 2131823026;

    /**
     * String ID.
     */
    public static final int mtrl_picker_cancel = 2131823027;

    /**
     * String ID.
     */
    public static final int mtrl_picker_confirm = 2131823028;

    /**
     * String ID.
     */
    public static final int mtrl_picker_date_header_selected = 2131823029;

    /**
     * String ID.
     */
    public static final int mtrl_picker_date_header_title = 2131823030;

    /**
     * String ID.
     */
    public static final int mtrl_picker_date_header_unselected = 2131823031;

    /**
     * String ID.
     */
    public static final int mtrl_picker_day_of_week_column_header = 2131823032;

    /**
     * String ID.
     */
    public static final int mtrl_picker_end_date_description = 2131823033;

    /**
     * String ID.
     */
    public static final int mtrl_picker_invalid_format = 2131823034;

    /**
     * String ID.
     */
    public static final int mtrl_picker_invalid_format_example = 2131823035;

    /**
     * String ID.
     */
    public static final int mtrl_picker_invalid_format_use = 2131823036;

    /**
     * String ID.
     */
    public static final int mtrl_picker_invalid_range = 2131823037;

    /**
     * String ID.
     */
    public static final int mtrl_picker_navigate_to_current_year_description = 2131823038;

    /**
     * String ID.
     */
    public static final int mtrl_picker_navigate_to_year_description = 2131823039;

    /**
     * String ID.
     */
    public static final int mtrl_picker_out_of_range = 2131823041;

    /**
     * String ID.
     */
    public static final int mtrl_picker_range_header_only_end_selected = 2131823045;

    /**
     * String ID.
     */
    public static final int mtrl_picker_range_header_only_start_selected = 2131823046;

    /**
     * String ID.
     */
    public static final int mtrl_picker_range_header_selected = 2131823047;

    /**
     * String ID.
     */
    public static final int mtrl_picker_range_header_title = 2131823048;

    /**
     * String ID.
     */
    public static final int mtrl_picker_range_header_unselected = 2131823049;

    /**
     * String ID.
     */
    public static final int mtrl_picker_save = 2131823050;

    /**
     * String ID.
     */
    public static final int mtrl_picker_start_date_description = 2131823051;

    /**
     * String ID.
     */
    public static final int mtrl_picker_text_input_date_hint = 2131823052;

    /**
     * String ID.
     */
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131823053;

    /**
     * String ID.
     */
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131823054;

    /**
     * String ID.
     */
    public static final int mtrl_picker_text_input_day_abbr = 2131823055;

    /**
     * String ID.
     */
    public static final int mtrl_picker_text_input_month_abbr = 2131823056;

    /**
     * String ID.
     */
    public static final int mtrl_picker_text_input_year_abbr = 2131823057;

    /**
     * String ID.
     */
    public static final int mtrl_picker_today_description = 2131823058;

    /**
     * String ID.
     */
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131823059;

    /**
     * String ID.
     */
    public static final int mtrl_picker_toggle_to_day_selection = 2131823061;

    /**
     * String ID.
     */
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131823062;

    /**
     * String ID.
     */
    public static final int mtrl_picker_toggle_to_year_selection = 2131823064;

    /**
     * String ID.
     */
    public static final int mtrl_switch_thumb_group_name = 2131823065;

    /**
     * String ID.
     */
    public static final int mtrl_switch_thumb_path_checked = 2131823066;

    /**
     * String ID.
     */
    public static final int mtrl_switch_thumb_path_morphing = 2131823067;

    /**
     * String ID.
     */
    public static final int mtrl_switch_thumb_path_name = 2131823068;

    /**
     * String ID.
     */
    public static final int mtrl_switch_thumb_path_pressed = 2131823069;

    /**
     * String ID.
     */
    public static final int mtrl_switch_thumb_path_unchecked = 2131823070;

    /**
     * String ID.
     */
    public static final int mtrl_switch_track_decoration_path = 2131823071;

    /**
     * String ID.
     */
    public static final int mtrl_switch_track_path = 2131823072;

    /**
     * String ID.
     */
    public static final int mtrl_timepicker_cancel = 2131823073;

    /**
     * String ID.
     */
    public static final int mtrl_timepicker_confirm = 2131823074;

    /**
     * String ID.
     */
    public static final int nnl_asmsdk_click_to_authorize = 2131823313;

    /**
     * String ID.
     */
    public static final int nnl_asmsdk_click_to_decline = 2131823314;

    /**
     * String ID.
     */
    public static final int nnl_asmsdk_select_user;

    /**
     * String ID.
     */
    public static final int nnl_common_app_name = 2131823322;

    /**
     * String ID.
     */
    public static final int nnl_common_please_wait = 2131823323;

    /**
     * String ID.
     */
    public static final int nnl_common_try_hybrid = 2131823324;

    /**
     * String ID.
     */
    public static final int nnl_common_try_hybrid_description = 2131823325;

    /**
     * String ID.
     */
    public static final int nnl_common_try_hybrid_sub_description = 2131823326;

    /**
     * String ID.
     */
    public static final int nnl_common_try_passwordless = 2131823327;

    /**
     * String ID.
     */
    public static final int nnl_common_try_passwordless_description = 2131823328;

    /**
     * String ID.
     */
    public static final int nnl_common_try_passwordless_sub_description = 2131823329;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_biometric = 2131823330;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_device = 2131823331;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_location = 2131823332;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_pattern = 2131823333;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_pin = 2131823334;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_presence = 2131823335;

    /**
     * String ID.
     */
    public static final int nnl_common_uaf_modality_screenLock = 2131823336;

    /**
     * String ID.
     */
    public static final int nnl_cross_platform_auth_description = 2131823340;

    /**
     * String ID.
     */
    public static final int nnl_dialog_auth_title = 2131823341;

    /**
     * String ID.
     */
    public static final int nnl_dialog_reg_title = 2131823342;

    /**
     * String ID.
     */
    public static final int nnl_google_project_number = 2131823347;

    /**
     * String ID.
     */
    public static final int nnl_platform_auth_description = 2131823357;

    /**
     * String ID.
     */
    public static final int nnl_transaction_title = 2131823401;

    /**
     * String ID.
     */
    public static final int password_toggle_content_description = 2131823564;

    /**
     * String ID.
     */
    public static final int path_password_eye = 2131823565;

    /**
     * String ID.
     */
    public static final int path_password_eye_mask_strike_through = 2131823566;

    /**
     * String ID.
     */
    public static final int path_password_eye_mask_visible = 2131823567;

    /**
     * String ID.
     */
    public static final int path_password_strike_through = 2131823568;

    /**
     * String ID.
     */
    public static final int search_menu_title = 2131823698;

    /**
     * String ID.
     */
    public static final int searchbar_scrolling_view_behavior = 2131823699;

    /**
     * String ID.
     */
    public static final int searchview_clear_text_content_description = 2131823700;

    /**
     * String ID.
     */
    public static final int searchview_navigation_content_description = 2131823701;

    /**
     * String ID.
     */
    public static final int side_sheet_accessibility_pane_title = 2131823717;

    /**
     * String ID.
     */
    public static final int side_sheet_behavior = 2131823718;

    /**
     * String ID.
     */
    public static final int status_bar_notification_info_overflow = 2131823733;

    static {
        // This blank final gets its value only here, during class initialization, so it is not a
        // constant expression. Readers load it at run time, the first read triggers initialization
        // of StringIds, and it cannot be used as a case label in a switch. It must be assigned
        // exactly once on this path, or the class will not compile.
        nnl_asmsdk_select_user = 2131823315;
    }
}
