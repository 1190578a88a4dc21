/*
 * Holds int identifiers for string resources as public static final fields, one per string name,
 * so code can refer to a string by a symbol instead of a raw number. The class has no methods and
 * no mutable state, and callers read its fields directly. The values rise in declaration order and
 * no two are equal, but they are not contiguous, so no identifier can be worked out from another
 * by adding an offset. Two fields get their values in the static initializer instead of at their
 * declarations, which changes how callers see them.
 */
package app.uaf;

/**
 * String resource identifiers.
 */
public final class StringResources {
    /**
     * The abc_ block has no gaps: 27 fields take the 27 values from 2131820624 to 2131820650
     * (2131820650 − 2131820624 = 26, plus one). The next field, androidx_startup, jumps to
     * 2131820677, so the numbers cannot be used to guess a neighbour's value.
     */
    public static final int abc_action_bar_home_description = 2131820624;
    public static final int abc_action_bar_up_description = 2131820625;
    public static final int abc_action_menu_overflow_description = 2131820626;
    public static final int abc_action_mode_done = 2131820627;
    public static final int abc_activity_chooser_view_see_all = 2131820628;
    public static final int abc_activitychooserview_choose_application = 2131820629;
    public static final int abc_capital_off = 2131820630;
    public static final int abc_capital_on = 2131820631;
    public static final int abc_menu_alt_shortcut_label = 2131820632;
    public static final int abc_menu_ctrl_shortcut_label = 2131820633;
    public static final int abc_menu_delete_shortcut_label = 2131820634;
    public static final int abc_menu_enter_shortcut_label = 2131820635;
    public static final int abc_menu_function_shortcut_label = 2131820636;
    public static final int abc_menu_meta_shortcut_label = 2131820637;
    public static final int abc_menu_shift_shortcut_label = 2131820638;
    public static final int abc_menu_space_shortcut_label = 2131820639;
    public static final int abc_menu_sym_shortcut_label = 2131820640;
    public static final int abc_prepend_shortcut_label = 2131820641;
    public static final int abc_search_hint = 2131820642;
    public static final int abc_searchview_description_clear = 2131820643;
    public static final int abc_searchview_description_query = 2131820644;
    public static final int abc_searchview_description_search = 2131820645;
    public static final int abc_searchview_description_submit = 2131820646;
    public static final int abc_searchview_description_voice = 2131820647;
    public static final int abc_shareactionprovider_share_with = 2131820648;
    public static final int abc_shareactionprovider_share_with_application = 2131820649;
    public static final int abc_toolbar_collapse_description = 2131820650;
    /**
     * Each field initialized at its declaration is a constant expression, so javac copies its
     * value into any class that reads it. A class compiled against other values keeps its old
     * numbers until it is recompiled, and reading such a field does not initialize this class.
     */
    public static final int androidx_startup = 2131820677;
    public static final int appbar_scrolling_view_behavior = 2131820682;
    public static final int bottom_sheet_behavior = 2131820747;
    /**
     * This group skips values: collapse is 2131820748, expand is 2131820750 and expand_halfway is
     * 2131820752. Names that sit next to each other here do not have adjacent values.
     */
    public static final int bottomsheet_action_collapse = 2131820748;
    public static final int bottomsheet_action_expand = 2131820750;
    public static final int bottomsheet_action_expand_halfway = 2131820752;
    public static final int bottomsheet_drag_handle_content_description = 2131820754;
    /**
     * The five btn_ fields run without gaps from 2131820784 to 2131820788.
     */
    public static final int btn_close_description = 2131820784;
    public static final int btn_confirm_description = 2131820785;
    public static final int btn_confirm_start_description = 2131820786;
    public static final int btn_content_decline = 2131820787;
    public static final int btn_content_description = 2131820788;
    /**
     * The seven call_notification_ fields run without gaps from 2131820801 to 2131820807.
     */
    public static final int call_notification_answer_action = 2131820801;
    public static final int call_notification_answer_video_action = 2131820802;
    public static final int call_notification_decline_action = 2131820803;
    public static final int call_notification_hang_up_action = 2131820804;
    public static final int call_notification_incoming_text = 2131820805;
    public static final int call_notification_ongoing_text = 2131820806;
    public static final int call_notification_screening_text = 2131820807;
    public static final int character_counter_content_description = 2131820823;
    public static final int character_counter_overflowed_content_description = 2131820824;
    public static final int character_counter_pattern = 2131820825;
    public static final int clear_text_end_icon_content_description = 2131820828;
    /**
     * There is a jump of 1702 from clear_text_end_icon_content_description (2131820828) to this
     * field at 2131822530. The common_ fields then run without gaps up to 2131822547.
     */
    public static final int common_google_play_services_enable_button = 2131822530;
    public static final int common_google_play_services_enable_text = 2131822531;
    public static final int common_google_play_services_enable_title = 2131822532;
    public static final int common_google_play_services_install_button = 2131822533;
    public static final int common_google_play_services_install_text = 2131822534;
    public static final int common_google_play_services_install_title = 2131822535;
    public static final int common_google_play_services_notification_channel_name = 2131822536;
    public static final int common_google_play_services_notification_ticker = 2131822537;
    public static final int common_google_play_services_unknown_issue = 2131822538;
    public static final int common_google_play_services_unsupported_text = 2131822539;
    public static final int common_google_play_services_update_button = 2131822540;
    public static final int common_google_play_services_update_text = 2131822541;
    public static final int common_google_play_services_update_title = 2131822542;
    public static final int common_google_play_services_updating_text = 2131822543;
    public static final int common_google_play_services_wear_update_text = 2131822544;
    public static final int common_open_on_phone = 2131822545;
    public static final int common_signin_button_text = 2131822546;
    public static final int common_signin_button_text_long = 2131822547;
    /**
     * From here the values rise by uneven steps (2131822720, 2131822729, 2131822764), but the list
     * stays in ascending order, so a value shows roughly where its name appears in this list.
     */
    public static final int error_a11y_label = 2131822720;
    public static final int error_icon_content_description = 2131822729;
    public static final int exposed_dropdown_menu_content_description = 2131822764;
    public static final int fab_transformation_scrim_behavior = 2131822791;
    public static final int fab_transformation_sheet_behavior = 2131822792;
    public static final int hide_bottom_view_on_scroll_behavior = 2131822851;
    public static final int icon_content_description = 2131822856;
    public static final int item_view_role_description = 2131822871;
    /**
     * m3_exceed_max_badge_text_suffix stands alone at 2131822889. The m3_ names after it run
     * without gaps, 15 fields from 2131822893 to 2131822907.
     */
    public static final int m3_exceed_max_badge_text_suffix = 2131822889;
    public static final int m3_ref_typeface_brand_medium = 2131822893;
    public static final int m3_ref_typeface_brand_regular = 2131822894;
    public static final int m3_ref_typeface_plain_medium = 2131822895;
    public static final int m3_ref_typeface_plain_regular = 2131822896;
    public static final int m3_sys_motion_easing_emphasized = 2131822897;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131822898;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131822899;
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131822900;
    public static final int m3_sys_motion_easing_legacy = 2131822901;
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131822902;
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131822903;
    public static final int m3_sys_motion_easing_linear = 2131822904;
    public static final int m3_sys_motion_easing_standard = 2131822905;
    public static final int m3_sys_motion_easing_standard_accelerate = 2131822906;
    public static final int m3_sys_motion_easing_standard_decelerate = 2131822907;
    public static final int material_clock_display_divider = 2131822912;
    public static final int material_clock_toggle_content_description = 2131822913;
    public static final int material_hour_24h_suffix = 2131822914;
    public static final int material_hour_selection = 2131822915;
    public static final int material_hour_suffix = 2131822916;
    public static final int material_minute_selection = 2131822917;
    public static final int material_minute_suffix = 2131822918;
    /**
     * These material_motion_easing_ fields are separate from the m3_sys_motion_easing_ fields
     * above. They have their own values, 2131822919 to 2131822923, so one cannot be passed where
     * the other is meant.
     */
    public static final int material_motion_easing_accelerated = 2131822919;
    public static final int material_motion_easing_decelerated = 2131822920;
    public static final int material_motion_easing_emphasized = 2131822921;
    public static final int material_motion_easing_linear = 2131822922;
    public static final int material_motion_easing_standard = 2131822923;
    public static final int material_slider_range_end = 2131822924;
    public static final int material_slider_range_start = 2131822925;
    public static final int material_slider_value = 2131822926;
    public static final int material_timepicker_am = 2131822927;
    public static final int material_timepicker_clock_mode_description = 2131822928;
    /**
     * The timepicker values skip numbers: hour is 2131822930, minute is 2131822933 and pm is
     * 2131822935, with no fields at 2131822929, 2131822931, 2131822932 or 2131822934.
     */
    public static final int material_timepicker_hour = 2131822930;
    public static final int material_timepicker_minute = 2131822933;
    public static final int material_timepicker_pm = 2131822935;
    public static final int material_timepicker_select_time = 2131822936;
    public static final int material_timepicker_text_input_mode_description = 2131822937;
    public static final int mtrl_badge_numberless_content_description = 2131823003;
    /**
     * The checkbox path and state names take the values from 2131823008 to 2131823018 without
     * gaps.
     */
    public static final int mtrl_checkbox_button_icon_path_checked = 2131823008;
    public static final int mtrl_checkbox_button_icon_path_group_name = 2131823009;
    public static final int mtrl_checkbox_button_icon_path_indeterminate = 2131823010;
    public static final int mtrl_checkbox_button_icon_path_name = 2131823011;
    public static final int mtrl_checkbox_button_path_checked = 2131823012;
    public static final int mtrl_checkbox_button_path_group_name = 2131823013;
    public static final int mtrl_checkbox_button_path_name = 2131823014;
    public static final int mtrl_checkbox_button_path_unchecked = 2131823015;
    public static final int mtrl_checkbox_state_description_checked = 2131823016;
    public static final int mtrl_checkbox_state_description_indeterminate = 2131823017;
    public static final int mtrl_checkbox_state_description_unchecked = 2131823018;
    public static final int mtrl_chip_close_icon_content_description = 2131823019;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131823020;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131823021;
    /**
     * The mtrl_picker_ fields run from 2131823022 to 2131823064 but skip 2131823040, 2131823042 to
     * 2131823044, 2131823060 and 2131823063. Adding a name inside this block does not mean the
     * next free value belongs there.
     */
    public static final int mtrl_picker_a11y_next_month = 2131823022;
    public static final int mtrl_picker_a11y_prev_month = 2131823023;
    public static final int mtrl_picker_announce_current_range_selection = 2131823024;
    public static final int mtrl_picker_announce_current_selection = 2131823025;
    public static final int mtrl_picker_announce_current_selection_none = 2131823026;
    public static final int mtrl_picker_cancel = 2131823027;
    public static final int mtrl_picker_confirm = 2131823028;
    public static final int mtrl_picker_date_header_selected = 2131823029;
    public static final int mtrl_picker_date_header_title = 2131823030;
    public static final int mtrl_picker_date_header_unselected = 2131823031;
    public static final int mtrl_picker_day_of_week_column_header = 2131823032;
    public static final int mtrl_picker_end_date_description = 2131823033;
    public static final int mtrl_picker_invalid_format = 2131823034;
    public static final int mtrl_picker_invalid_format_example = 2131823035;
    public static final int mtrl_picker_invalid_format_use = 2131823036;
    public static final int mtrl_picker_invalid_range = 2131823037;
    public static final int mtrl_picker_navigate_to_current_year_description = 2131823038;
    public static final int mtrl_picker_navigate_to_year_description = 2131823039;
    public static final int mtrl_picker_out_of_range = 2131823041;
    public static final int mtrl_picker_range_header_only_end_selected = 2131823045;
    public static final int mtrl_picker_range_header_only_start_selected = 2131823046;
    public static final int mtrl_picker_range_header_selected = 2131823047;
    public static final int mtrl_picker_range_header_title = 2131823048;
    public static final int mtrl_picker_range_header_unselected = 2131823049;
    public static final int mtrl_picker_save = 2131823050;
    public static final int mtrl_picker_start_date_description = 2131823051;
    public static final int mtrl_picker_text_input_date_hint = 2131823052;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131823053;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131823054;
    public static final int mtrl_picker_text_input_day_abbr = 2131823055;
    public static final int mtrl_picker_text_input_month_abbr = 2131823056;
    public static final int mtrl_picker_text_input_year_abbr = 2131823057;
    public static final int mtrl_picker_today_description = 2131823058;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131823059;
    public static final int mtrl_picker_toggle_to_day_selection = 2131823061;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131823062;
    public static final int mtrl_picker_toggle_to_year_selection = 2131823064;
    public static final int mtrl_switch_thumb_group_name = 2131823065;
    public static final int mtrl_switch_thumb_path_checked = 2131823066;
    public static final int mtrl_switch_thumb_path_morphing = 2131823067;
    public static final int mtrl_switch_thumb_path_name = 2131823068;
    public static final int mtrl_switch_thumb_path_pressed = 2131823069;
    public static final int mtrl_switch_thumb_path_unchecked = 2131823070;
    public static final int mtrl_switch_track_decoration_path = 2131823071;
    public static final int mtrl_switch_track_path = 2131823072;
    public static final int mtrl_timepicker_cancel = 2131823073;
    public static final int mtrl_timepicker_confirm = 2131823074;
    /**
     * The nnl_asmsdk_ fields take the nine values from 2131823313 to 2131823321 without gaps.
     */
    public static final int nnl_asmsdk_click_to_authorize = 2131823313;
    public static final int nnl_asmsdk_click_to_decline = 2131823314;
    public static final int nnl_asmsdk_select_user = 2131823315;
    public static final int nnl_asmsdk_uaf_auth_default_prompt = 2131823316;
    public static final int nnl_asmsdk_uaf_reg_default_prompt = 2131823317;
    public static final int nnl_asmsdk_uaf_setup_domain = 2131823318;
    public static final int nnl_asmsdk_uaf_sign_in_domain = 2131823319;
    public static final int nnl_asmsdk_uaf_trans_default_prompt = 2131823320;
    public static final int nnl_asmsdk_uaf_transact_domain = 2131823321;
    /**
     * The nnl_common_ fields take the 15 values from 2131823322 to 2131823336 without gaps.
     */
    public static final int nnl_common_app_name = 2131823322;
    public static final int nnl_common_please_wait = 2131823323;
    public static final int nnl_common_try_hybrid = 2131823324;
    public static final int nnl_common_try_hybrid_description = 2131823325;
    public static final int nnl_common_try_hybrid_sub_description = 2131823326;
    public static final int nnl_common_try_passwordless = 2131823327;
    public static final int nnl_common_try_passwordless_description = 2131823328;
    public static final int nnl_common_try_passwordless_sub_description = 2131823329;
    public static final int nnl_common_uaf_modality_biometric = 2131823330;
    public static final int nnl_common_uaf_modality_device = 2131823331;
    public static final int nnl_common_uaf_modality_location = 2131823332;
    public static final int nnl_common_uaf_modality_pattern = 2131823333;
    public static final int nnl_common_uaf_modality_pin = 2131823334;
    public static final int nnl_common_uaf_modality_presence = 2131823335;
    public static final int nnl_common_uaf_modality_screenLock = 2131823336;
    /**
     * After nnl_common_uaf_modality_screenLock (2131823336) the nnl_ values jump to 2131823340,
     * 2131823341, 2131823342, then 2131823347, 2131823357 and 2131823401.
     */
    public static final int nnl_cross_platform_auth_description = 2131823340;
    public static final int nnl_dialog_auth_title = 2131823341;
    public static final int nnl_dialog_reg_title = 2131823342;
    public static final int nnl_google_project_number = 2131823347;
    public static final int nnl_platform_auth_description = 2131823357;
    public static final int nnl_transaction_title = 2131823401;
    /**
     * This field has no initializer, so it is a blank final that the static block must assign
     * exactly once. It is not a constant expression: it cannot be a case label in a switch, and
     * each read goes through the field after the class is initialized instead of being copied into
     * the caller.
     */
    public static final int nnl_watch_description;
    /**
     * Like nnl_watch_description, this is a blank final assigned in the static block. Reading it
     * from another class initializes StringResources first.
     */
    public static final int nnl_watch_title;
    /**
     * The password and path_password_ fields run without gaps from 2131823564 to 2131823568.
     */
    public static final int password_toggle_content_description = 2131823564;
    public static final int path_password_eye = 2131823565;
    public static final int path_password_eye_mask_strike_through = 2131823566;
    public static final int path_password_eye_mask_visible = 2131823567;
    public static final int path_password_strike_through = 2131823568;
    public static final int search_menu_title = 2131823698;
    public static final int searchbar_scrolling_view_behavior = 2131823699;
    public static final int searchview_clear_text_content_description = 2131823700;
    public static final int searchview_navigation_content_description = 2131823701;
    public static final int side_sheet_accessibility_pane_title = 2131823717;
    public static final int side_sheet_behavior = 2131823718;
    /**
     * This is the last and highest value in the class, 2131823733.
     */
    public static final int status_bar_notification_info_overflow = 2131823733;

    static {
        // Removing either assignment is a compile error, because a blank static final must be
        // definitely assigned. The values 2131823402 and 2131823403 follow nnl_transaction_title
        // (2131823401) and stay below password_toggle_content_description (2131823564), so the
        // class keeps one ascending order.
        nnl_watch_description = 2131823402;
        nnl_watch_title = 2131823403;
    }
}
