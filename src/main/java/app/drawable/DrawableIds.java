/*
 * Holds named int ids for drawable entries, one public static final field per name. Names are
 * declared in alphabetical order, and the values rise in that same order with no two equal.
 * Callers refer to an entry by field name and never need the number itself. All fields but
 * nnl_asm_launcher_icon are compile-time constants. That one field is a blank final assigned in
 * the static block at the end, so callers read it from this class at run time.
 */
package app.drawable;

/**
 * The class is final and holds only static fields, so it serves as a namespace for constants. No
 * constructor is declared, so the implicit one still exists, but an instance adds nothing because
 * no field belongs to an instance.
 */
final public class DrawableIds {
    /**
     * Each field with an initializer here is a compile-time constant, so javac copies its value
     * into every class that reads it. If a number changes, those callers must be recompiled or
     * they keep using the old value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230768;
    public static final int abc_action_bar_item_background_material = 2131230769;
    public static final int abc_btn_borderless_material = 2131230770;
    public static final int abc_btn_check_material = 2131230771;
    public static final int abc_btn_check_material_anim = 2131230772;
    /**
     * The _000 and _015 suffixes belong to the names and stay as they are. These two ids are
     * 2131230773 and 2131230774, one apart, like every pair of neighbours in this first run.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230773;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230774;
    public static final int abc_btn_colored_material = 2131230775;
    public static final int abc_btn_default_mtrl_shape = 2131230776;
    public static final int abc_btn_radio_material = 2131230777;
    public static final int abc_btn_radio_material_anim = 2131230778;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230779;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230780;
    /**
     * The switch pair, 2131230781 and 2131230782, continues the same step of one, which holds
     * until abc_vector_test.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230781;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230782;
    public static final int abc_cab_background_internal_bg = 2131230783;
    public static final int abc_cab_background_top_material = 2131230784;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230785;
    public static final int abc_control_background_material = 2131230786;
    public static final int abc_dialog_material_background = 2131230787;
    public static final int abc_edit_text_material = 2131230788;
    public static final int abc_ic_ab_back_material = 2131230789;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230790;
    public static final int abc_ic_clear_material = 2131230791;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230792;
    public static final int abc_ic_go_search_api_material = 2131230793;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230794;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230795;
    public static final int abc_ic_menu_overflow_material = 2131230796;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230797;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230798;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230799;
    public static final int abc_ic_search_api_material = 2131230800;
    public static final int abc_ic_voice_search_api_material = 2131230801;
    public static final int abc_item_background_holo_dark = 2131230802;
    public static final int abc_item_background_holo_light = 2131230803;
    public static final int abc_list_divider_material = 2131230804;
    public static final int abc_list_divider_mtrl_alpha = 2131230805;
    public static final int abc_list_focused_holo = 2131230806;
    public static final int abc_list_longpressed_holo = 2131230807;
    public static final int abc_list_pressed_holo_dark = 2131230808;
    public static final int abc_list_pressed_holo_light = 2131230809;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230810;
    public static final int abc_list_selector_background_transition_holo_light = 2131230811;
    public static final int abc_list_selector_disabled_holo_dark = 2131230812;
    public static final int abc_list_selector_disabled_holo_light = 2131230813;
    public static final int abc_list_selector_holo_dark = 2131230814;
    public static final int abc_list_selector_holo_light = 2131230815;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230816;
    public static final int abc_popup_background_mtrl_mult = 2131230817;
    public static final int abc_ratingbar_indicator_material = 2131230818;
    public static final int abc_ratingbar_material = 2131230819;
    public static final int abc_ratingbar_small_material = 2131230820;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230821;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230822;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230823;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230824;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230825;
    public static final int abc_seekbar_thumb_material = 2131230826;
    public static final int abc_seekbar_tick_mark_material = 2131230827;
    public static final int abc_seekbar_track_material = 2131230828;
    public static final int abc_spinner_mtrl_am_alpha = 2131230829;
    public static final int abc_spinner_textfield_background_material = 2131230830;
    public static final int abc_star_black_48dp = 2131230831;
    public static final int abc_star_half_black_48dp = 2131230832;
    public static final int abc_switch_thumb_material = 2131230833;
    public static final int abc_switch_track_mtrl_alpha = 2131230834;
    public static final int abc_tab_indicator_material = 2131230835;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230836;
    public static final int abc_text_cursor_material = 2131230837;
    public static final int abc_text_select_handle_left_mtrl = 2131230838;
    public static final int abc_text_select_handle_middle_mtrl = 2131230839;
    public static final int abc_text_select_handle_right_mtrl = 2131230840;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230841;
    public static final int abc_textfield_default_mtrl_alpha = 2131230842;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230843;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230844;
    public static final int abc_textfield_search_material = 2131230845;
    /**
     * This field closes an unbroken run of 79 ids, from 2131230768 up to 2131230846. That is 846
     * minus 768 plus 1, which matches the 79 fields declared so far.
     */
    public static final int abc_vector_test = 2131230846;
    /**
     * The sequence jumps here from 2131230846 to 2131230853, a step of 7. No code may find one id
     * by adding an offset to another; each must be read from its own field.
     */
    public static final int avd_hide_password = 2131230853;
    public static final int avd_show_password = 2131230854;
    /**
     * Another jump, from 2131230854 to 2131230965. Within this group 2131230966 is followed by
     * 2131230972, so names that read as a checked and unchecked pair are still not adjacent
     * numbers.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230965;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230966;
    public static final int btn_checkbox_unchecked_mtrl = 2131230972;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230973;
    /**
     * These four radio ids, 2131230981 to 2131230984, are contiguous again, but that follows only
     * from their alphabetical neighbours and is not a rule code can rely on.
     */
    public static final int btn_radio_off_mtrl = 2131230981;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230982;
    public static final int btn_radio_on_mtrl = 2131230983;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230984;
    /**
     * The step from 2131230984 to 2131231313, which is 329, is the largest gap between
     * neighbouring fields in the file. It does not change how any field is used.
     */
    public static final int common_full_open_on_phone = 2131231313;
    /**
     * Eighteen contiguous ids run from 2131231314 through 2131231331, one per name in this group.
     * Choosing a dark, light, focused, normal or disabled variant means picking a different field;
     * no arithmetic on a base id is provided.
     */
    public static final int common_google_signin_btn_icon_dark = 2131231314;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231315;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231316;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231317;
    public static final int common_google_signin_btn_icon_disabled = 2131231318;
    public static final int common_google_signin_btn_icon_light = 2131231319;
    public static final int common_google_signin_btn_icon_light_focused = 2131231320;
    public static final int common_google_signin_btn_icon_light_normal = 2131231321;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231322;
    public static final int common_google_signin_btn_text_dark = 2131231323;
    public static final int common_google_signin_btn_text_dark_focused = 2131231324;
    public static final int common_google_signin_btn_text_dark_normal = 2131231325;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231326;
    public static final int common_google_signin_btn_text_disabled = 2131231327;
    public static final int common_google_signin_btn_text_light = 2131231328;
    public static final int common_google_signin_btn_text_light_focused = 2131231329;
    public static final int common_google_signin_btn_text_light_normal = 2131231330;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231331;
    /**
     * The design_ group holds five consecutive ids, 2131231335 to 2131231339, after a gap of four
     * from 2131231331.
     */
    public static final int design_fab_background = 2131231335;
    public static final int design_ic_visibility = 2131231336;
    public static final int design_ic_visibility_off = 2131231337;
    public static final int design_password_eye = 2131231338;
    public static final int design_snackbar_background = 2131231339;
    /**
     * The two googleg_ ids differ only in their names' disabled and standard parts; their values,
     * 2131231362 and 2131231363, are adjacent.
     */
    public static final int googleg_disabled_color_18 = 2131231362;
    public static final int googleg_standard_color_18 = 2131231363;
    public static final int ic_arrow_back_black_24 = 2131231373;
    /**
     * Six call ids, 2131231380 to 2131231385, each with a separate _low field. A caller that needs
     * both forms must hold both ids, since neither is derived from the other.
     */
    public static final int ic_call_answer = 2131231380;
    public static final int ic_call_answer_low = 2131231381;
    public static final int ic_call_answer_video = 2131231382;
    public static final int ic_call_answer_video_low = 2131231383;
    public static final int ic_call_decline = 2131231384;
    public static final int ic_call_decline_low = 2131231385;
    public static final int ic_clear_black_24 = 2131231389;
    public static final int ic_clock_black_24dp = 2131231390;
    public static final int ic_keyboard_black_24dp = 2131231400;
    /**
     * The ic_m3_ and ic_mtrl_ groups are kept apart by alphabetical order, not by meaning:
     * 2131231410 is followed by 2131231415.
     */
    public static final int ic_m3_chip_check = 2131231408;
    public static final int ic_m3_chip_checked_circle = 2131231409;
    public static final int ic_m3_chip_close = 2131231410;
    public static final int ic_mtrl_checked_circle = 2131231415;
    public static final int ic_mtrl_chip_checked_black = 2131231416;
    public static final int ic_mtrl_chip_checked_circle = 2131231417;
    public static final int ic_mtrl_chip_close_circle = 2131231418;
    public static final int ic_search_black_24 = 2131231423;
    /**
     * The m3_ group has gaps inside it, for example 2131231485 to 2131231505 and 2131231507 to
     * 2131231510, so its ids cannot be iterated as a range.
     */
    public static final int m3_avd_hide_password = 2131231483;
    public static final int m3_avd_show_password = 2131231484;
    public static final int m3_bottom_sheet_drag_handle = 2131231485;
    public static final int m3_password_eye = 2131231505;
    public static final int m3_popupmenu_background_overlay = 2131231506;
    public static final int m3_radiobutton_ripple = 2131231507;
    public static final int m3_selection_control_ripple = 2131231510;
    public static final int m3_tabs_background = 2131231512;
    public static final int m3_tabs_line_indicator = 2131231513;
    public static final int m3_tabs_rounded_line_indicator = 2131231514;
    public static final int m3_tabs_transparent_background = 2131231515;
    /**
     * Ten material_ ids run unbroken from 2131231517 to 2131231526, each one above the last.
     */
    public static final int material_cursor_drawable = 2131231517;
    public static final int material_ic_calendar_black_24dp = 2131231518;
    public static final int material_ic_clear_black_24dp = 2131231519;
    public static final int material_ic_edit_black_24dp = 2131231520;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231521;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231522;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231523;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231524;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231525;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231526;
    /**
     * The jump from 2131231526 to 2131231571 reflects alphabetical order moving on to the mtrl_
     * names. The values still only grow.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231571;
    /**
     * Ten checkbox ids, 2131231572 through 2131231581, cover the plain, icon and transition names.
     * The names spell out the start and end states of each transition.
     */
    public static final int mtrl_checkbox_button = 2131231572;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231573;
    public static final int mtrl_checkbox_button_icon = 2131231574;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231575;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231576;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231577;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231578;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231579;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231580;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231581;
    /**
     * After a single skipped value, 2131231582, the run resumes at 2131231583 and continues
     * without a break to mtrl_tabs_default_indicator at 2131231608.
     */
    public static final int mtrl_dialog_background = 2131231583;
    public static final int mtrl_dropdown_arrow = 2131231584;
    public static final int mtrl_ic_arrow_drop_down = 2131231585;
    public static final int mtrl_ic_arrow_drop_up = 2131231586;
    public static final int mtrl_ic_cancel = 2131231587;
    public static final int mtrl_ic_check_mark = 2131231588;
    public static final int mtrl_ic_checkbox_checked = 2131231589;
    public static final int mtrl_ic_checkbox_unchecked = 2131231590;
    public static final int mtrl_ic_error = 2131231591;
    public static final int mtrl_ic_indeterminate = 2131231592;
    public static final int mtrl_navigation_bar_item_background = 2131231593;
    public static final int mtrl_popupmenu_background = 2131231594;
    public static final int mtrl_popupmenu_background_overlay = 2131231595;
    /**
     * The switch thumb ids run from 2131231596 to 2131231605, with the track ids right after.
     * State combinations appear as separate names, such as checked_pressed and pressed_checked,
     * each with its own value.
     */
    public static final int mtrl_switch_thumb = 2131231596;
    public static final int mtrl_switch_thumb_checked = 2131231597;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231598;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231599;
    public static final int mtrl_switch_thumb_pressed = 2131231600;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231601;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231602;
    public static final int mtrl_switch_thumb_unchecked = 2131231603;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231604;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231605;
    public static final int mtrl_switch_track = 2131231606;
    public static final int mtrl_switch_track_decoration = 2131231607;
    public static final int mtrl_tabs_default_indicator = 2131231608;
    /**
     * navigation_empty_icon at 2131231609 is the last constant before the only field whose value
     * is set outside its declaration.
     */
    public static final int navigation_empty_icon = 2131231609;
    /**
     * This is a blank final, so the definite-assignment rules require the static block to assign
     * it exactly once. Because it is not a constant expression, it cannot be used as a switch case
     * label or an annotation value, unlike its neighbours. Its value, 2131231618, still falls
     * between 2131231609 and 2131231627, so the ascending order holds.
     */
    public static final int nnl_asm_launcher_icon;
    /**
     * The nnl_ group, 2131231627 to 2131231652, has several gaps, for example 2131231631 to
     * 2131231634 and 2131231648 to 2131231652. Each id must be taken from its own field.
     */
    public static final int nnl_asmsdk_decline_btn_shape = 2131231627;
    public static final int nnl_border_background = 2131231628;
    public static final int nnl_button_background = 2131231629;
    public static final int nnl_cancel_icon = 2131231630;
    public static final int nnl_cancel_x_icon = 2131231631;
    public static final int nnl_dark_gray_background = 2131231634;
    public static final int nnl_dark_round_corner_background = 2131231635;
    public static final int nnl_light_gray_background = 2131231637;
    public static final int nnl_message_bar_background = 2131231639;
    public static final int nnl_mfac_uaf_toast_shape = 2131231640;
    public static final int nnl_next_arrow = 2131231641;
    public static final int nnl_pale_gray_background = 2131231644;
    public static final int nnl_passkey_icon = 2131231645;
    public static final int nnl_passkey_icon_layout = 2131231646;
    public static final int nnl_red_background = 2131231648;
    public static final int nnl_round_corner_background = 2131231652;
    /**
     * Thirteen notification ids, 2131231655 through 2131231667, are contiguous. The bg names with
     * low, normal and pressed parts are separate entries, not offsets from notification_bg.
     */
    public static final int notification_action_background = 2131231655;
    public static final int notification_bg = 2131231656;
    public static final int notification_bg_low = 2131231657;
    public static final int notification_bg_low_normal = 2131231658;
    public static final int notification_bg_low_pressed = 2131231659;
    public static final int notification_bg_normal = 2131231660;
    public static final int notification_bg_normal_pressed = 2131231661;
    public static final int notification_icon_background = 2131231662;
    public static final int notification_oversize_large_icon_bg = 2131231663;
    public static final int notification_template_icon_bg = 2131231664;
    public static final int notification_template_icon_low_bg = 2131231665;
    public static final int notification_tile_bg = 2131231666;
    public static final int notify_panel_notification_icon_bg = 2131231667;
    /**
     * test_level_drawable jumps from 2131231667 to 2131231707. Any reference to it reads a
     * constant like the rest.
     */
    public static final int test_level_drawable = 2131231707;
    /**
     * The two tooltip_frame ids, 2131231714 and 2131231715, are the last and highest values in the
     * file.
     */
    public static final int tooltip_frame_dark = 2131231714;
    public static final int tooltip_frame_light = 2131231715;

    // Assigned at class initialization, so it is not inlined as a compile-time constant
    static {
        // This is the only assignment the blank final allows; assigning it a second time or
        // anywhere outside this block fails to compile. Reading nnl_asm_launcher_icon from another
        // class triggers this class's initialization, so the caller always sees 2131231618.
        // Reading one of the inlined constants does not trigger this block.
        nnl_asm_launcher_icon = 2131231618;
    }
}
