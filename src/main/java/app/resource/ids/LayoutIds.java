/*
 * Maps layout names to fixed int IDs, one public static final int per name, with no methods or
 * instances used. Most fields are initialized with literals, so they are compile-time constants
 * that referencing classes copy in when they are compiled. Five fields are blank finals set in the
 * static block at the end, so readers fetch them at run time, and the first such read triggers
 * class initialization. Values rise strictly in declaration order, so no two fields share an ID.
 */
package app.resource.ids;

/**
 * Final class with only static fields. After a literal value here changes, other classes see the
 * new value only when they are recompiled, because those values are inlined.
 */
public final class LayoutIds {
  /**
   * Starts a run of 28 consecutive values: this field is 2131492874 and abc_tooltip below is
   * 2131492901, with one more per field in between.
   */
  public static final int abc_action_bar_title_item = 2131492874;

  public static final int abc_action_bar_up_container = 2131492875;

  public static final int abc_action_menu_item_layout = 2131492876;

  public static final int abc_action_menu_layout = 2131492877;

  public static final int abc_action_mode_bar = 2131492878;

  public static final int abc_action_mode_close_item_material = 2131492879;

  public static final int abc_activity_chooser_view = 2131492880;

  public static final int abc_activity_chooser_view_list_item = 2131492881;

  public static final int abc_alert_dialog_button_bar_material = 2131492882;

  public static final int abc_alert_dialog_material = 2131492883;

  public static final int abc_alert_dialog_title_material = 2131492884;

  public static final int abc_cascading_menu_item_layout = 2131492885;

  public static final int abc_dialog_title_material = 2131492886;

  public static final int abc_expanded_menu_layout = 2131492887;

  public static final int abc_list_menu_item_checkbox = 2131492888;

  public static final int abc_list_menu_item_icon = 2131492889;

  public static final int abc_list_menu_item_layout = 2131492890;

  public static final int abc_list_menu_item_radio = 2131492891;

  public static final int abc_popup_menu_header_item_layout = 2131492892;

  public static final int abc_popup_menu_item_layout = 2131492893;

  public static final int abc_screen_content_include = 2131492894;

  public static final int abc_screen_simple = 2131492895;

  public static final int abc_screen_simple_overlay_action_mode = 2131492896;

  public static final int abc_screen_toolbar = 2131492897;

  public static final int abc_search_dropdown_item_icons_2line = 2131492898;

  public static final int abc_search_view = 2131492899;

  public static final int abc_select_dialog_material = 2131492900;

  public static final int abc_tooltip = 2131492901;

  /**
   * Declared without a value, so it is not a constant variable and cannot serve as a switch case
   * label. It gets 2131492904 from the static block, which fits between abc_tooltip at 2131492901
   * and ad_unified at 2131492921.
   */
  public static final int activity_aicut;

  /**
   * No field in this class uses the values 2131492905 to 2131492920, nor 2131492923 to 2131492925
   * before admob_empty_layout.
   */
  public static final int ad_unified = 2131492921;

  public static final int ad_unified_small = 2131492922;

  public static final int admob_empty_layout = 2131492926;

  public static final int custom_dialog = 2131492933;

  /**
   * Another unbroken run, from 2131492934 here to 2131492948 at design_text_input_start_icon.
   */
  public static final int design_bottom_navigation_item = 2131492934;

  public static final int design_bottom_sheet_dialog = 2131492935;

  public static final int design_layout_snackbar = 2131492936;

  public static final int design_layout_snackbar_include = 2131492937;

  public static final int design_layout_tab_icon = 2131492938;

  public static final int design_layout_tab_text = 2131492939;

  public static final int design_menu_item_action_area = 2131492940;

  public static final int design_navigation_item = 2131492941;

  public static final int design_navigation_item_header = 2131492942;

  public static final int design_navigation_item_separator = 2131492943;

  public static final int design_navigation_item_subheader = 2131492944;

  public static final int design_navigation_menu = 2131492945;

  public static final int design_navigation_menu_item = 2131492946;

  public static final int design_text_input_end_icon = 2131492947;

  public static final int design_text_input_start_icon = 2131492948;

  /**
   * Blank final like activity_aicut; the static block sets it to 2131492977, after
   * design_text_input_start_icon at 2131492948 and before layout_dialog_cloud_popup1 at
   * 2131492981.
   */
  public static final int horizontal_separator;

  public static final int layout_dialog_cloud_popup1 = 2131492981;

  public static final int layout_dialog_cloud_popup2 = 2131492982;

  /**
   * The mtrl_ fields run without gaps from 2131493011 here to 2131493038 at
   * mtrl_picker_text_input_date_range, 28 values.
   */
  public static final int mtrl_alert_dialog = 2131493011;

  public static final int mtrl_alert_dialog_actions = 2131493012;

  public static final int mtrl_alert_dialog_title = 2131493013;

  public static final int mtrl_alert_select_dialog_item = 2131493014;

  public static final int mtrl_alert_select_dialog_multichoice = 2131493015;

  public static final int mtrl_alert_select_dialog_singlechoice = 2131493016;

  public static final int mtrl_calendar_day = 2131493017;

  public static final int mtrl_calendar_day_of_week = 2131493018;

  public static final int mtrl_calendar_days_of_week = 2131493019;

  public static final int mtrl_calendar_horizontal = 2131493020;

  public static final int mtrl_calendar_month = 2131493021;

  public static final int mtrl_calendar_month_labeled = 2131493022;

  public static final int mtrl_calendar_month_navigation = 2131493023;

  public static final int mtrl_calendar_months = 2131493024;

  public static final int mtrl_calendar_vertical = 2131493025;

  public static final int mtrl_calendar_year = 2131493026;

  public static final int mtrl_layout_snackbar = 2131493027;

  public static final int mtrl_layout_snackbar_include = 2131493028;

  public static final int mtrl_picker_actions = 2131493029;

  public static final int mtrl_picker_dialog = 2131493030;

  public static final int mtrl_picker_fullscreen = 2131493031;

  public static final int mtrl_picker_header_dialog = 2131493032;

  public static final int mtrl_picker_header_fullscreen = 2131493033;

  public static final int mtrl_picker_header_selection_text = 2131493034;

  public static final int mtrl_picker_header_title_text = 2131493035;

  public static final int mtrl_picker_header_toggle = 2131493036;

  public static final int mtrl_picker_text_input_date = 2131493037;

  public static final int mtrl_picker_text_input_date_range = 2131493038;

  /**
   * Notification values come in pairs with gaps: 2131493040 and 2131493041, then 2131493048 and
   * 2131493049, then 2131493053 and 2131493054.
   */
  public static final int notification_action = 2131493040;

  public static final int notification_action_tombstone = 2131493041;

  public static final int notification_template_custom_big = 2131493048;

  public static final int notification_template_icon_group = 2131493049;

  public static final int notification_template_part_chronometer = 2131493053;

  public static final int notification_template_part_time = 2131493054;

  /**
   * Set to 2131493055 in the static block, directly after notification_template_part_time at
   * 2131493054.
   */
  public static final int process_dialog;

  public static final int select_dialog_item_material = 2131493056;

  public static final int select_dialog_multichoice_material = 2131493057;

  public static final int select_dialog_singlechoice_material = 2131493058;

  /**
   * Both spinner fields are blank finals set to 2131493061 and 2131493062, just before
   * support_simple_spinner_dropdown_item at 2131493063.
   */
  public static final int spinner_item_closed;

  public static final int spinner_item_extract_options;

  /**
   * From here to the last field the values run unbroken from 2131493063 to 2131493077.
   */
  public static final int support_simple_spinner_dropdown_item = 2131493063;

  public static final int test_action_chip = 2131493064;

  public static final int test_chip_zero_corner_radius = 2131493065;

  public static final int test_design_checkbox = 2131493066;

  public static final int test_design_radiobutton = 2131493067;

  public static final int test_reflow_chipgroup = 2131493068;

  public static final int test_toolbar = 2131493069;

  public static final int test_toolbar_custom_background = 2131493070;

  public static final int test_toolbar_elevation = 2131493071;

  public static final int test_toolbar_surface = 2131493072;

  public static final int text_view_with_line_height_from_appearance = 2131493073;

  public static final int text_view_with_line_height_from_layout = 2131493074;

  public static final int text_view_with_line_height_from_style = 2131493075;

  public static final int text_view_with_theme_line_height = 2131493076;

  public static final int text_view_without_line_height = 2131493077;

  static {
    // Runs once, when the class is initialized. Each assignment must stay, since a blank final
    // left unassigned here fails to compile, and so does a second assignment to the same field.
    activity_aicut = 2131492904;
    horizontal_separator = 2131492977;
    process_dialog = 2131493055;
    spinner_item_closed = 2131493061;
    spinner_item_extract_options = 2131493062;
  }
}
