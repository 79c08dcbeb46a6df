/*
 * Holds named int constants whose values start at 2130837504 and rise by one per field in
 * declaration order. The class has no methods, no instance fields and no static initializer, so
 * callers only read these values. Each field is a public static final int set from a literal,
 * which makes it a compile-time constant: the compiler copies the number into each class that uses
 * it. Changing a value therefore has no effect on already compiled callers until they are
 * recompiled as well.
 */
package com.ralnerex.android;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one. An
 * instance would carry no state, and every member is read through the class name. Because each
 * field is a constant variable, any of them can also serve as a case label in a switch statement
 * or as an annotation argument.
 */
public final class DrawableIds {
	/**
	 * This is the base of the run. A field's value equals 2130837504 plus its zero-based position
	 * among the fields. For example, add_icon is the third field, so its value is 2130837504 + 2 =
	 * 2130837506. Every number is written out as a literal rather than computed from a neighbour.
	 * Inserting a new field in the middle therefore renumbers nothing. To keep all values
	 * distinct, a new field must get a value that no other field uses.
	 */
	public static final int account_bubble_left = 2130837504;
	public static final int account_bubble_right = 2130837505;
	public static final int add_icon = 2130837506;
	public static final int adfree_button = 2130837507;
	public static final int adfree_button_normal = 2130837508;
	public static final int adfree_button_pressed = 2130837509;
	public static final int adfree_ebuddychat_icon = 2130837510;
	public static final int adfree_skipfornow_button = 2130837511;
	public static final int adfree_skipfornow_button_normal = 2130837512;
	public static final int adfree_skipfornow_button_pressed = 2130837513;
	public static final int aim = 2130837514;
	public static final int aim_awy = 2130837515;
	public static final int aim_blo = 2130837516;
	public static final int aim_blo_fln = 2130837517;
	public static final int aim_bsy = 2130837518;
	public static final int aim_fln = 2130837519;
	public static final int aim_medium = 2130837520;
	public static final int arrow_button = 2130837521;
	public static final int avatarmask = 2130837522;
	public static final int background = 2130837523;
	public static final int background_divisor = 2130837524;
	public static final int background_shadow_color = 2130837525;
	public static final int badge = 2130837526;
	public static final int badge_new = 2130837527;
	/**
	 * Short names such as this one are used exactly as they stand. Its value follows the same rule
	 * as the rest: it is the twenty-fifth field, so 2130837504 + 24 = 2130837528.
	 */
	public static final int bg = 2130837528;
	public static final int bg_newmessage = 2130837529;
	public static final int blocked = 2130837530;
	public static final int blue_bar = 2130837531;
	public static final int blue_button = 2130837532;
	public static final int blue_button_normal = 2130837533;
	public static final int blue_button_pressed = 2130837534;
	public static final int btn_arrow = 2130837535;
	public static final int btn_arrow_selected = 2130837536;
	public static final int btn_close_normal = 2130837537;
	public static final int buddy_big = 2130837538;
	public static final int buddy_small = 2130837539;
	public static final int chat_amount = 2130837540;
	public static final int chat_amount_plus = 2130837541;
	public static final int chat_balloon = 2130837542;
	public static final int chat_gray_back = 2130837543;
	public static final int chat_messages_background = 2130837544;
	public static final int chat_messages_background_normal = 2130837545;
	public static final int chat_messages_background_pressed = 2130837546;
	public static final int chat_messages_background_selected = 2130837547;
	public static final int chat_orange_back = 2130837548;
	public static final int chat_orange_back_img = 2130837549;
	public static final int chat_row_back = 2130837550;
	public static final int chat_time = 2130837551;
	public static final int chat_white_back = 2130837552;
	public static final int chat_white_back_img = 2130837553;
	public static final int chats_ball = 2130837554;
	public static final int checkbox = 2130837555;
	public static final int checkmark_normal = 2130837556;
	public static final int checkmark_selected = 2130837557;
	public static final int close = 2130837558;
	public static final int close_all = 2130837559;
	/**
	 * This starts a contiguous block of thirty-one names that share the com_facebook_ prefix.
	 * Their values run from 2130837560 to 2130837590. The block sits at positions 56 to 86, so for
	 * example 2130837504 + 56 = 2130837560. The prefix is part of each identifier, and callers
	 * must spell it in full.
	 */
	public static final int com_facebook_button_check = 2130837560;
	public static final int com_facebook_button_check_off = 2130837561;
	public static final int com_facebook_button_check_on = 2130837562;
	public static final int com_facebook_button_grey_focused = 2130837563;
	public static final int com_facebook_button_grey_normal = 2130837564;
	public static final int com_facebook_button_grey_pressed = 2130837565;
	public static final int com_facebook_close = 2130837566;
	public static final int com_facebook_icon = 2130837567;
	public static final int com_facebook_list_divider = 2130837568;
	public static final int com_facebook_list_section_header_background = 2130837569;
	public static final int com_facebook_loginbutton_blue = 2130837570;
	public static final int com_facebook_loginbutton_blue_focused = 2130837571;
	public static final int com_facebook_loginbutton_blue_normal = 2130837572;
	public static final int com_facebook_loginbutton_blue_pressed = 2130837573;
	public static final int com_facebook_loginbutton_silver = 2130837574;
	public static final int com_facebook_logo = 2130837575;
	public static final int com_facebook_picker_item_background = 2130837576;
	public static final int com_facebook_picker_list_focused = 2130837577;
	public static final int com_facebook_picker_list_longpressed = 2130837578;
	public static final int com_facebook_picker_list_pressed = 2130837579;
	public static final int com_facebook_picker_list_selector = 2130837580;
	public static final int com_facebook_picker_list_selector_background_transition = 2130837581;
	public static final int com_facebook_picker_list_selector_disabled = 2130837582;
	public static final int com_facebook_picker_top_button = 2130837583;
	public static final int com_facebook_place_default_icon = 2130837584;
	public static final int com_facebook_profile_default_icon = 2130837585;
	public static final int com_facebook_profile_picture_blank_portrait = 2130837586;
	public static final int com_facebook_profile_picture_blank_square = 2130837587;
	public static final int com_facebook_top_background = 2130837588;
	public static final int com_facebook_top_button = 2130837589;
	public static final int com_facebook_usersettingsfragment_background_gradient = 2130837590;
	public static final int contact_bg = 2130837591;
	public static final int contact_bg_withfocus = 2130837592;
	public static final int contactlist_dpframe = 2130837593;
	public static final int contactlist_nodp = 2130837594;
	public static final int cross_promo_lite_logo = 2130837595;
	public static final int default_avatar = 2130837596;
	public static final int did_you_know_background = 2130837597;
	public static final int did_you_know_background_landscape = 2130837598;
	public static final int did_you_know_close = 2130837599;
	public static final int did_you_know_close_normal = 2130837600;
	public static final int did_you_know_close_pressed = 2130837601;
	public static final int did_you_know_ebuddyxms_icon = 2130837602;
	public static final int did_you_know_learnmore = 2130837603;
	public static final int did_you_know_learnmore_normal = 2130837604;
	public static final int did_you_know_learnmore_pressed = 2130837605;
	public static final int disclosure_indicator = 2130837606;
	public static final int displaypicture_divisor = 2130837607;
	public static final int divisor_horizontal = 2130837608;
	public static final int dp_frame = 2130837609;
	public static final int dp_frame_black = 2130837610;
	public static final int dp_frame_black_img = 2130837611;
	public static final int dp_frame_focused = 2130837612;
	public static final int dp_unknown = 2130837613;
	public static final int dp_unknown_big = 2130837614;
	/**
	 * The values follow each field's position in the declaration, not the alphabetical order of
	 * the names. This field sits between dp_unknown_big and ebuddyid_medium in the source. It gets
	 * 2130837615, one more than 2130837614 above it and one less than 2130837616 below it. Moving
	 * this line elsewhere without editing its literal would keep that number, so the run would no
	 * longer rise in order.
	 */
	public static final int ralnerex_small_icon = 2130837615;
	public static final int ebuddyid_medium = 2130837616;
	public static final int ebuddyrobot = 2130837617;
	public static final int emoticon = 2130837618;
	public static final int emoticon_back = 2130837619;
	public static final int error_row_back = 2130837620;
	public static final int error_row_back_green = 2130837621;
	/**
	 * From here, several name prefixes each carry the suffixes _awy, _blo, _blo_fln, _bsy and
	 * _fln, and some also carry _large, _medium or _nln. Not every prefix has every suffix; for
	 * example, the group starting here has _large and _medium but no _nln. Within a group the
	 * suffixed fields sit next to each other, so their values are consecutive. Here facebook is
	 * 2130837622 and facebook_medium is 2130837629.
	 */
	public static final int facebook = 2130837622;
	public static final int facebook_awy = 2130837623;
	public static final int facebook_blo = 2130837624;
	public static final int facebook_blo_fln = 2130837625;
	public static final int facebook_bsy = 2130837626;
	public static final int facebook_fln = 2130837627;
	public static final int facebook_large = 2130837628;
	public static final int facebook_medium = 2130837629;
	public static final int fbconnect_button = 2130837630;
	public static final int fbconnect_ralnerex_facebook = 2130837631;
	public static final int gray_row_back = 2130837632;
	public static final int green_button = 2130837633;
	public static final int green_button_normal = 2130837634;
	public static final int green_button_pressed = 2130837635;
	public static final int green_button_small = 2130837636;
	public static final int green_button_small_normal = 2130837637;
	public static final int green_button_small_pressed = 2130837638;
	public static final int group_row_back = 2130837639;
	public static final int gtalk = 2130837640;
	public static final int gtalk_awy = 2130837641;
	public static final int gtalk_blo = 2130837642;
	public static final int gtalk_blo_fln = 2130837643;
	public static final int gtalk_bsy = 2130837644;
	public static final int gtalk_fln = 2130837645;
	public static final int gtalk_large = 2130837646;
	public static final int gtalk_medium = 2130837647;
	public static final int highlight_pressed = 2130837648;
	public static final int highlight_selected = 2130837649;
	public static final int hyves = 2130837650;
	public static final int hyves_awy = 2130837651;
	public static final int hyves_blo = 2130837652;
	public static final int hyves_blo_fln = 2130837653;
	public static final int hyves_bsy = 2130837654;
	public static final int hyves_fln = 2130837655;
	public static final int hyves_medium = 2130837656;
	public static final int hyves_nln = 2130837657;
	public static final int ic_beta_notification = 2130837658;
	public static final int ic_lock_power_off = 2130837659;
	public static final int ic_menu_add = 2130837660;
	public static final int ic_menu_agenda = 2130837661;
	public static final int ic_menu_buddy = 2130837662;
	public static final int ic_menu_close_clear_cancel = 2130837663;
	public static final int ic_menu_delete = 2130837664;
	public static final int ic_menu_info_details = 2130837665;
	public static final int ic_menu_preferences = 2130837666;
	public static final int ic_menu_search = 2130837667;
	public static final int icon = 2130837668;
	public static final int icq = 2130837669;
	public static final int icq_awy = 2130837670;
	public static final int icq_blo = 2130837671;
	public static final int icq_blo_fln = 2130837672;
	public static final int icq_bsy = 2130837673;
	public static final int icq_fln = 2130837674;
	public static final int icq_medium = 2130837675;
	public static final int inputbar_background = 2130837676;
	/**
	 * This field and interstitial_orange_background further down are two separate constants with
	 * different values, 2130837677 and 2130837682. Code that refers to one name gets only that
	 * number.
	 */
	public static final int interstitia_orange_background = 2130837677;
	public static final int interstitial_msn_chat_logo = 2130837678;
	public static final int interstitial_msn_closebutton = 2130837679;
	public static final int interstitial_msn_closebutton_pressed = 2130837680;
	public static final int interstitial_msn_image = 2130837681;
	public static final int interstitial_orange_background = 2130837682;
	public static final int loading_screen_logo = 2130837683;
	public static final int login = 2130837684;
	public static final int loginbox = 2130837685;
	public static final int loginbox_img = 2130837686;
	public static final int logo_ralnerex = 2130837687;
	public static final int menu_buzz = 2130837688;
	public static final int menu_emoticons = 2130837689;
	public static final int message_error_indicator = 2130837690;
	public static final int more_page_overlay_background = 2130837691;
	public static final int more_page_overlay_background_landscape = 2130837692;
	public static final int more_page_overlay_go_to_chat = 2130837693;
	public static final int more_page_overlay_go_to_chat_normal = 2130837694;
	public static final int more_page_overlay_go_to_chat_pressed = 2130837695;
	public static final int more_page_overlay_learnmore = 2130837696;
	public static final int more_page_overlay_learnmore_normal = 2130837697;
	public static final int more_page_overlay_learnmore_pressed = 2130837698;
	public static final int more_page_overlay_platform_icons = 2130837699;
	/**
	 * The field at position 196 gets 2130837504 + 196 = 2130837700. The group that begins here
	 * therefore covers 2130837700 through 2130837707, eight consecutive values for eight suffixed
	 * names.
	 */
	public static final int msn = 2130837700;
	public static final int msn_awy = 2130837701;
	public static final int msn_blo = 2130837702;
	public static final int msn_blo_fln = 2130837703;
	public static final int msn_bsy = 2130837704;
	public static final int msn_fln = 2130837705;
	public static final int msn_large = 2130837706;
	public static final int msn_medium = 2130837707;
	public static final int myinfo_row_back = 2130837708;
	public static final int myinfo_row_back_normal = 2130837709;
	public static final int myinfo_row_back_selected = 2130837710;
	public static final int myinfo_row_back_selected_light = 2130837711;
	public static final int myspace = 2130837712;
	public static final int myspace_awy = 2130837713;
	public static final int myspace_blo = 2130837714;
	public static final int myspace_blo_fln = 2130837715;
	public static final int myspace_bsy = 2130837716;
	public static final int myspace_fln = 2130837717;
	public static final int myspace_medium = 2130837718;
	/**
	 * The fourteen networkicons_background_ names alternate between a plain form and a _pressed
	 * form and take 2130837719 through 2130837732. The seven networkicons_bg_ names after them
	 * take 2130837733 through 2130837739. None of the values in the two runs overlap.
	 */
	public static final int networkicons_background_bottomleft = 2130837719;
	public static final int networkicons_background_bottomleft_pressed = 2130837720;
	public static final int networkicons_background_bottomright = 2130837721;
	public static final int networkicons_background_bottomright_pressed = 2130837722;
	public static final int networkicons_background_left = 2130837723;
	public static final int networkicons_background_left_pressed = 2130837724;
	public static final int networkicons_background_middle = 2130837725;
	public static final int networkicons_background_middle_pressed = 2130837726;
	public static final int networkicons_background_right = 2130837727;
	public static final int networkicons_background_right_pressed = 2130837728;
	public static final int networkicons_background_topleft = 2130837729;
	public static final int networkicons_background_topleft_pressed = 2130837730;
	public static final int networkicons_background_topright = 2130837731;
	public static final int networkicons_background_topright_pressed = 2130837732;
	public static final int networkicons_bg_bottomleft = 2130837733;
	public static final int networkicons_bg_bottomright = 2130837734;
	public static final int networkicons_bg_left = 2130837735;
	public static final int networkicons_bg_middle = 2130837736;
	public static final int networkicons_bg_right = 2130837737;
	public static final int networkicons_bg_topleft = 2130837738;
	public static final int networkicons_bg_topright = 2130837739;
	public static final int notification = 2130837740;
	public static final int notification_active = 2130837741;
	public static final int picture_sending_attachment_icon = 2130837742;
	public static final int picture_sending_cancel_icon = 2130837743;
	public static final int picture_sending_cancel_icon_normal = 2130837744;
	public static final int picture_sending_cancel_icon_pressed = 2130837745;
	public static final int picture_sending_default_placeholder = 2130837746;
	public static final int picture_sending_loading_background = 2130837747;
	public static final int picture_sending_loading_bar = 2130837748;
	public static final int picture_sending_progressbar = 2130837749;
	public static final int plus_add_network = 2130837750;
	public static final int signin_background = 2130837751;
	public static final int silver_row_back_normal = 2130837752;
	public static final int star_icon_gold = 2130837753;
	public static final int star_silver_icon = 2130837754;
	/**
	 * These four status_icon_ fields take four consecutive values, 2130837755 to 2130837758. The
	 * names' suffixes are kept exactly as declared.
	 */
	public static final int status_icon_awy = 2130837755;
	public static final int status_icon_bsy = 2130837756;
	public static final int status_icon_off = 2130837757;
	public static final int status_icon_onl = 2130837758;
	public static final int survey_background_rows = 2130837759;
	public static final int survey_divisor = 2130837760;
	public static final int switch_button_background = 2130837761;
	public static final int switch_user_selected = 2130837762;
	public static final int tab_bg_pressed = 2130837763;
	public static final int tab_bg_selected = 2130837764;
	public static final int tab_bg_unselected = 2130837765;
	public static final int tab_buddy = 2130837766;
	public static final int tab_buddy_active = 2130837767;
	public static final int tab_buddy_idle = 2130837768;
	public static final int tab_chat = 2130837769;
	public static final int tab_chat_active = 2130837770;
	public static final int tab_chat_idle = 2130837771;
	public static final int tab_divider = 2130837772;
	public static final int tab_indicator = 2130837773;
	public static final int tab_network = 2130837774;
	public static final int tab_network_active = 2130837775;
	public static final int tab_network_idle = 2130837776;
	public static final int text_overlay_background = 2130837777;
	/**
	 * The vpi__ names contain a double underscore, which is part of the identifier and must be
	 * typed that way by callers. The seven fields take 2130837778 through 2130837784.
	 */
	public static final int vpi__tab_indicator = 2130837778;
	public static final int vpi__tab_selected_focused_holo = 2130837779;
	public static final int vpi__tab_selected_holo = 2130837780;
	public static final int vpi__tab_selected_pressed_holo = 2130837781;
	public static final int vpi__tab_unselected_focused_holo = 2130837782;
	public static final int vpi__tab_unselected_holo = 2130837783;
	public static final int vpi__tab_unselected_pressed_holo = 2130837784;
	public static final int warning = 2130837785;
	/**
	 * This xms group runs from 2130837786 to 2130837797. Its base name is followed by eleven
	 * fields that add suffixes. They sit in the same ascending run as every other field.
	 */
	public static final int xms = 2130837786;
	public static final int xms_bg_pattern = 2130837787;
	public static final int xms_intro_background_page = 2130837788;
	public static final int xms_intro_close_btn = 2130837789;
	public static final int xms_intro_closebutton_normal = 2130837790;
	public static final int xms_intro_closebutton_pressed = 2130837791;
	public static final int xms_intro_divisor = 2130837792;
	public static final int xms_intro_image_accountlist = 2130837793;
	public static final int xms_intro_image_buddylist = 2130837794;
	public static final int xms_large = 2130837795;
	public static final int xms_medium = 2130837796;
	public static final int xms_notification_icon = 2130837797;
	public static final int yahoo = 2130837798;
	public static final int yahoo_awy = 2130837799;
	public static final int yahoo_blo = 2130837800;
	public static final int yahoo_blo_fln = 2130837801;
	public static final int yahoo_bsy = 2130837802;
	public static final int yahoo_fln = 2130837803;
	public static final int yahoo_large = 2130837804;
	/**
	 * This is the last of the 302 fields, and its value 2130837805 is the largest in the class.
	 * 2130837504 + 301 = 2130837805, which agrees with the one-per-field rule from the first field
	 * to the last. Every value is positive and well below Integer.MAX_VALUE, so adding further
	 * fields after this one cannot overflow an int for a long way.
	 */
	public static final int yahoo_medium = 2130837805;
}
