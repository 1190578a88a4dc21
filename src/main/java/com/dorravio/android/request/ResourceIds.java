/*
 * Holds named int values and has no methods. Most fields are initialised in place and are
 * compile-time constants, which javac copies into every class that reads them. company_trade and
 * the thirteen domain_ fields are blank finals, assigned once in the static block and read at run
 * time after the class is initialised. Within each name prefix the values rise by one per field in
 * declaration order, but the file as a whole is not in numeric order, so finding a name from a
 * value means scanning or building a map.
 */
package com.dorravio.android.request;

public final class ResourceIds {
  // Set in the static block below, so these are not compile-time constants
  public static final int company_trade;

  /**
   * Each of these is read at run time, so changing its assignment in the static block reaches
   * callers without recompiling them. The catch is that none of these names can be a switch case
   * label or an annotation value, because both need constant expressions.
   */
  public static final int domain_bs_bond_nominal_api;
  public static final int domain_bs_ccog_api;
  public static final int domain_bs_margin_api;
  public static final int domain_bs_mobile_server_list;
  public static final int domain_bs_pre_ipo_api;
  public static final int domain_bs_trade;
  /**
   * The six domain_talrotia_ fields get 2131757065 through 2131757070 in the static block, in the
   * same order as they are declared here.
   */
  public static final int domain_talrotia_chartse;
  public static final int domain_talrotia_gateway2;
  public static final int domain_talrotia_iq6;
  public static final int domain_talrotia_ums_cn;
  public static final int domain_talrotia_ums_prd;
  public static final int domain_talrotia_ums_uat;
  public static final int domain_etnetapi_bsgroup;

  /**
   * Fields with an initialiser like this are constant variables, so every use in another class is
   * replaced by the literal at compile time. If a number here changes, each reading class must be
   * rebuilt or it keeps the old value. The seventeen m3_ fields run from 2131757316 to 2131757332.
   */
  public static final int m3_exceed_max_badge_text_suffix = 2131757316;
  public static final int m3_loading_indicator_content_description = 2131757317;
  public static final int m3_ref_typeface_brand_medium = 2131757318;
  public static final int m3_ref_typeface_brand_regular = 2131757319;
  public static final int m3_ref_typeface_plain_medium = 2131757320;
  public static final int m3_ref_typeface_plain_regular = 2131757321;
  public static final int m3_sys_motion_easing_emphasized = 2131757322;
  public static final int m3_sys_motion_easing_emphasized_accelerate = 2131757323;
  public static final int m3_sys_motion_easing_emphasized_decelerate = 2131757324;
  public static final int m3_sys_motion_easing_emphasized_path_data = 2131757325;
  public static final int m3_sys_motion_easing_legacy = 2131757326;
  public static final int m3_sys_motion_easing_legacy_accelerate = 2131757327;
  public static final int m3_sys_motion_easing_legacy_decelerate = 2131757328;
  public static final int m3_sys_motion_easing_linear = 2131757329;
  public static final int m3_sys_motion_easing_standard = 2131757330;
  public static final int m3_sys_motion_easing_standard_accelerate = 2131757331;
  public static final int m3_sys_motion_easing_standard_decelerate = 2131757332;
  /**
   * These two take 2131757476 and 2131757477, directly after mtrl_timepicker_confirm's 2131757475
   * further down, even though they are declared well before it.
   */
  public static final int nav_rail_collapsed_a11y_label = 2131757476;
  public static final int nav_rail_expanded_a11y_label = 2131757477;
  /**
   * The twenty-seven abc_ fields hold the lowest values here, 2131755088 through 2131755114. They
   * sit 2228 below the m3_ fields declared above them, which shows that declaration order does not
   * track numeric order.
   */
  public static final int abc_action_bar_home_description = 2131755088;
  public static final int abc_action_bar_up_description = 2131755089;
  public static final int abc_action_menu_overflow_description = 2131755090;
  public static final int abc_action_mode_done = 2131755091;
  public static final int abc_activity_chooser_view_see_all = 2131755092;
  public static final int abc_activitychooserview_choose_application = 2131755093;
  public static final int abc_capital_off = 2131755094;
  public static final int abc_capital_on = 2131755095;
  public static final int abc_menu_alt_shortcut_label = 2131755096;
  public static final int abc_menu_ctrl_shortcut_label = 2131755097;
  public static final int abc_menu_delete_shortcut_label = 2131755098;
  public static final int abc_menu_enter_shortcut_label = 2131755099;
  public static final int abc_menu_function_shortcut_label = 2131755100;
  public static final int abc_menu_meta_shortcut_label = 2131755101;
  public static final int abc_menu_shift_shortcut_label = 2131755102;
  public static final int abc_menu_space_shortcut_label = 2131755103;
  public static final int abc_menu_sym_shortcut_label = 2131755104;
  public static final int abc_prepend_shortcut_label = 2131755105;
  public static final int abc_search_hint = 2131755106;
  public static final int abc_searchview_description_clear = 2131755107;
  public static final int abc_searchview_description_query = 2131755108;
  public static final int abc_searchview_description_search = 2131755109;
  public static final int abc_searchview_description_submit = 2131755110;
  public static final int abc_searchview_description_voice = 2131755111;
  public static final int abc_shareactionprovider_share_with = 2131755112;
  public static final int abc_shareactionprovider_share_with_application = 2131755113;
  public static final int abc_toolbar_collapse_description = 2131755114;
  /**
   * Single fields like this leave gaps in the numbering, for example from 2131755114 up to
   * 2131755143, then 2131755207.
   */
  public static final int appbar_scrolling_view_behavior = 2131755143;
  public static final int bottom_sheet_behavior = 2131755207;
  public static final int bottomsheet_action_collapse = 2131755208;
  public static final int bottomsheet_action_expand = 2131755209;
  public static final int bottomsheet_action_expand_halfway = 2131755210;
  public static final int bottomsheet_drag_handle_content_description = 2131755211;
  /**
   * The seven call_notification_ fields are consecutive, from 2131755241 to 2131755247.
   */
  public static final int call_notification_answer_action = 2131755241;
  public static final int call_notification_answer_video_action = 2131755242;
  public static final int call_notification_decline_action = 2131755243;
  public static final int call_notification_hang_up_action = 2131755244;
  public static final int call_notification_incoming_text = 2131755245;
  public static final int call_notification_ongoing_text = 2131755246;
  public static final int call_notification_screening_text = 2131755247;
  public static final int character_counter_content_description = 2131755263;
  public static final int character_counter_overflowed_content_description = 2131755264;
  public static final int character_counter_pattern = 2131755265;
  public static final int clear_text_end_icon_content_description = 2131755268;
  /**
   * The eighteen common_ fields run from 2131756976 to 2131756993, and company_trade's 2131756994
   * in the static block continues that run by one.
   */
  public static final int common_google_play_services_enable_button = 2131756976;
  public static final int common_google_play_services_enable_text = 2131756977;
  public static final int common_google_play_services_enable_title = 2131756978;
  public static final int common_google_play_services_install_button = 2131756979;
  public static final int common_google_play_services_install_text = 2131756980;
  public static final int common_google_play_services_install_title = 2131756981;
  public static final int common_google_play_services_notification_channel_name = 2131756982;
  public static final int common_google_play_services_notification_ticker = 2131756983;
  public static final int common_google_play_services_unknown_issue = 2131756984;
  public static final int common_google_play_services_unsupported_text = 2131756985;
  public static final int common_google_play_services_update_button = 2131756986;
  public static final int common_google_play_services_update_text = 2131756987;
  public static final int common_google_play_services_update_title = 2131756988;
  public static final int common_google_play_services_updating_text = 2131756989;
  public static final int common_google_play_services_wear_update_text = 2131756990;
  public static final int common_open_on_phone = 2131756991;
  public static final int common_signin_button_text = 2131756992;
  public static final int common_signin_button_text_long = 2131756993;
  /**
   * These two are not adjacent: 2131757163 and 2131757172 differ by 9.
   */
  public static final int error_a11y_label = 2131757163;
  public static final int error_icon_content_description = 2131757172;
  public static final int exposed_dropdown_menu_content_description = 2131757203;
  public static final int fab_transformation_scrim_behavior = 2131757230;
  public static final int fab_transformation_sheet_behavior = 2131757231;
  public static final int hide_bottom_view_on_scroll_behavior = 2131757290;
  public static final int icon_content_description = 2131757293;
  public static final int item_view_role_description = 2131757307;
  /**
   * The twenty-two material_ fields run without gaps from 2131757337 to 2131757358.
   */
  public static final int material_clock_display_divider = 2131757337;
  public static final int material_clock_toggle_content_description = 2131757338;
  public static final int material_hour_24h_suffix = 2131757339;
  public static final int material_hour_selection = 2131757340;
  public static final int material_hour_suffix = 2131757341;
  public static final int material_minute_selection = 2131757342;
  public static final int material_minute_suffix = 2131757343;
  public static final int material_motion_easing_accelerated = 2131757344;
  public static final int material_motion_easing_decelerated = 2131757345;
  public static final int material_motion_easing_emphasized = 2131757346;
  public static final int material_motion_easing_linear = 2131757347;
  public static final int material_motion_easing_standard = 2131757348;
  public static final int material_slider_range_end = 2131757349;
  public static final int material_slider_range_start = 2131757350;
  public static final int material_slider_value = 2131757351;
  public static final int material_timepicker_am = 2131757352;
  public static final int material_timepicker_clock_mode_description = 2131757353;
  public static final int material_timepicker_hour = 2131757354;
  public static final int material_timepicker_minute = 2131757355;
  public static final int material_timepicker_pm = 2131757356;
  public static final int material_timepicker_select_time = 2131757357;
  public static final int material_timepicker_text_input_mode_description = 2131757358;
  /**
   * The sixty-six mtrl_ fields form the largest consecutive run, 2131757410 through 2131757475.
   */
  public static final int mtrl_badge_numberless_content_description = 2131757410;
  public static final int mtrl_button_collapsed_content_description = 2131757411;
  public static final int mtrl_button_expanded_content_description = 2131757412;
  public static final int mtrl_checkbox_button_icon_path_checked = 2131757413;
  public static final int mtrl_checkbox_button_icon_path_group_name = 2131757414;
  public static final int mtrl_checkbox_button_icon_path_indeterminate = 2131757415;
  public static final int mtrl_checkbox_button_icon_path_name = 2131757416;
  public static final int mtrl_checkbox_button_path_checked = 2131757417;
  public static final int mtrl_checkbox_button_path_group_name = 2131757418;
  public static final int mtrl_checkbox_button_path_name = 2131757419;
  public static final int mtrl_checkbox_button_path_unchecked = 2131757420;
  public static final int mtrl_checkbox_state_description_checked = 2131757421;
  public static final int mtrl_checkbox_state_description_indeterminate = 2131757422;
  public static final int mtrl_checkbox_state_description_unchecked = 2131757423;
  public static final int mtrl_chip_close_icon_content_description = 2131757424;
  public static final int mtrl_exceed_max_badge_number_content_description = 2131757425;
  public static final int mtrl_exceed_max_badge_number_suffix = 2131757426;
  public static final int mtrl_picker_a11y_next_month = 2131757427;
  public static final int mtrl_picker_a11y_prev_month = 2131757428;
  public static final int mtrl_picker_announce_current_range_selection = 2131757429;
  public static final int mtrl_picker_announce_current_selection = 2131757430;
  public static final int mtrl_picker_announce_current_selection_none = 2131757431;
  public static final int mtrl_picker_cancel = 2131757432;
  public static final int mtrl_picker_confirm = 2131757433;
  public static final int mtrl_picker_date_header_selected = 2131757434;
  public static final int mtrl_picker_date_header_title = 2131757435;
  public static final int mtrl_picker_date_header_unselected = 2131757436;
  public static final int mtrl_picker_day_of_week_column_header = 2131757437;
  public static final int mtrl_picker_end_date_description = 2131757438;
  public static final int mtrl_picker_invalid_format = 2131757439;
  public static final int mtrl_picker_invalid_format_example = 2131757440;
  public static final int mtrl_picker_invalid_format_use = 2131757441;
  public static final int mtrl_picker_invalid_range = 2131757442;
  public static final int mtrl_picker_navigate_to_current_year_description = 2131757443;
  public static final int mtrl_picker_navigate_to_year_description = 2131757444;
  public static final int mtrl_picker_out_of_range = 2131757445;
  public static final int mtrl_picker_range_header_only_end_selected = 2131757446;
  public static final int mtrl_picker_range_header_only_start_selected = 2131757447;
  public static final int mtrl_picker_range_header_selected = 2131757448;
  public static final int mtrl_picker_range_header_title = 2131757449;
  public static final int mtrl_picker_range_header_unselected = 2131757450;
  public static final int mtrl_picker_save = 2131757451;
  public static final int mtrl_picker_start_date_description = 2131757452;
  public static final int mtrl_picker_text_input_date_hint = 2131757453;
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131757454;
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131757455;
  public static final int mtrl_picker_text_input_day_abbr = 2131757456;
  public static final int mtrl_picker_text_input_month_abbr = 2131757457;
  public static final int mtrl_picker_text_input_year_abbr = 2131757458;
  public static final int mtrl_picker_today_description = 2131757459;
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131757460;
  public static final int mtrl_picker_toggle_to_day_selection = 2131757461;
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131757462;
  public static final int mtrl_picker_toggle_to_year_selection = 2131757463;
  public static final int mtrl_picker_toggled_to_day_selection = 2131757464;
  public static final int mtrl_picker_toggled_to_year_selection = 2131757465;
  public static final int mtrl_switch_thumb_group_name = 2131757466;
  public static final int mtrl_switch_thumb_path_checked = 2131757467;
  public static final int mtrl_switch_thumb_path_morphing = 2131757468;
  public static final int mtrl_switch_thumb_path_name = 2131757469;
  public static final int mtrl_switch_thumb_path_pressed = 2131757470;
  public static final int mtrl_switch_thumb_path_unchecked = 2131757471;
  public static final int mtrl_switch_track_decoration_path = 2131757472;
  public static final int mtrl_switch_track_path = 2131757473;
  public static final int mtrl_timepicker_cancel = 2131757474;
  public static final int mtrl_timepicker_confirm = 2131757475;
  /**
   * The five password and path_password fields take 2131757611 through 2131757615.
   */
  public static final int password_toggle_content_description = 2131757611;
  public static final int path_password_eye = 2131757612;
  public static final int path_password_eye_mask_strike_through = 2131757613;
  public static final int path_password_eye_mask_visible = 2131757614;
  public static final int path_password_strike_through = 2131757615;
  /**
   * The four search fields run from 2131757738 to 2131757741.
   */
  public static final int search_menu_title = 2131757738;
  public static final int searchbar_scrolling_view_behavior = 2131757739;
  public static final int searchview_clear_text_content_description = 2131757740;
  public static final int searchview_navigation_content_description = 2131757741;
  public static final int side_sheet_accessibility_pane_title = 2131757755;
  public static final int side_sheet_behavior = 2131757756;
  /**
   * This is the highest value in the class, 2131757771.
   */
  public static final int status_bar_notification_info_overflow = 2131757771;

  static {
    // This block runs once, when the class is initialised and before outside code can read these
    // fields. Every blank final above must be assigned exactly once here, or the class does not
    // compile. company_trade gets 2131756994, and the domain_ fields then take 2131757059 through
    // 2131757071 in declaration order.
    company_trade = 2131756994;
    domain_bs_bond_nominal_api = 2131757059;
    domain_bs_ccog_api = 2131757060;
    domain_bs_margin_api = 2131757061;
    domain_bs_mobile_server_list = 2131757062;
    domain_bs_pre_ipo_api = 2131757063;
    domain_bs_trade = 2131757064;
    domain_talrotia_chartse = 2131757065;
    domain_talrotia_gateway2 = 2131757066;
    domain_talrotia_iq6 = 2131757067;
    domain_talrotia_ums_cn = 2131757068;
    domain_talrotia_ums_prd = 2131757069;
    domain_talrotia_ums_uat = 2131757070;
    domain_etnetapi_bsgroup = 2131757071;
  }

}
