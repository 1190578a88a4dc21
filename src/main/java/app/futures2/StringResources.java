/*
 * Gives names to int string-resource ids as public static final fields of a final class with no
 * methods and no instance state, so callers read them directly as StringResources.name. Most
 * fields are numeric literals, listed in ASCII name order, and each literal in the long first
 * block is larger than the one above it. Ids in a range that no field names are simply left out. A
 * short last block mixes a few literals with fields copied from the string ids of the imported R
 * class, and those follow whatever that generated R holds. No values are computed and no order of
 * calls is needed.
 */
package app.futures2;

import com.dorravio.android.talrotia.R;

/**
 * Every field is a static final int set to a literal, so it is a compile-time constant that javac
 * copies into each class that uses it. After changing a value, rebuild every class that reads it,
 * or those classes keep the old number.
 * The numbers come from a build whose string type was 0x7f10; in this build strings are 0x7f11 (the
 * holders of the other build pin them there), so each constant the code reads takes its R value.
 */
public final class StringResources {
    /**
     * As a worked example, 2131755088 in hex is 0x7F100050, so its upper sixteen bits are 0x7F10
     * and its entry part is 0x50, which is 80. Because the first block keeps names in ASCII order
     * with rising values, place a new literal by its name and check it against both neighbours.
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
    /**
     * From abc_action_bar_home_description down to this field the values rise by exactly one,
     * 2131755088 to 2131755114. That makes 27 names covering 27 ids with no holes.
     */
    public static final int abc_toolbar_collapse_description = 2131755114;
    /**
     * The value jumps from 2131755114 to 2131755116, so 2131755115 has no field in this class.
     * Nothing requires the ids to be contiguous, and a missing number only means that no field
     * here names it.
     */
    public static final int access_right_ashare_ccog = 2131755116;
    public static final int access_right_hk_default = 2131755117;
    public static final int access_right_hk_streaming_lv1 = 2131755118;
    public static final int access_right_hk_streaming_lv2 = 2131755119;
    public static final int access_right_streaming_error = 2131755120;
    public static final int access_right_streaming_error_by_pass = 2131755121;
    public static final int access_right_us_dlss = 2131755122;
    public static final int access_right_us_rtss = 2131755123;
    public static final int access_right_us_streaming = 2131755124;
    /**
     * androidx_startup is 2131755139, while access_right_us_streaming just above is 2131755124.
     * The fourteen ids from 2131755125 to 2131755138 have no field.
     */
    public static final int androidx_startup = 2131755139;
    public static final int appbar_scrolling_view_behavior = 2131755143;
    public static final int auth_bind_max_device_reached_message = 2131755145;
    public static final int auth_bind_max_device_reached_title = 2131755146;
    public static final int auth_bind_second_device = 2131755147;
    /**
     * auth_web_login is 2131755194, and auth_bind_second_device above it is 2131755147, so 46 ids
     * lie unnamed in between. auth_web_login and auth_web_trade_approval are adjacent.
     */
    public static final int auth_web_login = 2131755194;
    public static final int auth_web_trade_approval = 2131755195;
    public static final int bio_auth_login_button = 2131755203;
    public static final int biometric_request_loading = 2131755206;
    public static final int bottom_sheet_behavior = 2131755207;
    public static final int bottomsheet_action_collapse = 2131755208;
    public static final int bottomsheet_action_expand = 2131755209;
    public static final int bottomsheet_action_expand_halfway = 2131755210;
    public static final int bottomsheet_drag_handle_content_description = 2131755211;
    public static final int button_login_other_device = 2131755236;
    /**
     * The seven call_notification fields hold consecutive ids 2131755241 to 2131755247. The very
     * next id, 2131755248, is the literal cancel, which is declared in the last block, so the two
     * blocks interleave by value.
     */
    public static final int call_notification_answer_action = 2131755241;
    public static final int call_notification_answer_video_action = 2131755242;
    public static final int call_notification_decline_action = 2131755243;
    public static final int call_notification_hang_up_action = 2131755244;
    public static final int call_notification_incoming_text = 2131755245;
    public static final int call_notification_ongoing_text = 2131755246;
    public static final int call_notification_screening_text = 2131755247;
    /**
     * character_counter_content_description is 2131755263, fifteen above cancel (2131755248). The
     * fourteen ids in between have no field in either block.
     */
    public static final int character_counter_content_description = 2131755263;
    public static final int character_counter_overflowed_content_description = 2131755264;
    public static final int character_counter_pattern = 2131755265;
    public static final int clear_text_end_icon_content_description = 2131755268;
    /**
     * com_talrotia_DL and the lower-case com_talrotia_dl below are separate constants, 2131755273 and
     * 2131755720. Java names are case-sensitive, so mixing them up selects a different value.
     */
    public static final int com_talrotia_DL = 2131755273;
    /**
     * com_talrotia_RT is 2131755275, two above com_talrotia_DL at 2131755273. The value in between is
     * not declared here.
     */
    public static final int com_talrotia_RT = 2131755275;
    /**
     * com_talrotia_camera is 2131755423, and com_talrotia_RT above it is 2131755275, leaving 147
     * unnamed ids. Upper-case names such as DL and RT sort before every lower-case com_talrotia
     * name, which is why camera comes after them.
     */
    public static final int com_talrotia_camera = 2131755423;
    /**
     * The com_talrotia_chart fields start at 2131755438. Names that begin with chart_opt,
     * chart_shape, chart_summary, chart_ti and chart_time each form a run in that name order.
     */
    public static final int com_talrotia_chart_cur_price = 2131755438;
    public static final int com_talrotia_chart_deep_color = 2131755439;
    public static final int com_talrotia_chart_future = 2131755440;
    public static final int com_talrotia_chart_index = 2131755441;
    public static final int com_talrotia_chart_keyboard_title_ashare = 2131755442;
    public static final int com_talrotia_chart_keyboard_title_hk = 2131755443;
    public static final int com_talrotia_chart_keyboard_title_usshare = 2131755444;
    public static final int com_talrotia_chart_light_color = 2131755445;
    /**
     * The six optIntervalMin fields run 2131755446 to 2131755451 in string order of their
     * suffixes, not numeric order: _1, _15, _3, _30, _5, _60. For example, _3 is 2131755448, one
     * above _15 and two above _1. So the next id after a field is not the next larger interval
     * number.
     */
    public static final int com_talrotia_chart_optIntervalMin_1 = 2131755446;
    public static final int com_talrotia_chart_optIntervalMin_15 = 2131755447;
    public static final int com_talrotia_chart_optIntervalMin_3 = 2131755448;
    public static final int com_talrotia_chart_optIntervalMin_30 = 2131755449;
    public static final int com_talrotia_chart_optIntervalMin_5 = 2131755450;
    public static final int com_talrotia_chart_optIntervalMin_60 = 2131755451;
    public static final int com_talrotia_chart_optMainShapeArea = 2131755452;
    public static final int com_talrotia_chart_optMainShapeCandle = 2131755453;
    public static final int com_talrotia_chart_optMainShapeHighLow = 2131755454;
    public static final int com_talrotia_chart_optMainShapeLine = 2131755455;
    /**
     * chart_shape_area is 2131755457 and optMainShapeLine above it is 2131755455. So 2131755456
     * has no field here, and the chart_shape names are separate constants from the optMainShape
     * names.
     */
    public static final int com_talrotia_chart_shape_area = 2131755457;
    public static final int com_talrotia_chart_shape_bar = 2131755458;
    public static final int com_talrotia_chart_shape_candle_stick = 2131755459;
    public static final int com_talrotia_chart_shape_line = 2131755460;
    /**
     * The chart_summary fields take consecutive ids 2131755461 to 2131755470. title_dl
     * (2131755469) sits between title and volume because '_' sorts before 'v'.
     */
    public static final int com_talrotia_chart_summary_buy = 2131755461;
    public static final int com_talrotia_chart_summary_depth_title = 2131755462;
    public static final int com_talrotia_chart_summary_detail_title = 2131755463;
    public static final int com_talrotia_chart_summary_price = 2131755464;
    public static final int com_talrotia_chart_summary_quote_title = 2131755465;
    public static final int com_talrotia_chart_summary_sell = 2131755466;
    public static final int com_talrotia_chart_summary_time = 2131755467;
    public static final int com_talrotia_chart_summary_title = 2131755468;
    public static final int com_talrotia_chart_summary_title_dl = 2131755469;
    public static final int com_talrotia_chart_summary_volume = 2131755470;
    public static final int com_talrotia_chart_sure = 2131755471;
    public static final int com_talrotia_chart_ti = 2131755472;
    /**
     * Each ti indicator has an _info field followed by its _title field one higher, for example
     * bb_info 2131755473 and bb_title 2131755474. The same holds for dmi, ema, kdj, macd, obv,
     * roc, rsi, sar, sma, stc, stcl, vol, will and wma.
     */
    public static final int com_talrotia_chart_ti_bb_info = 2131755473;
    public static final int com_talrotia_chart_ti_bb_title = 2131755474;
    /**
     * The ti_configuration fields fill 2131755475 to 2131755488 with no hole. That puts them
     * between bb_title and dmi_info, since 'configuration' sorts after 'bb' and before 'dmi'.
     */
    public static final int com_talrotia_chart_ti_configuration_done = 2131755475;
    public static final int com_talrotia_chart_ti_configuration_main_ti_title = 2131755476;
    public static final int com_talrotia_chart_ti_configuration_next = 2131755477;
    public static final int com_talrotia_chart_ti_configuration_reset = 2131755478;
    public static final int com_talrotia_chart_ti_configuration_setup = 2131755479;
    public static final int com_talrotia_chart_ti_configuration_sub_ti_title = 2131755480;
    public static final int com_talrotia_chart_ti_configuration_ti_title_equal = 2131755481;
    public static final int com_talrotia_chart_ti_configuration_ti_title_max = 2131755482;
    public static final int com_talrotia_chart_ti_configuration_ti_title_min = 2131755483;
    public static final int com_talrotia_chart_ti_configuration_warning_fulled = 2131755484;
    public static final int com_talrotia_chart_ti_configuration_warning_input_integer = 2131755485;
    public static final int com_talrotia_chart_ti_configuration_warning_input_integer_range = 2131755486;
    public static final int com_talrotia_chart_ti_configuration_warning_input_number = 2131755487;
    public static final int com_talrotia_chart_ti_configuration_warning_input_number_range = 2131755488;
    public static final int com_talrotia_chart_ti_dmi_info = 2131755489;
    public static final int com_talrotia_chart_ti_dmi_title = 2131755490;
    public static final int com_talrotia_chart_ti_ema_info = 2131755491;
    public static final int com_talrotia_chart_ti_ema_title = 2131755492;
    public static final int com_talrotia_chart_ti_kdj_info = 2131755493;
    public static final int com_talrotia_chart_ti_kdj_title = 2131755494;
    public static final int com_talrotia_chart_ti_macd_info = 2131755495;
    public static final int com_talrotia_chart_ti_macd_title = 2131755496;
    public static final int com_talrotia_chart_ti_obv_info = 2131755497;
    public static final int com_talrotia_chart_ti_obv_title = 2131755498;
    public static final int com_talrotia_chart_ti_roc_info = 2131755499;
    public static final int com_talrotia_chart_ti_roc_title = 2131755500;
    public static final int com_talrotia_chart_ti_rsi_info = 2131755501;
    public static final int com_talrotia_chart_ti_rsi_title = 2131755502;
    public static final int com_talrotia_chart_ti_sar_info = 2131755503;
    public static final int com_talrotia_chart_ti_sar_title = 2131755504;
    /**
     * The ti_setting fields fill 2131755505 to 2131755550, which is 46 fields with no hole. They
     * lie between sar_title and sma_info because 'setting' sorts after 'sar' and before 'sma'.
     */
    public static final int com_talrotia_chart_ti_setting_bb_intervals = 2131755505;
    public static final int com_talrotia_chart_ti_setting_bb_no_of_std = 2131755506;
    public static final int com_talrotia_chart_ti_setting_bb_title = 2131755507;
    public static final int com_talrotia_chart_ti_setting_dmi_intervals = 2131755508;
    public static final int com_talrotia_chart_ti_setting_dmi_show_adxr = 2131755509;
    public static final int com_talrotia_chart_ti_setting_dmi_title = 2131755510;
    public static final int com_talrotia_chart_ti_setting_ema_title = 2131755511;
    public static final int com_talrotia_chart_ti_setting_kdj_d = 2131755512;
    public static final int com_talrotia_chart_ti_setting_kdj_k = 2131755513;
    public static final int com_talrotia_chart_ti_setting_kdj_rsv = 2131755514;
    public static final int com_talrotia_chart_ti_setting_kdj_title = 2131755515;
    /**
     * setting_ma_1 to ma_4 are 2131755516 to 2131755519, directly followed by setting_macd_1 at
     * 2131755520. The underscore in 'ma_' sorts before the 'c' in 'macd', so the ma fields come
     * first even though the macd names are longer.
     */
    public static final int com_talrotia_chart_ti_setting_ma_1 = 2131755516;
    public static final int com_talrotia_chart_ti_setting_ma_2 = 2131755517;
    public static final int com_talrotia_chart_ti_setting_ma_3 = 2131755518;
    public static final int com_talrotia_chart_ti_setting_ma_4 = 2131755519;
    public static final int com_talrotia_chart_ti_setting_macd_1 = 2131755520;
    public static final int com_talrotia_chart_ti_setting_macd_2 = 2131755521;
    public static final int com_talrotia_chart_ti_setting_macd_diff = 2131755522;
    public static final int com_talrotia_chart_ti_setting_macd_title = 2131755523;
    public static final int com_talrotia_chart_ti_setting_obv_cp = 2131755524;
    public static final int com_talrotia_chart_ti_setting_obv_title = 2131755525;
    public static final int com_talrotia_chart_ti_setting_obv_wcp = 2131755526;
    public static final int com_talrotia_chart_ti_setting_roc_intervals = 2131755527;
    public static final int com_talrotia_chart_ti_setting_roc_title = 2131755528;
    public static final int com_talrotia_chart_ti_setting_rsi_intervals = 2131755529;
    public static final int com_talrotia_chart_ti_setting_rsi_show_sma = 2131755530;
    public static final int com_talrotia_chart_ti_setting_rsi_smaforrsi = 2131755531;
    public static final int com_talrotia_chart_ti_setting_rsi_title = 2131755532;
    public static final int com_talrotia_chart_ti_setting_sar_af = 2131755533;
    public static final int com_talrotia_chart_ti_setting_sar_maf = 2131755534;
    public static final int com_talrotia_chart_ti_setting_sar_title = 2131755535;
    public static final int com_talrotia_chart_ti_setting_sma_title = 2131755536;
    public static final int com_talrotia_chart_ti_setting_stc_d = 2131755537;
    public static final int com_talrotia_chart_ti_setting_stc_k = 2131755538;
    public static final int com_talrotia_chart_ti_setting_stc_title = 2131755539;
    public static final int com_talrotia_chart_ti_setting_stcl_d = 2131755540;
    public static final int com_talrotia_chart_ti_setting_stcl_k = 2131755541;
    public static final int com_talrotia_chart_ti_setting_stcl_title = 2131755542;
    public static final int com_talrotia_chart_ti_setting_vol = 2131755543;
    public static final int com_talrotia_chart_ti_setting_vol_show_sma = 2131755544;
    public static final int com_talrotia_chart_ti_setting_vol_title = 2131755545;
    public static final int com_talrotia_chart_ti_setting_will_intervals = 2131755546;
    public static final int com_talrotia_chart_ti_setting_will_show_sma = 2131755547;
    public static final int com_talrotia_chart_ti_setting_will_sma_for_will = 2131755548;
    public static final int com_talrotia_chart_ti_setting_will_title = 2131755549;
    public static final int com_talrotia_chart_ti_setting_wma_title = 2131755550;
    public static final int com_talrotia_chart_ti_sma_info = 2131755551;
    public static final int com_talrotia_chart_ti_sma_title = 2131755552;
    public static final int com_talrotia_chart_ti_stc_info = 2131755553;
    public static final int com_talrotia_chart_ti_stc_title = 2131755554;
    public static final int com_talrotia_chart_ti_stcl_info = 2131755555;
    public static final int com_talrotia_chart_ti_stcl_title = 2131755556;
    public static final int com_talrotia_chart_ti_vol_info = 2131755557;
    public static final int com_talrotia_chart_ti_vol_title = 2131755558;
    public static final int com_talrotia_chart_ti_will_info = 2131755559;
    public static final int com_talrotia_chart_ti_will_title = 2131755560;
    public static final int com_talrotia_chart_ti_wma_info = 2131755561;
    public static final int com_talrotia_chart_ti_wma_title = 2131755562;
    /**
     * The chart_time fields are seven consecutive ids, 2131755563 to 2131755569. minute_hour
     * (2131755565) comes before minutes (2131755566) because '_' sorts before 's'.
     */
    public static final int com_talrotia_chart_time_5day = 2131755563;
    public static final int com_talrotia_chart_time_dayk = 2131755564;
    public static final int com_talrotia_chart_time_minute_hour = 2131755565;
    public static final int com_talrotia_chart_time_minutes = 2131755566;
    public static final int com_talrotia_chart_time_monthk = 2131755567;
    public static final int com_talrotia_chart_time_weekk = 2131755568;
    public static final int com_talrotia_chart_time_yeark = 2131755569;
    public static final int com_talrotia_chart_type = 2131755570;
    public static final int com_talrotia_chart_update = 2131755571;
    public static final int com_talrotia_chart_update_delay = 2131755572;
    /**
     * The four checkversion fields are consecutive, 2131755577 to 2131755580. The next field in
     * this block, confirm_border, is 2131755593.
     */
    public static final int com_talrotia_checkversion_close = 2131755577;
    public static final int com_talrotia_checkversion_os = 2131755578;
    public static final int com_talrotia_checkversion_termination = 2131755579;
    public static final int com_talrotia_checkversion_title = 2131755580;
    public static final int com_talrotia_confirm_border = 2131755593;
    /**
     * com_talrotia_detail_remark_chart is 2131755712, a gap of 118 below confirm_border
     * (2131755593) with no literal in between.
     */
    public static final int com_talrotia_detail_remark_chart = 2131755712;
    /**
     * This is the lower-case counterpart of com_talrotia_DL. At 2131755720 it sits far from the
     * upper-case one because its sort position is among the lower-case names.
     */
    public static final int com_talrotia_dl = 2131755720;
    public static final int com_talrotia_duplicate_login_title = 2131755729;
    /**
     * The fid names sort by characters, so digits compare one at a time. 10day_sma (2131755740)
     * comes before 14days_rsi (2131755741) and 1month_chg (2131755742), and 250day_sma
     * (2131755745) falls between 20day_sma and 3month_chg.
     */
    public static final int com_talrotia_fid_10day_sma = 2131755740;
    public static final int com_talrotia_fid_14days_rsi = 2131755741;
    public static final int com_talrotia_fid_1month_chg = 2131755742;
    public static final int com_talrotia_fid_1year_chg = 2131755743;
    public static final int com_talrotia_fid_20day_sma = 2131755744;
    public static final int com_talrotia_fid_250day_sma = 2131755745;
    public static final int com_talrotia_fid_3month_chg = 2131755746;
    public static final int com_talrotia_fid_50day_sma = 2131755747;
    public static final int com_talrotia_fid_52high = 2131755748;
    public static final int com_talrotia_fid_52high_short = 2131755749;
    public static final int com_talrotia_fid_52low = 2131755750;
    public static final int com_talrotia_fid_52low_short = 2131755751;
    public static final int com_talrotia_fid_6month_chg = 2131755752;
    public static final int com_talrotia_fid_9days_rsi = 2131755753;
    public static final int com_talrotia_fid_a_last = 2131755754;
    public static final int com_talrotia_fid_a_share = 2131755755;
    public static final int com_talrotia_fid_admission = 2131755756;
    public static final int com_talrotia_fid_adr_close = 2131755757;
    public static final int com_talrotia_fid_am = 2131755758;
    public static final int com_talrotia_fid_ask = 2131755759;
    /**
     * ask (2131755759), ask_dl (2131755760) and ask_volume (2131755763) leave 2131755761 and
     * 2131755762 unnamed. The bid trio repeats the layout five higher: bid 2131755764, bid_dl
     * 2131755765 and bid_volume 2131755768.
     */
    public static final int com_talrotia_fid_ask_dl = 2131755760;
    public static final int com_talrotia_fid_ask_volume = 2131755763;
    public static final int com_talrotia_fid_bid = 2131755764;
    public static final int com_talrotia_fid_bid_dl = 2131755765;
    public static final int com_talrotia_fid_bid_volume = 2131755768;
    public static final int com_talrotia_fid_boardlot = 2131755769;
    public static final int com_talrotia_fid_boardlot_short = 2131755770;
    /**
     * callprice and callprice_short are adjacent, 2131755772 and 2131755773. The next field,
     * catagory, is 2131755775, so 2131755774 has no field. Code must use the name catagory exactly
     * as spelled.
     */
    public static final int com_talrotia_fid_callprice = 2131755772;
    public static final int com_talrotia_fid_callprice_short = 2131755773;
    public static final int com_talrotia_fid_catagory = 2131755775;
    public static final int com_talrotia_fid_chg = 2131755776;
    public static final int com_talrotia_fid_chg_per = 2131755777;
    public static final int com_talrotia_fid_chg_per_short = 2131755778;
    /**
     * fid_close is 2131755779, but close_short is 2131755781, so 2131755780 is unnamed.
     * close_short2 (2131755782) comes before close_short_ipo (2131755784) because '2' sorts before
     * '_', and 2131755783 is unnamed.
     */
    public static final int com_talrotia_fid_close = 2131755779;
    public static final int com_talrotia_fid_close_short = 2131755781;
    public static final int com_talrotia_fid_close_short2 = 2131755782;
    public static final int com_talrotia_fid_close_short_ipo = 2131755784;
    public static final int com_talrotia_fid_currency = 2131755785;
    public static final int com_talrotia_fid_delta = 2131755786;
    /**
     * fid_dl_suffix (2131755787) has no _short companion in this class. fid_rt_suffix does have
     * one, at 2131755884 and 2131755885.
     */
    public static final int com_talrotia_fid_dl_suffix = 2131755787;
    public static final int com_talrotia_fid_down = 2131755788;
    public static final int com_talrotia_fid_dps = 2131755789;
    public static final int com_talrotia_fid_dps_short = 2131755790;
    public static final int com_talrotia_fid_dps_y = 2131755791;
    public static final int com_talrotia_fid_egear = 2131755792;
    public static final int com_talrotia_fid_egear_short = 2131755793;
    public static final int com_talrotia_fid_entitle = 2131755795;
    public static final int com_talrotia_fid_entitle_short = 2131755796;
    public static final int com_talrotia_fid_est_peratio = 2131755798;
    public static final int com_talrotia_fid_est_yield = 2131755799;
    public static final int com_talrotia_fid_etf_prem = 2131755800;
    public static final int com_talrotia_fid_exercseprice = 2131755802;
    public static final int com_talrotia_fid_exercseprice_short = 2131755803;
    public static final int com_talrotia_fid_expiry_day = 2131755804;
    public static final int com_talrotia_fid_gear = 2131755806;
    public static final int com_talrotia_fid_gear_short = 2131755807;
    public static final int com_talrotia_fid_h_nominal = 2131755808;
    public static final int com_talrotia_fid_h_share = 2131755809;
    public static final int com_talrotia_fid_high = 2131755810;
    public static final int com_talrotia_fid_high_short = 2131755811;
    public static final int com_talrotia_fid_holding_value = 2131755814;
    /**
     * The imbal fields are seven consecutive ids, 2131755815 to 2131755821. Each letter field is
     * followed by its '2' form one higher: b then b2, n then n2, s then s2. imbal_info sits
     * between b2 and n because 'i' falls between 'b' and 'n'.
     */
    public static final int com_talrotia_fid_imbal_b = 2131755815;
    public static final int com_talrotia_fid_imbal_b2 = 2131755816;
    public static final int com_talrotia_fid_imbal_info = 2131755817;
    public static final int com_talrotia_fid_imbal_n = 2131755818;
    public static final int com_talrotia_fid_imbal_n2 = 2131755819;
    public static final int com_talrotia_fid_imbal_s = 2131755820;
    public static final int com_talrotia_fid_imbal_s2 = 2131755821;
    public static final int com_talrotia_fid_iscalled = 2131755824;
    public static final int com_talrotia_fid_last_cny = 2131755825;
    public static final int com_talrotia_fid_last_hkd = 2131755826;
    public static final int com_talrotia_fid_last_tr = 2131755827;
    /**
     * The five limit fields are consecutive, 2131755829 to 2131755833. limit_low_vcm sits between
     * limit_down and limit_price, so the up and down variants are not adjacent to each other.
     */
    public static final int com_talrotia_fid_limit_down = 2131755829;
    public static final int com_talrotia_fid_limit_low_vcm = 2131755830;
    public static final int com_talrotia_fid_limit_price = 2131755831;
    public static final int com_talrotia_fid_limit_up = 2131755832;
    public static final int com_talrotia_fid_limit_up_vcm = 2131755833;
    public static final int com_talrotia_fid_low = 2131755835;
    public static final int com_talrotia_fid_low_short = 2131755836;
    public static final int com_talrotia_fid_mkt_cap = 2131755838;
    public static final int com_talrotia_fid_mkt_cap_short = 2131755839;
    public static final int com_talrotia_fid_money = 2131755842;
    public static final int com_talrotia_fid_nav = 2131755843;
    public static final int com_talrotia_fid_nav_short = 2131755844;
    public static final int com_talrotia_fid_nbv = 2131755845;
    public static final int com_talrotia_fid_net = 2131755846;
    public static final int com_talrotia_fid_nhigh = 2131755847;
    public static final int com_talrotia_fid_no_of_tr = 2131755851;
    public static final int com_talrotia_fid_no_of_tr_short = 2131755852;
    public static final int com_talrotia_fid_nominal = 2131755853;
    /**
     * onemthhigh, onemthhigh_1 and onemthhigh_mid take 2131755854 to 2131755856. The onemthlow
     * trio repeats that layout four higher, at 2131755858 to 2131755860.
     */
    public static final int com_talrotia_fid_onemthhigh = 2131755854;
    public static final int com_talrotia_fid_onemthhigh_1 = 2131755855;
    public static final int com_talrotia_fid_onemthhigh_mid = 2131755856;
    public static final int com_talrotia_fid_onemthlow = 2131755858;
    public static final int com_talrotia_fid_onemthlow_1 = 2131755859;
    public static final int com_talrotia_fid_onemthlow_mid = 2131755860;
    public static final int com_talrotia_fid_open = 2131755862;
    public static final int com_talrotia_fid_open_short = 2131755863;
    public static final int com_talrotia_fid_order = 2131755865;
    public static final int com_talrotia_fid_outqty = 2131755866;
    public static final int com_talrotia_fid_outqty2 = 2131755867;
    public static final int com_talrotia_fid_peratio = 2131755869;
    public static final int com_talrotia_fid_peratio_short = 2131755870;
    public static final int com_talrotia_fid_periv = 2131755871;
    public static final int com_talrotia_fid_periv_short = 2131755872;
    public static final int com_talrotia_fid_pl = 2131755873;
    public static final int com_talrotia_fid_pos_cas_short = 2131755874;
    public static final int com_talrotia_fid_pos_cas_short_witharrow = 2131755875;
    public static final int com_talrotia_fid_prem = 2131755877;
    public static final int com_talrotia_fid_prem_short = 2131755878;
    public static final int com_talrotia_fid_price = 2131755879;
    public static final int com_talrotia_fid_quantity = 2131755880;
    public static final int com_talrotia_fid_ref_price = 2131755882;
    public static final int com_talrotia_fid_relsec = 2131755883;
    public static final int com_talrotia_fid_rt_suffix = 2131755884;
    public static final int com_talrotia_fid_rt_suffix_short = 2131755885;
    public static final int com_talrotia_fid_short_sell_ratio = 2131755886;
    public static final int com_talrotia_fid_shortsell = 2131755887;
    public static final int com_talrotia_fid_spread = 2131755889;
    public static final int com_talrotia_fid_spread_short = 2131755890;
    public static final int com_talrotia_fid_tnvr = 2131755891;
    public static final int com_talrotia_fid_tnvr_1 = 2131755892;
    /**
     * The five tocallprice fields are consecutive, 2131755893 to 2131755897, in the order
     * tocallprice, tocallprice2, tocallprice_short, _short2 and _short3. Digit suffixes sort
     * before the underscore ones.
     */
    public static final int com_talrotia_fid_tocallprice = 2131755893;
    public static final int com_talrotia_fid_tocallprice2 = 2131755894;
    public static final int com_talrotia_fid_tocallprice_short = 2131755895;
    public static final int com_talrotia_fid_tocallprice_short2 = 2131755896;
    public static final int com_talrotia_fid_tocallprice_short3 = 2131755897;
    /**
     * tr_days is 2131755902, so the four ids from 2131755898 to 2131755901, after
     * tocallprice_short3, have no field.
     */
    public static final int com_talrotia_fid_tr_days = 2131755902;
    public static final int com_talrotia_fid_turnover = 2131755904;
    public static final int com_talrotia_fid_turnover_short = 2131755905;
    public static final int com_talrotia_fid_up = 2131755907;
    /**
     * The three vcm fields are consecutive, 2131755913 to 2131755915. fid_up below them is
     * 2131755907, leaving 2131755908 to 2131755912 unnamed.
     */
    public static final int com_talrotia_fid_vcm = 2131755913;
    public static final int com_talrotia_fid_vcm_short = 2131755914;
    public static final int com_talrotia_fid_vcm_short_witharrow = 2131755915;
    /**
     * volume (2131755916) and volume_ratio (2131755917) are adjacent. volume_short is 2131755919
     * and volume_short_future is 2131755921, so 2131755918 and 2131755920 are unnamed.
     */
    public static final int com_talrotia_fid_volume = 2131755916;
    public static final int com_talrotia_fid_volume_ratio = 2131755917;
    public static final int com_talrotia_fid_volume_short = 2131755919;
    public static final int com_talrotia_fid_volume_short_future = 2131755921;
    public static final int com_talrotia_fid_yield = 2131755922;
    public static final int com_talrotia_fid_yield_short = 2131755923;
    /**
     * The future_water fields are 2131756009 to 2131756011. fid_yield_short, the last fid field,
     * is 2131755923, so 85 ids in between have no field.
     */
    public static final int com_talrotia_future_water_high = 2131756009;
    public static final int com_talrotia_future_water_low = 2131756010;
    public static final int com_talrotia_future_water_premium = 2131756011;
    public static final int com_talrotia_gallery = 2131756013;
    /**
     * The upper-case C inside com_talrotia_invalidCodeInformation is part of the name, and Java
     * matches it case by case.
     */
    public static final int com_talrotia_invalidCodeInformation = 2131756105;
    /**
     * The keyboard fields are not contiguous. emptycode is 2131756126, num is 2131756137,
     * result_nodata is 2131756142, and search and select are the adjacent pair 2131756144 and
     * 2131756145.
     */
    public static final int com_talrotia_keyboard_emptycode = 2131756126;
    public static final int com_talrotia_keyboard_num = 2131756137;
    public static final int com_talrotia_keyboard_result_nodata = 2131756142;
    public static final int com_talrotia_keyboard_search = 2131756144;
    public static final int com_talrotia_keyboard_select = 2131756145;
    /**
     * login_pwd, login_server and login_username are 2131756191, 2131756195 and 2131756197. The
     * ids between them have no field, so these three are not a consecutive run.
     */
    public static final int com_talrotia_login_pwd = 2131756191;
    public static final int com_talrotia_login_server = 2131756195;
    public static final int com_talrotia_login_username = 2131756197;
    /**
     * measurement_million is the only literal measurement field. billion, tenthousand,
     * tenthousand_billion and thousand are in the last block and take their ids from R.
     */
    public static final int com_talrotia_measurement_million = 2131756287;
    public static final int com_talrotia_more_detail = 2131756368;
    public static final int com_talrotia_next = 2131756397;
    public static final int com_talrotia_realtime = 2131756518;
    public static final int com_talrotia_reconnect = 2131756523;
    public static final int com_talrotia_reconnect_fail = 2131756524;
    public static final int com_talrotia_remember_me = 2131756540;
    public static final int com_talrotia_right = 2131756575;
    public static final int com_talrotia_timeout_logout = 2131756726;
    /**
     * The six tip_trade_status fields are consecutive, 2131756751 to 2131756756. The suffixes C,
     * N, O, P, R and UNKNOWN are upper case; UNKNOWN comes last because 'U' sorts after 'R'. No
     * field exists for any other suffix.
     */
    public static final int com_talrotia_tip_trade_status_C = 2131756751;
    public static final int com_talrotia_tip_trade_status_N = 2131756752;
    public static final int com_talrotia_tip_trade_status_O = 2131756753;
    public static final int com_talrotia_tip_trade_status_P = 2131756754;
    public static final int com_talrotia_tip_trade_status_R = 2131756755;
    public static final int com_talrotia_tip_trade_status_UNKNOWN = 2131756756;
    /**
     * The first two names are spelled unknow and the third unknown, and a reference must use each
     * spelling exactly. Their ids are consecutive, 2131756863 to 2131756865.
     */
    public static final int com_talrotia_unknow_right = 2131756863;
    public static final int com_talrotia_unknow_right_afterlogin = 2131756864;
    public static final int com_talrotia_unknown_right_tcp_by_pass = 2131756865;
    /**
     * vcm_time_period (2131756878) and version (2131756879) are adjacent. The two warrant_chart
     * fields follow at 2131756884 and 2131756885.
     */
    public static final int com_talrotia_vcm_time_period = 2131756878;
    public static final int com_talrotia_version = 2131756879;
    public static final int com_talrotia_warrant_chart_itr = 2131756884;
    public static final int com_talrotia_warrant_chart_strike_distance = 2131756885;
    /**
     * From here through company_trade the ids climb by one with no hole, from 2131756976 to
     * 2131756994. That covers 19 fields: fifteen common_google_play_services fields,
     * common_open_on_phone, two common_signin fields and company_trade.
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
     * company_trade (2131756994) is a different constant from com_talrotia_company_trade (2131755587)
     * in the second group. The prefix changes the value.
     */
    public static final int company_trade = 2131756994;
    /**
     * copy_toast_msg is 2131757013, nineteen above company_trade (2131756994), with the eighteen
     * ids between them unnamed.
     */
    public static final int copy_toast_msg = 2131757013;
    /**
     * The thirteen domain fields take consecutive ids, 2131757059 to 2131757071. The last domain
     * field has the highest value even though its name sorts before the domain_talrotia names, so
     * here name order does not predict value.
     */
    public static final int domain_bs_bond_nominal_api = 2131757059;
    public static final int domain_bs_ccog_api = 2131757060;
    public static final int domain_bs_margin_api = 2131757061;
    public static final int domain_bs_mobile_server_list = 2131757062;
    public static final int domain_bs_pre_ipo_api = 2131757063;
    public static final int domain_bs_trade = 2131757064;
    public static final int domain_talrotia_chartse = 2131757065;
    public static final int domain_talrotia_gateway2 = 2131757066;
    public static final int domain_talrotia_iq6 = 2131757067;
    public static final int domain_talrotia_ums_cn = 2131757068;
    public static final int domain_talrotia_ums_prd = 2131757069;
    public static final int domain_talrotia_ums_uat = 2131757070;
    public static final int domain_etnetapi_bsgroup = 2131757071;
    public static final int error_a11y_label = 2131757163;
    public static final int error_icon_content_description = 2131757172;
    /**
     * The seven error_message fields are consecutive, 2131757175 to 2131757181. Each locked and
     * lockout pair lists content one below title, because 'content' sorts before 'title'.
     */
    public static final int error_message_account_biometric_login_locked_content = 2131757175;
    public static final int error_message_account_biometric_login_locked_title = 2131757176;
    public static final int error_message_bio_auth_invalid_username_and_password = 2131757177;
    /**
     * The pwd_auth fields differ only by 'and' versus 'or', 2131757178 and 2131757179, and 'and'
     * sorts first. They are two separate constants.
     */
    public static final int error_message_pwd_auth_invalid_username_and_password = 2131757178;
    public static final int error_message_pwd_auth_invalid_username_or_password = 2131757179;
    public static final int error_message_system_biometric_lockout_content = 2131757180;
    public static final int error_message_system_biometric_lockout_title = 2131757181;
    public static final int exposed_dropdown_menu_content_description = 2131757203;
    public static final int fa_web_portal_title = 2131757228;
    public static final int fab_transformation_scrim_behavior = 2131757230;
    public static final int fab_transformation_sheet_behavior = 2131757231;
    public static final int fallback_menu_item_copy_link = 2131757234;
    public static final int fallback_menu_item_open_in_browser = 2131757235;
    public static final int fallback_menu_item_share_link = 2131757236;
    public static final int fcm_fallback_notification_channel_label = 2131757237;
    public static final int hide_bottom_view_on_scroll_behavior = 2131757290;
    public static final int icon_content_description = 2131757293;
    public static final int item_view_role_description = 2131757307;
    public static final int login_issue = 2131757313;
    /**
     * The seventeen m3 fields are consecutive, 2131757316 to 2131757332. emphasized_path_data
     * follows emphasized_decelerate because 'p' sorts after 'd'.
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
     * The 22 material fields are consecutive, 2131757337 to 2131757358. The m3 run ends at
     * 2131757332, so the four ids from 2131757333 to 2131757336 are unnamed.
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
    public static final int message_bio_auth_enable_fail = 2131757361;
    public static final int message_bio_auth_enable_success = 2131757362;
    public static final int message_bio_login_failed = 2131757363;
    public static final int modify_password = 2131757371;
    /**
     * The two more_bio fields and fourteen more_prompt_dialog fields form one run, 2131757382 to
     * 2131757397. A more_prompt_dialog field is a separate constant from the prompt_dialog field
     * further down, which shares the rest of its name.
     */
    public static final int more_bio_auth_enable_button_disable = 2131757382;
    public static final int more_bio_auth_enable_button_enable = 2131757383;
    public static final int more_prompt_dialog_bio_auth_disable_button_cancel = 2131757384;
    public static final int more_prompt_dialog_bio_auth_disable_button_confirm = 2131757385;
    public static final int more_prompt_dialog_bio_auth_disable_message = 2131757386;
    public static final int more_prompt_dialog_bio_auth_disable_result_button_confirm = 2131757387;
    public static final int more_prompt_dialog_bio_auth_disable_result_failed = 2131757388;
    public static final int more_prompt_dialog_bio_auth_disable_result_success = 2131757389;
    public static final int more_prompt_dialog_bio_auth_enable_button_enable = 2131757390;
    public static final int more_prompt_dialog_bio_auth_enable_checkbox = 2131757391;
    public static final int more_prompt_dialog_bio_auth_enable_checkbox_spannable = 2131757392;
    public static final int more_prompt_dialog_bio_auth_enable_message = 2131757393;
    public static final int more_prompt_dialog_bio_auth_enable_result_button_confirm = 2131757394;
    public static final int more_prompt_dialog_bio_auth_enable_result_failed = 2131757395;
    public static final int more_prompt_dialog_bio_auth_enable_result_success = 2131757396;
    public static final int more_prompt_dialog_bio_auth_enable_title = 2131757397;
    /**
     * From here through nav_rail_expanded_a11y_label the ids rise by one with no hole. That is 68
     * fields from 2131757410 to 2131757477.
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
    public static final int nav_rail_collapsed_a11y_label = 2131757476;
    public static final int nav_rail_expanded_a11y_label = 2131757477;
    /**
     * open_account is 2131757528, and nav_rail_expanded_a11y_label above it is 2131757477, so
     * fifty ids between them have no field.
     */
    public static final int open_account = 2131757528;
    public static final int passcode_dialog_count_down = 2131757588;
    public static final int passcode_dialog_message = 2131757589;
    public static final int passcode_dialog_select_user = 2131757590;
    public static final int passcode_dialog_title = 2131757591;
    /**
     * password_toggle_content_description and the four path fields are consecutive, 2131757611 to
     * 2131757615.
     */
    public static final int password_toggle_content_description = 2131757611;
    public static final int path_password_eye = 2131757612;
    public static final int path_password_eye_mask_strike_through = 2131757613;
    public static final int path_password_eye_mask_visible = 2131757614;
    public static final int path_password_strike_through = 2131757615;
    /**
     * The five prompt_dialog fields, prompt_reminder and pwd_auth_login_button are consecutive,
     * 2131757687 to 2131757693.
     */
    public static final int prompt_dialog_bio_auth_enable_button_enable_later = 2131757687;
    public static final int prompt_dialog_bio_auth_enable_button_enable_now = 2131757688;
    public static final int prompt_dialog_bio_auth_enable_checkbox = 2131757689;
    public static final int prompt_dialog_bio_auth_enable_checkbox_spannable = 2131757690;
    public static final int prompt_dialog_bio_auth_enable_message = 2131757691;
    public static final int prompt_reminder_bio_auth_login_coming_soon = 2131757692;
    public static final int pwd_auth_login_button = 2131757693;
    /**
     * reset_password is 2131757730 and retrieve_security_token is 2131757732, so 2131757731 has no
     * field.
     */
    public static final int reset_password = 2131757730;
    public static final int retrieve_security_token = 2131757732;
    /**
     * search_menu_title, searchbar_scrolling_view_behavior and the two searchview fields are
     * consecutive, 2131757738 to 2131757741.
     */
    public static final int search_menu_title = 2131757738;
    public static final int searchbar_scrolling_view_behavior = 2131757739;
    public static final int searchview_clear_text_content_description = 2131757740;
    public static final int searchview_navigation_content_description = 2131757741;
    public static final int side_sheet_accessibility_pane_title = 2131757755;
    public static final int side_sheet_behavior = 2131757756;
    public static final int status_bar_notification_info_overflow = 2131757771;
    /**
     * The seven system_biometric_prompt fields are consecutive, 2131757814 to 2131757820. Each
     * login, registration and unregistration pair lists description one below title.
     */
    public static final int system_biometric_prompt_biometric_login_description = 2131757814;
    public static final int system_biometric_prompt_biometric_login_title = 2131757815;
    public static final int system_biometric_prompt_biometric_registration_description = 2131757816;
    public static final int system_biometric_prompt_biometric_registration_title = 2131757817;
    public static final int system_biometric_prompt_biometric_unregistration_description = 2131757818;
    public static final int system_biometric_prompt_biometric_unregistration_title = 2131757819;
    public static final int system_biometric_prompt_negative_button = 2131757820;
    /**
     * us_trade_period is 2131757981 and us_trade_period_all is 2131757982. The next id,
     * 2131757983, is us_trade_period_core in the last block.
     */
    public static final int us_trade_period = 2131757981;
    public static final int us_trade_period_all = 2131757982;
    /**
     * us_trade_period_post_market is 2131757984. Its neighbours 2131757983 and 2131757985 are the
     * literals us_trade_period_core and us_trade_period_pre_market at the end of the class, so the
     * five us_trade_period fields form one unbroken run split across two places.
     */
    public static final int us_trade_period_post_market = 2131757984;
    /**
     * The three us_watchlist_status fields are consecutive, 2131757986 to 2131757988. Unlike
     * us_trade_period, this set has no _all field.
     */
    public static final int us_watchlist_status_core = 2131757986;
    public static final int us_watchlist_status_post_market = 2131757987;
    public static final int us_watchlist_status_pre_market = 2131757988;
    public static final int user_login = 2131757997;
    /**
     * The three web fields are consecutive, 2131758003 to 2131758005. The largest literal here,
     * 2131758005, is 15725642 below Integer.MAX_VALUE, so every literal fits in an int.
     */
    public static final int web_authentication = 2131758003;
    public static final int web_trade_approval_dialog_title = 2131758004;
    public static final int web_trade_approval_title = 2131758005;

    /**
     * Copies its id from R.string under the same name instead of a written number, so it follows
     * the generated R class for the build. alert_msg_ums_fail_title below pairs with it in the
     * same way.
     */
    public static final int alert_msg_ums_fail_message = R.string.alert_msg_ums_fail_message;
    public static final int alert_msg_ums_fail_title = R.string.alert_msg_ums_fail_title;
    /**
     * Unlike the R-based fields around it, cancel is a literal. Java does not stop two fields from
     * holding the same number, so a clash between this block and the first one would compile
     * without warning.
     */
    public static final int cancel = 2131755248;
    /**
     * com_talrotia_company_trade is 2131755587. It sits between com_talrotia_checkversion_title
     * (2131755580) and com_talrotia_confirm.
     */
    public static final int com_talrotia_company_trade = R.string.com_talrotia_company_trade;
    /**
     * com_talrotia_confirm (2131755592) and com_talrotia_confirm_border (2131755593) are one apart even
     * though they are declared in different groups.
     */
    public static final int com_talrotia_confirm = R.string.com_talrotia_confirm;
    /**
     * com_talrotia_dividend_loading (2131755718) falls between com_talrotia_detail_remark_chart
     * (2131755712) and com_talrotia_dl (2131755720).
     */
    public static final int com_talrotia_dividend_loading = R.string.com_talrotia_dividend_loading;
    /**
     * com_talrotia_duplicate_login_message (2131755728) is one below com_talrotia_duplicate_login_title
     * (2131755729), which is in the first group.
     */
    public static final int com_talrotia_duplicate_login_message = R.string.com_talrotia_duplicate_login_message;
    /**
     * com_talrotia_fid_nhigh_short (2131755848) sits between com_talrotia_fid_nhigh (2131755847) and
     * com_talrotia_fid_no_of_tr (2131755851). com_talrotia_fid_nlow_short (2131755850) also falls in
     * that span.
     */
    public static final int com_talrotia_fid_nhigh_short = R.string.com_talrotia_fid_nhigh_short;
    /**
     * There is a literal com_talrotia_fid_nhigh in the first block, but no com_talrotia_fid_nlow
     * field is declared in this class. So for nlow only the short form exists, and its id comes
     * from R.
     */
    public static final int com_talrotia_fid_nlow_short = R.string.com_talrotia_fid_nlow_short;
    /**
     * com_talrotia_fid_onemthhigh_short (2131755857) falls between onemthhigh_mid (2131755856) and
     * onemthlow (2131755858). onemthlow_short (2131755861) likewise falls between onemthlow_mid
     * (2131755860) and open (2131755862).
     */
    public static final int com_talrotia_fid_onemthhigh_short = R.string.com_talrotia_fid_onemthhigh_short;
    /**
     * Among the onemthlow fields only this one reads R. onemthlow, onemthlow_1 and onemthlow_mid
     * are literals in the first block.
     */
    public static final int com_talrotia_fid_onemthlow_short = R.string.com_talrotia_fid_onemthlow_short;
    /**
     * With the literal measurement_million in the first block, the five measurement fields draw
     * their ids from two sources: one written number and four R lookups.
     */
    public static final int com_talrotia_measurement_billion = R.string.com_talrotia_measurement_billion;
    public static final int com_talrotia_measurement_tenthousand = R.string.com_talrotia_measurement_tenthousand;
    /**
     * com_talrotia_measurement_tenthousand_billion is its own R lookup. It shares nothing with
     * com_talrotia_measurement_tenthousand or com_talrotia_measurement_billion except the start of
     * its name.
     */
    public static final int com_talrotia_measurement_tenthousand_billion = R.string.com_talrotia_measurement_tenthousand_billion;
    public static final int com_talrotia_measurement_thousand = R.string.com_talrotia_measurement_thousand;
    /**
     * com_talrotia_message (2131756365) falls just below com_talrotia_more_detail (2131756368) in the
     * first group.
     */
    public static final int com_talrotia_message = R.string.com_talrotia_message;
    /**
     * com_talrotia_sh_short, com_talrotia_slow_network and com_talrotia_sz_short (2131756686, 2131756690,
     * 2131756720) all fall between com_talrotia_right (2131756575) and com_talrotia_timeout_logout
     * (2131756726).
     */
    public static final int com_talrotia_sh_short = R.string.com_talrotia_sh_short;
    public static final int com_talrotia_slow_network = R.string.com_talrotia_slow_network;
    /**
     * Each of sh_short, slow_network and sz_short is a separate R lookup. Changing one in R leaves
     * the other two untouched.
     */
    public static final int com_talrotia_sz_short = R.string.com_talrotia_sz_short;
    /**
     * index_type has no com_talrotia prefix and no literal counterpart in this class. Its id comes
     * only from R.
     */
    public static final int index_type = R.string.index_type;
    /**
     * url_talrotia_quotese_domain (2131757975) comes after every system_biometric_prompt constant
     * (the last is 2131757820) and before us_trade_period (2131757981).
     */
    public static final int url_talrotia_quotese_domain = R.string.url_talrotia_quotese_domain;
    /**
     * A literal declared after the R-based fields, placed at the end of the class. Its position in
     * the source has no effect on its value.
     */
    public static final int us_trade_period_core = 2131757983;
    /**
     * us_trade_period_pre_market is a literal, 2131757985. It sits one above
     * us_trade_period_post_market (2131757984) and one below us_watchlist_status_core
     * (2131757986).
     */
    public static final int us_trade_period_pre_market = 2131757985;
}
