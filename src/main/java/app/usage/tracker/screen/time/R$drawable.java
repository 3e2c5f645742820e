package app.usage.tracker.screen.time;

/**
 * Maps each drawable name to its Android resource ID. Every ID packs three fields as 0xPPTTEEEE: a
 * package byte of 0x7f, a type byte of 0x07 shared by every drawable here, and a 16-bit entry
 * index. For example, 0x7f07000b splits into package 0x7f, type 0x07 and entry 0x000b, which is
 * 11. Each field is a static final int set to a constant, so Java copies the value into every
 * class that reads it. An edited value therefore reaches callers only once they are recompiled
 * against it.
 */
public final class R$drawable {
    /**
     * Entries are sorted by name, and the entry index rises by exactly one per line. Inserting a
     * name in the middle shifts the ID of every name after it, so an ID kept beyond one build can
     * resolve to a different drawable. The package byte 0x7f keeps every ID here positive as a
     * signed int, and none of them is 0.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    public static final int abc_vector_test = 0x7f07005b;
    /**
     * Names without the shared prefixes continue the same single sorted sequence rather than
     * starting a new range. The type byte stays 0x07 and only the entry index moves, here 0x5c,
     * which is 92, one past the previous line.
     */
    public static final int ad_button_background = 0x7f07005c;
    public static final int avd_hide_password = 0x7f07005d;
    public static final int avd_show_password = 0x7f07005e;
    public static final int background_gradient = 0x7f07005f;
    public static final int background_overlay_gradient = 0x7f070060;
    public static final int black_dot = 0x7f070061;
    public static final int btn_checkbox_checked_mtrl = 0x7f070062;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070063;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070064;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070065;
    public static final int btn_radio_off_mtrl = 0x7f070066;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070067;
    public static final int btn_radio_on_mtrl = 0x7f070068;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070069;
    public static final int design_bottom_navigation_item_background = 0x7f07006a;
    public static final int design_fab_background = 0x7f07006b;
    public static final int design_ic_visibility = 0x7f07006c;
    public static final int design_ic_visibility_off = 0x7f07006d;
    public static final int design_password_eye = 0x7f07006e;
    public static final int design_snackbar_background = 0x7f07006f;
    /**
     * Icons are ordered by name alone, not by meaning. The left and right chevrons sit next to
     * each other only because their names sort together, at entries 0x70 and 0x71, which are 112
     * and 113.
     */
    public static final int ic_chevron_left = 0x7f070070;
    public static final int ic_chevron_right = 0x7f070071;
    public static final int ic_lock_noti = 0x7f070072;
    public static final int ic_mtrl_checked_circle = 0x7f070073;
    public static final int ic_mtrl_chip_checked_black = 0x7f070074;
    public static final int ic_mtrl_chip_checked_circle = 0x7f070075;
    public static final int ic_mtrl_chip_close_circle = 0x7f070076;
    public static final int ic_tube_end = 0x7f070077;
    public static final int ic_tube_middle = 0x7f070078;
    public static final int ic_tube_start = 0x7f070079;
    public static final int material_ic_calendar_black_24dp = 0x7f07007a;
    public static final int material_ic_clear_black_24dp = 0x7f07007b;
    public static final int material_ic_edit_black_24dp = 0x7f07007c;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f07007d;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f07007e;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f07007f;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f070080;
    public static final int md_btn_selected = 0x7f070081;
    public static final int md_btn_selected_dark = 0x7f070082;
    public static final int md_btn_selector = 0x7f070083;
    public static final int md_btn_selector_dark = 0x7f070084;
    public static final int md_btn_shape = 0x7f070085;
    public static final int md_item_selected = 0x7f070086;
    public static final int md_item_selected_dark = 0x7f070087;
    public static final int md_item_selector = 0x7f070088;
    public static final int md_item_selector_dark = 0x7f070089;
    public static final int md_item_shape = 0x7f07008a;
    public static final int md_nav_back = 0x7f07008b;
    public static final int md_transparent = 0x7f07008c;
    public static final int mtrl_dialog_background = 0x7f07008d;
    public static final int mtrl_dropdown_arrow = 0x7f07008e;
    public static final int mtrl_ic_arrow_drop_down = 0x7f07008f;
    public static final int mtrl_ic_arrow_drop_up = 0x7f070090;
    public static final int mtrl_ic_cancel = 0x7f070091;
    public static final int mtrl_ic_error = 0x7f070092;
    public static final int mtrl_popupmenu_background = 0x7f070093;
    public static final int mtrl_popupmenu_background_dark = 0x7f070094;
    public static final int mtrl_tabs_default_indicator = 0x7f070095;
    public static final int navigation_empty_icon = 0x7f070096;
    public static final int notification_action_background = 0x7f070097;
    public static final int notification_bg = 0x7f070098;
    public static final int notification_bg_low = 0x7f070099;
    public static final int notification_bg_low_normal = 0x7f07009a;
    public static final int notification_bg_low_pressed = 0x7f07009b;
    public static final int notification_bg_normal = 0x7f07009c;
    public static final int notification_bg_normal_pressed = 0x7f07009d;
    public static final int notification_icon_background = 0x7f07009e;
    public static final int notification_template_icon_bg = 0x7f07009f;
    public static final int notification_template_icon_low_bg = 0x7f0700a0;
    public static final int notification_tile_bg = 0x7f0700a1;
    public static final int notify_panel_notification_icon_bg = 0x7f0700a2;
    public static final int oval_background = 0x7f0700a3;
    public static final int rounded_ad_background = 0x7f0700a4;
    public static final int rounded_stroke_background = 0x7f0700a5;
    public static final int stroke_background = 0x7f0700a6;
    public static final int test_custom_background = 0x7f0700a7;
    public static final int tooltip_frame_dark = 0x7f0700a8;
    public static final int tooltip_frame_light = 0x7f0700a9;
    /**
     * This is the last entry, at index 0x00aa, which is 170. The indices in this table run from 6
     * to 170, one ID for each of the 165 names. No two names may share a value, since a lookup by
     * ID would then return the same drawable for both.
     */
    public static final int usage_card_circle = 0x7f0700aa;
}
