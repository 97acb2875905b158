/*
 * Maps string names to fixed int IDs as public static final int fields, with no methods.
 * Literal-initialized fields are compile-time constants that other classes inline when compiled.
 * The five fields set in the closing static block are read at run time and can't serve as switch
 * case labels. Values climb strictly in declaration order, from 2131820554 at the first field to
 * 2131820903 at the last, so each name has a distinct ID, but many numbers in that span belong to
 * no field here.
 */
package app.resource.ids;

/**
 * Final with only static members. After a literal here changes, classes that read it need
 * recompiling to see the new value.
 */
public final class StringIds {
  /**
   * The lowest value in the class. The next field, abc_action_bar_home_description, is at
   * 2131820558, leaving 2131820555 to 2131820557 unused here.
   */
  public static final int __gallery_progress_msg = 2131820554;

  /**
   * Starts an unbroken run of 27 values, 2131820558 to 2131820584 at
   * abc_toolbar_collapse_description.
   */
  public static final int abc_action_bar_home_description = 2131820558;

  public static final int abc_action_bar_up_description = 2131820559;

  public static final int abc_action_menu_overflow_description = 2131820560;

  public static final int abc_action_mode_done = 2131820561;

  public static final int abc_activity_chooser_view_see_all = 2131820562;

  public static final int abc_activitychooserview_choose_application = 2131820563;

  public static final int abc_capital_off = 2131820564;

  public static final int abc_capital_on = 2131820565;

  public static final int abc_menu_alt_shortcut_label = 2131820566;

  public static final int abc_menu_ctrl_shortcut_label = 2131820567;

  public static final int abc_menu_delete_shortcut_label = 2131820568;

  public static final int abc_menu_enter_shortcut_label = 2131820569;

  public static final int abc_menu_function_shortcut_label = 2131820570;

  public static final int abc_menu_meta_shortcut_label = 2131820571;

  public static final int abc_menu_shift_shortcut_label = 2131820572;

  public static final int abc_menu_space_shortcut_label = 2131820573;

  public static final int abc_menu_sym_shortcut_label = 2131820574;

  public static final int abc_prepend_shortcut_label = 2131820575;

  public static final int abc_search_hint = 2131820576;

  public static final int abc_searchview_description_clear = 2131820577;

  public static final int abc_searchview_description_query = 2131820578;

  public static final int abc_searchview_description_search = 2131820579;

  public static final int abc_searchview_description_submit = 2131820580;

  public static final int abc_searchview_description_voice = 2131820581;

  public static final int abc_shareactionprovider_share_with = 2131820582;

  public static final int abc_shareactionprovider_share_with_application = 2131820583;

  public static final int abc_toolbar_collapse_description = 2131820584;

  /**
   * From here the steps widen: ad is 2131820585, agree 2131820587 and androidx_startup 2131820589.
   */
  public static final int ad = 2131820585;

  public static final int agree = 2131820587;

  public static final int androidx_startup = 2131820589;

  /**
   * Blank final set to 2131820590 in the static block. That value sits between androidx_startup at
   * 2131820589 and appbar_scrolling_view_behavior at 2131820591, so the rising order holds across
   * both kinds of field.
   */
  public static final int app_name;

  public static final int appbar_scrolling_view_behavior = 2131820591;

  public static final int are_you_sure = 2131820593;

  public static final int bottom_sheet_behavior = 2131820597;

  /**
   * Jumps from 2131820597 at bottom_sheet_behavior to 2131820617, skipping nineteen values.
   */
  public static final int btn_label_maunal_cut = 2131820617;

  public static final int character_counter_content_description = 2131820620;

  public static final int character_counter_overflowed_content_description = 2131820621;

  public static final int character_counter_pattern = 2131820622;

  public static final int chip_text = 2131820625;

  public static final int clear_text_end_icon_content_description = 2131820627;

  public static final int cloud_photo_processing = 2131820629;

  public static final int common_google_play_services_unknown_issue = 2131820631;

  public static final int deny = 2131820637;

  public static final int error_icon_content_description = 2131820639;

  public static final int exposed_dropdown_menu_content_description = 2131820640;

  public static final int fab_transformation_scrim_behavior = 2131820641;

  public static final int fab_transformation_sheet_behavior = 2131820642;

  /**
   * Steps from 2131820642 at fab_transformation_sheet_behavior to 2131820657 here, then to
   * 2131820663 and 2131820667 for the next two fields.
   */
  public static final int hide_bottom_view_on_scroll_behavior = 2131820657;

  public static final int icon_content_description = 2131820663;

  public static final int item_view_role_description = 2131820667;

  public static final int lbl_analyzing_photo = 2131820681;

  public static final int material_slider_range_end = 2131820695;

  public static final int material_slider_range_start = 2131820696;

  /**
   * The four cloud-popup message IDs are consecutive, 2131820705 to 2131820708.
   */
  public static final int msg1_cloud_popup1 = 2131820705;

  public static final int msg2_cloud_popup1 = 2131820706;

  public static final int msg3_cloud_popup1 = 2131820707;

  public static final int msg_cloud_popup2 = 2131820708;

  /**
   * The mtrl_ strings form the longest unbroken run in the class, 35 values, from 2131820720 here
   * to 2131820754 at mtrl_picker_toggle_to_year_selection.
   */
  public static final int mtrl_badge_numberless_content_description = 2131820720;

  public static final int mtrl_chip_close_icon_content_description = 2131820721;

  public static final int mtrl_exceed_max_badge_number_content_description = 2131820722;

  public static final int mtrl_exceed_max_badge_number_suffix = 2131820723;

  public static final int mtrl_picker_a11y_next_month = 2131820724;

  public static final int mtrl_picker_a11y_prev_month = 2131820725;

  public static final int mtrl_picker_announce_current_selection = 2131820726;

  public static final int mtrl_picker_cancel = 2131820727;

  public static final int mtrl_picker_confirm = 2131820728;

  public static final int mtrl_picker_date_header_selected = 2131820729;

  public static final int mtrl_picker_date_header_title = 2131820730;

  public static final int mtrl_picker_date_header_unselected = 2131820731;

  public static final int mtrl_picker_day_of_week_column_header = 2131820732;

  public static final int mtrl_picker_invalid_format = 2131820733;

  public static final int mtrl_picker_invalid_format_example = 2131820734;

  public static final int mtrl_picker_invalid_format_use = 2131820735;

  public static final int mtrl_picker_invalid_range = 2131820736;

  public static final int mtrl_picker_navigate_to_year_description = 2131820737;

  public static final int mtrl_picker_out_of_range = 2131820738;

  public static final int mtrl_picker_range_header_only_end_selected = 2131820739;

  public static final int mtrl_picker_range_header_only_start_selected = 2131820740;

  public static final int mtrl_picker_range_header_selected = 2131820741;

  public static final int mtrl_picker_range_header_title = 2131820742;

  public static final int mtrl_picker_range_header_unselected = 2131820743;

  public static final int mtrl_picker_save = 2131820744;

  public static final int mtrl_picker_text_input_date_hint = 2131820745;

  public static final int mtrl_picker_text_input_date_range_end_hint = 2131820746;

  public static final int mtrl_picker_text_input_date_range_start_hint = 2131820747;

  public static final int mtrl_picker_text_input_day_abbr = 2131820748;

  public static final int mtrl_picker_text_input_month_abbr = 2131820749;

  public static final int mtrl_picker_text_input_year_abbr = 2131820750;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820751;

  public static final int mtrl_picker_toggle_to_day_selection = 2131820752;

  public static final int mtrl_picker_toggle_to_text_input_mode = 2131820753;

  public static final int mtrl_picker_toggle_to_year_selection = 2131820754;

  /**
   * The password fields run from 2131820765 to 2131820769 with no gap.
   */
  public static final int password_toggle_content_description = 2131820765;

  public static final int path_password_eye = 2131820766;

  public static final int path_password_eye_mask_strike_through = 2131820767;

  public static final int path_password_eye_mask_visible = 2131820768;

  public static final int path_password_strike_through = 2131820769;

  public static final int privacy_policy = 2131820780;

  public static final int search_menu_title = 2131820789;

  public static final int status_bar_notification_info_overflow = 2131820800;

  /**
   * From text_about_ads at 2131820807 the text_ fields mostly step by one. 2131820811 and
   * 2131820823 are the only values skipped before text_you_want_to_exit at 2131820826.
   */
  public static final int text_about_ads = 2131820807;

  public static final int text_are_you_sure = 2131820808;

  public static final int text_are_you_sure_nine_two = 2131820809;

  public static final int text_are_you_sure_want_to_exit = 2131820810;

  public static final int text_cancel = 2131820812;

  public static final int text_check_internet_connection = 2131820813;

  public static final int text_confirmation_nine_two = 2131820814;

  public static final int text_cut_paste = 2131820815;

  public static final int text_demo_app_name = 2131820816;

  public static final int text_dexati_top_apps = 2131820817;

  public static final int text_download_now = 2131820818;

  public static final int text_end_ad = 2131820819;

  public static final int text_exit = 2131820820;

  public static final int text_full_screen_ad = 2131820821;

  public static final int text_loading = 2131820822;

  public static final int text_please_wait = 2131820824;

  public static final int text_saving = 2131820825;

  public static final int text_you_want_to_exit = 2131820826;

  /**
   * Leaves 2131820827 to 2131820829 unused after text_you_want_to_exit; txt_ai_cut_screen follows
   * at 2131820833.
   */
  public static final int title_text = 2131820830;

  public static final int txt_ai_cut_screen = 2131820833;

  /**
   * txt_endads_message, txt_endads_wait and txt_extract_from_photo are consecutive, 2131820842 to
   * 2131820844.
   */
  public static final int txt_endads_message = 2131820842;

  public static final int txt_endads_wait = 2131820843;

  public static final int txt_extract_from_photo = 2131820844;

  /**
   * Blank final, set to 2131820853 by the static block. txt_network_error2 gets the next value,
   * 2131820854, and both fall between txt_extract_from_photo at 2131820844 and txt_retry at
   * 2131820861.
   */
  public static final int txt_network_error1;

  public static final int txt_network_error2;

  public static final int txt_retry = 2131820861;

  public static final int txt_save = 2131820862;

  /**
   * Also set in the static block, to 2131820865, with 2131820866 for the next field. Both fall
   * between txt_save at 2131820862 and txt_try_another_image at 2131820876.
   */
  public static final int txt_server_error1;

  public static final int txt_server_error_server_busy;

  public static final int txt_try_another_image = 2131820876;

  public static final int txt_watch_it_in_action = 2131820880;

  public static final int txt_we_re_sorry = 2131820881;

  /**
   * The type_ fields run without gaps from 2131820883 to 2131820903 at type_tv, 21 values, and the
   * last one is the highest in the class.
   */
  public static final int type_aeroplane = 2131820883;

  public static final int type_background = 2131820884;

  public static final int type_bicycle = 2131820885;

  public static final int type_bird = 2131820886;

  public static final int type_boat = 2131820887;

  public static final int type_bottle = 2131820888;

  public static final int type_bus = 2131820889;

  public static final int type_car = 2131820890;

  public static final int type_cat = 2131820891;

  public static final int type_chair = 2131820892;

  public static final int type_cow = 2131820893;

  public static final int type_diningtable = 2131820894;

  public static final int type_dog = 2131820895;

  public static final int type_horse = 2131820896;

  public static final int type_motorbike = 2131820897;

  public static final int type_person = 2131820898;

  public static final int type_plant = 2131820899;

  public static final int type_sheep = 2131820900;

  public static final int type_sofa = 2131820901;

  public static final int type_train = 2131820902;

  public static final int type_tv = 2131820903;

  static {
    // Runs once at class initialization, which is triggered by the first read of one of these five
    // fields or by another use that initializes the class. Reading only constant fields does not
    // trigger it. The compiler requires exactly one assignment here for each blank final.
    app_name = 2131820590;
    txt_network_error1 = 2131820853;
    txt_network_error2 = 2131820854;
    txt_server_error1 = 2131820865;
    txt_server_error_server_busy = 2131820866;
  }
}
