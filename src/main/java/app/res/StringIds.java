/*
 * Declares named int constants in a final class with no methods or state; every value is distinct,
 * so any set of these names can serve as case labels in one switch without a duplicate-case error.
 */
package app.res;

/**
 * Each field is a static final int with a constant initializer, so the compiler copies its value
 * into the code that uses it; a changed value reaches callers only after they are recompiled.
 */
public final class StringIds {
	/**
	 * The first 27 names, all with the abc_ prefix, take consecutive values from 2131820558 here
	 * to 2131820584 on the last of them: 2131820584 minus 2131820558 is 26, plus one gives 27.
	 */
	public static final int abc_action_bar_home_description = 2131820558;
    public static final int abc_action_bar_up_description= 2131820559;
    public static final int abc_action_menu_overflow_description= 2131820560;
    public static final int abc_action_mode_done= 2131820561;
    public static final int abc_activity_chooser_view_see_all= 2131820562;
    public static final int abc_activitychooserview_choose_application= 2131820563;
    public static final int abc_capital_off= 2131820564;
    public static final int abc_capital_on= 2131820565;
    public static final int abc_menu_alt_shortcut_label= 2131820566;
    public static final int abc_menu_ctrl_shortcut_label= 2131820567;
    public static final int abc_menu_delete_shortcut_label= 2131820568;
    public static final int abc_menu_enter_shortcut_label= 2131820569;
    public static final int abc_menu_function_shortcut_label= 2131820570;
    public static final int abc_menu_meta_shortcut_label= 2131820571;
    public static final int abc_menu_shift_shortcut_label= 2131820572;
    public static final int abc_menu_space_shortcut_label= 2131820573;
    public static final int abc_menu_sym_shortcut_label= 2131820574;
    public static final int abc_prepend_shortcut_label= 2131820575;
    public static final int abc_search_hint= 2131820576;
    public static final int abc_searchview_description_clear= 2131820577;
    public static final int abc_searchview_description_query= 2131820578;
    public static final int abc_searchview_description_search= 2131820579;
    public static final int abc_searchview_description_submit= 2131820580;
    public static final int abc_searchview_description_voice= 2131820581;
    public static final int abc_shareactionprovider_share_with= 2131820582;
    public static final int abc_shareactionprovider_share_with_application= 2131820583;
    public static final int abc_toolbar_collapse_description= 2131820584;
    /**
     * After the abc_ block the values stop being consecutive, so no constant can be reached by
     * adding a fixed offset to another.
     */
    public static final int ad= 2131820585;
    public static final int androidx_startup= 2131820589;
    public static final int app_name= 2131820590;
    public static final int check_ntwrk= 2131820623;
    public static final int common_google_play_services_unknown_issue= 2131820631;
    public static final int done= 2131820638;
    public static final int fetching_image= 2131820643;
    public static final int forest= 2131820646;
    public static final int gallery= 2131820649;
    public static final int hint_for_search_photo= 2131820658;
    public static final int label_advanced_photo_selection_limit= 2131820669;
    /**
     * Values rise in listing order except here: large_text at 2131820679 comes before
     * lable_check_internet at 2131820677 and lable_fetching_image at 2131820678, so source order
     * cannot stand in for numeric order.
     */
    public static final int large_text= 2131820679;
    public static final int lable_check_internet= 2131820677;
    public static final int lable_fetching_image= 2131820678;
    public static final int loading_image= 2131820687;
    public static final int maximum= 2131820704;
    /**
     * The names from msg_download_flickr_photo through msg_photo_from_album_first run 2131820711
     * to 2131820715 in steps of one; msg_searching_flickr then jumps to 2131820719.
     */
    public static final int msg_download_flickr_photo= 2131820711;
    public static final int msg_enter_some_text_for_search= 2131820712;
    public static final int msg_no_gallery_img= 2131820713;
    public static final int msg_number_of_photo_selected= 2131820714;
    public static final int msg_photo_from_album_first= 2131820715;
    public static final int msg_searching_flickr= 2131820719;
    public static final int nature= 2131820756;
    public static final int no_result_found= 2131820761;
    public static final int photo= 2131820772;
    /**
     * photo_can_select, photo_is_selected and photos_are_selected hold three consecutive values,
     * 2131820774 to 2131820776.
     */
    public static final int photo_can_select= 2131820774;
    public static final int photo_is_selected= 2131820775;
    public static final int photos_are_selected= 2131820776;
    public static final int please_select_stickers= 2131820778;
    public static final int processing= 2131820781;
    public static final int search= 2131820787;
    public static final int search_for_any_photo_you_want_by_entering_search_term_and_clicking_on_search= 2131820788;
    public static final int search_menu_title= 2131820789;
    public static final int select_atleast= 2131820790;
    public static final int select_photos_from_album= 2131820791;
    public static final int status_bar_notification_info_overflow= 2131820800;
    public static final int stickers_text= 2131820801;
    public static final int taj_mahal= 2131820805;
    /**
     * text_about_ads takes 2131820807 and the three text_are_you_sure names follow at 2131820808
     * to 2131820810; text_cancel resumes two above that, at 2131820812.
     */
    public static final int text_about_ads= 2131820807;
    public static final int text_are_you_sure= 2131820808;
    public static final int text_are_you_sure_nine_two= 2131820809;
    public static final int text_are_you_sure_want_to_exit= 2131820810;
    /**
     * The fifteen names from text_cancel through text_you_want_to_exit run 2131820812 to
     * 2131820826 without a gap, so their count equals the difference plus one.
     */
    public static final int text_cancel= 2131820812;
    public static final int text_check_internet_connection= 2131820813;
    public static final int text_confirmation_nine_two= 2131820814;
    public static final int text_cut_paste= 2131820815;
    public static final int text_demo_app_name= 2131820816;
    public static final int text_dexati_top_apps= 2131820817;
    public static final int text_download_now= 2131820818;
    public static final int text_end_ad= 2131820819;
    public static final int text_exit= 2131820820;
    public static final int text_full_screen_ad= 2131820821;
    public static final int text_loading = 2131820822;
    public static final int text_photo_format_not_supported= 2131820823;
    public static final int text_please_wait = 2131820824;
    public static final int text_saving= 2131820825;
    public static final int text_you_want_to_exit= 2131820826;
    public static final int title_text= 2131820830;
    public static final int top_backgrounds= 2131820831;
    public static final int txt_endads_message= 2131820842;
    public static final int txt_endads_wait= 2131820843;
    /**
     * The last two constants hold the largest values, 2131820908 and 2131820910.
     */
    public static final int water_fall= 2131820908;
    public static final int web_search= 2131820910;
}
