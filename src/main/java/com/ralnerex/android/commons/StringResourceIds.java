/*
 * Maps Java names to the integer ids of string resources, so other code can pass a named field
 * where a string resource id is expected instead of writing the number. No method exists, and
 * nothing is computed; each field is given its value once, when the class is first initialized.
 * The fields are public, static and not final, so they form shared mutable state: a write from any
 * class changes what every later reader gets, and callers read the value at run time instead of
 * having it copied in when they are compiled. Fields are sorted by name, not by value, so fields
 * that sit next to each other need not have neighbouring ids.
 */
package com.ralnerex.android.commons;

/**
 * String resource ids used by the commons code.
 */
public final class StringResourceIds {
    /**
     * Reading this or any other field triggers class initialization first, which assigns every
     * field at once. Because none of the fields is final, none is a constant expression, so a
     * field here cannot be used as a case label in a switch statement; comparisons against these
     * ids must use if/else or a map.
     */
    public static int a_certain_amount_more = 2131230801;
    /**
     * The int is an id to be resolved through the Android resource system, for example with
     * Resources.getString; printing the field itself yields the number, not the text.
     */
    public static int about = 2131231238;
    public static int account = 2131231397;
    public static int account_logged_in = 2131231255;
    public static int accounts = 2131231360;
    public static int accounts_logged_in = 2131231254;
    public static int add = 2131230767;
    /**
     * add_account (2131231386) and add_buddy (2131231396) are separate ids from menu_add_account
     * (2131231297) and menu_add_buddy (2131231285), so changing one pair of texts leaves the menu
     * entries untouched.
     */
    public static int add_account = 2131231386;
    public static int add_buddy = 2131231396;
    public static int add_buddy_error = 2131231402;
    /**
     * Most add_contacts_ fields fall between 2131230922 and 2131230951, but
     * add_contacts_processing (2131231015) lies far outside that run, so a range check over the
     * group would miss it.
     */
    public static int add_contacts = 2131230922;
    public static int add_contacts_dialog_reject_message = 2131230948;
    public static int add_contacts_dialog_reject_title = 2131230947;
    public static int add_contacts_find_contacts_facebook_button = 2131230934;
    public static int add_contacts_find_contacts_facebook_text = 2131230930;
    public static int add_contacts_find_contacts_google_text = 2131230931;
    public static int add_contacts_find_contacts_scan_button = 2131230933;
    public static int add_contacts_find_contacts_scan_text = 2131230929;
    public static int add_contacts_find_contacts_search_button = 2131230935;
    public static int add_contacts_find_contacts_search_text = 2131230932;
    public static int add_contacts_find_contacts_share_button = 2131230937;
    public static int add_contacts_find_contacts_share_text = 2131230936;
    /**
     * Source order here is alphabetical; by value the title (2131230928) comes first, then the
     * scan, facebook, google and search texts (2131230929 to 2131230932), then the buttons.
     */
    public static int add_contacts_find_contacts_title = 2131230928;
    public static int add_contacts_find_friends_facebook_failed = 2131230938;
    public static int add_contacts_find_friends_phonebook_no = 2131230939;
    public static int add_contacts_find_friends_phonebook_successful = 2131230940;
    public static int add_contacts_lookup_failed_message = 2131230925;
    public static int add_contacts_lookup_failed_message_own_pin = 2131230926;
    public static int add_contacts_lookup_pin_hint = 2131230924;
    public static int add_contacts_lookup_title = 2131230923;
    public static int add_contacts_processing = 2131231015;
    public static int add_contacts_share_dialog_combo = 2131230951;
    public static int add_contacts_share_dialog_message = 2131230950;
    public static int add_contacts_share_dialog_title = 2131230949;
    public static int add_contacts_share_msg_content = 2131230946;
    public static int add_contacts_share_msg_subject = 2131230945;
    public static int add_contacts_share_title = 2131230944;
    public static int add_contacts_suggestions_more = 2131230927;
    public static int agree_to_terms = 2131231262;
    public static int all = 2131230808;
    public static int and = 2131230800;
    /**
     * The anonymous_compose_ fields take the run 2131231186 to 2131231194, and the
     * anonymous_contact_ fields below take 2131231180 to 2131231185, so by value the contact group
     * comes before the compose group, the reverse of their order here.
     */
    public static int anonymous_compose_added_to = 2131231191;
    public static int anonymous_compose_cannot_start_conversation = 2131231193;
    public static int anonymous_compose_contact_failed = 2131231189;
    public static int anonymous_compose_invalid_phone = 2131231190;
    public static int anonymous_compose_reply_here = 2131231194;
    public static int anonymous_compose_requesting_link = 2131231192;
    public static int anonymous_compose_send_button = 2131231187;
    public static int anonymous_compose_sms_failed = 2131231188;
    public static int anonymous_compose_title = 2131231186;
    public static int anonymous_contact_conversation_button_start_conversation = 2131231183;
    public static int anonymous_contact_conversation_explanation = 2131231184;
    public static int anonymous_contact_conversation_explanation_sms = 2131231185;
    public static int anonymous_contact_conversation_start_conversation = 2131231182;
    public static int anonymous_contact_conversation_title = 2131231181;
    public static int anonymous_contact_info = 2131231180;
    public static int anonymous_label = 2131230766;
    /**
     * The six anonymouscontact_inactive_ fields span 2131231037 to 2131231042; the button
     * (2131231039) sits below the reinvite text (2131231040) it belongs next to, which shows name
     * order and value order disagree inside the group.
     */
    public static int anonymouscontact_inactive_explanation = 2131231038;
    public static int anonymouscontact_inactive_msg = 2131231037;
    public static int anonymouscontact_inactive_reinvite = 2131231040;
    public static int anonymouscontact_inactive_reinvite_button = 2131231039;
    public static int anonymouscontact_inactive_usesms = 2131231042;
    public static int anonymouscontact_inactive_usexms = 2131231041;
    public static int app_name = 2131230746;
    public static int appcircle_offers_sum1 = 2131231419;
    public static int appcircle_offers_sum2 = 2131231420;
    public static int appcircle_offers_title = 2131231418;
    public static int attach_photo = 2131230979;
    public static int attach_video = 2131230980;
    public static int auto_login = 2131231251;
    public static int auto_reply = 2131231434;
    public static int auto_reply_default_msg = 2131231435;
    /**
     * In each _sum_on/_sum_off pair the on id is one less than the off id, for example
     * autologin_sum_on 2131231455 and autologin_sum_off 2131231456, even though alphabetical order
     * lists off first; the same holds for batterysaving, hideoffline, spimblocking and vibration.
     */
    public static int autologin = 2131231454;
    public static int autologin_sum_off = 2131231456;
    public static int autologin_sum_on = 2131231455;
    public static int background_settings = 2131231432;
    public static int batterysaving = 2131231457;
    public static int batterysaving_sum_off = 2131231459;
    public static int batterysaving_sum_on = 2131231458;
    /**
     * The beta dialog ids run title 2131231176, message 2131231177, button 2131231178, the reverse
     * of their alphabetical order.
     */
    public static int beta_dialog_button = 2131231178;
    public static int beta_dialog_message = 2131231177;
    public static int beta_dialog_title = 2131231176;
    public static int block_contact = 2131231399;
    public static int blocked = 2131231403;
    public static int buddies = 2131231358;
    public static int buddy_info = 2131231269;
    public static int buddylist_settings = 2131231438;
    public static int button_send = 2131231371;
    /**
     * Short shared labels such as cancel (2131230760), ok (2131230758), yes (2131230752) and no
     * (2131230753) are single ids; every screen that reads the same field shows the same text, so
     * a field cannot be reworded for one screen alone.
     */
    public static int cancel = 2131230760;
    public static int change_number = 2131230773;
    public static int chat_addcontact_button = 2131231007;
    public static int chat_contact_blocked = 2131231366;
    public static int chat_contact_offline = 2131231368;
    public static int chat_default_text = 2131231361;
    public static int chat_delayed = 2131230997;
    /**
     * The four resend_all fields run title 2131230972, message 2131230973, accept 2131230974,
     * cancel 2131230975.
     */
    public static int chat_dialog_resend_all_button_accept = 2131230974;
    public static int chat_dialog_resend_all_button_cancel = 2131230975;
    public static int chat_dialog_resend_all_message = 2131230973;
    public static int chat_dialog_resend_all_title = 2131230972;
    public static int chat_list_empty_group_label = 2131230960;
    public static int chat_list_empty_new_message_label = 2131230961;
    public static int chat_location_receiving_failed = 2131231216;
    public static int chat_location_sending_failed = 2131231217;
    public static int chat_media_failed_no_space_left_toast = 2131230992;
    public static int chat_media_failed_toast = 2131230991;
    public static int chat_media_file_not_available_toast = 2131231010;
    public static int chat_media_file_not_viewable_toast = 2131231009;
    public static int chat_no_topic_set = 2131231011;
    public static int chat_not_connected = 2131231370;
    /**
     * The chat_picture_ ids go sent 2131230963, received 2131230964, sending_failed 2131230965,
     * receiving_failed 2131230966, and the chat_video_ ids repeat that order at 2131230967 to
     * 2131230970; the video id is the picture id plus four for the same event, e.g.
     * chat_picture_sent 2131230963 + 4 = chat_video_sent 2131230967.
     */
    public static int chat_picture_received = 2131230964;
    public static int chat_picture_receiving_failed = 2131230966;
    public static int chat_picture_sending_failed = 2131230965;
    public static int chat_picture_sent = 2131230963;
    public static int chat_settings = 2131231433;
    public static int chat_suggested_msg = 2131231008;
    public static int chat_video_received = 2131230968;
    public static int chat_video_receiving_failed = 2131230970;
    public static int chat_video_sending_failed = 2131230969;
    public static int chat_video_sent = 2131230967;
    public static int chat_you = 2131231362;
    public static int chatlist_blocked_descr = 2131230971;
    public static int chatlist_chat_delete = 2131230956;
    public static int chatlist_chat_dialog_confirmdelete = 2131230958;
    public static int chatlist_chat_dialog_confirmdelete_title = 2131230957;
    public static int chatlist_group_chat_dialog_confirmdelete = 2131230959;
    public static int chats = 2131231359;
    public static int chattingwith = 2131231363;
    public static int choose = 2131230751;
    public static int choose_diff_nw = 2131231260;
    public static int click_cm = 2131231265;
    public static int close = 2131231330;
    public static int close_all_yousure = 2131231365;
    /**
     * The 25 com_facebook_ fields, through com_facebook_usersettingsfragment_not_logged_in, fill
     * the run 2131230720 to 2131230744 without a gap, one id per field.
     */
    public static int com_facebook_choose_friends = 2131230735;
    public static int com_facebook_dialogloginactivity_ok_button = 2131230720;
    public static int com_facebook_internet_permission_error_message = 2131230739;
    public static int com_facebook_internet_permission_error_title = 2131230738;
    public static int com_facebook_loading = 2131230737;
    public static int com_facebook_loginview_cancel_action = 2131230726;
    public static int com_facebook_loginview_log_in_button = 2131230722;
    public static int com_facebook_loginview_log_out_action = 2131230725;
    public static int com_facebook_loginview_log_out_button = 2131230721;
    public static int com_facebook_loginview_logged_in_as = 2131230723;
    public static int com_facebook_loginview_logged_in_using_facebook = 2131230724;
    public static int com_facebook_logo_content_description = 2131230727;
    public static int com_facebook_nearby = 2131230736;
    public static int com_facebook_picker_done_button_text = 2131230734;
    public static int com_facebook_placepicker_subtitle_catetory_only_format = 2131230732;
    public static int com_facebook_placepicker_subtitle_format = 2131230731;
    public static int com_facebook_placepicker_subtitle_were_here_only_format = 2131230733;
    public static int com_facebook_requesterror_password_changed = 2131230742;
    public static int com_facebook_requesterror_permissions = 2131230744;
    public static int com_facebook_requesterror_reconnect = 2131230743;
    public static int com_facebook_requesterror_relogin = 2131230741;
    public static int com_facebook_requesterror_web_login = 2131230740;
    public static int com_facebook_usersettingsfragment_log_in_button = 2131230728;
    public static int com_facebook_usersettingsfragment_logged_in = 2131230729;
    public static int com_facebook_usersettingsfragment_not_logged_in = 2131230730;
    public static int compose_contact_doesnot_support_media = 2131231164;
    /**
     * The incompatible group dialog runs title 2131231171, one-contact message 2131231172,
     * multiple-contacts message 2131231173; the one and multiple variants are separate ids, so
     * choosing between them by count is left to the caller.
     */
    public static int compose_dialog_incompatible_group_multiple_message = 2131231173;
    public static int compose_dialog_incompatible_group_one_message = 2131231172;
    public static int compose_dialog_incompatible_group_title = 2131231171;
    public static int compose_dialog_sending_message = 2131231168;
    public static int compose_empty_message_warning = 2131231169;
    public static int compose_message = 2131230805;
    public static int compose_no_contacts_found = 2131231170;
    public static int compose_select_contact_warning = 2131231167;
    public static int compose_title = 2131231165;
    public static int compose_to = 2131231166;
    public static int connect_with_facebook = 2131231390;
    public static int connected = 2131230795;
    /**
     * For both connection dialogs the title id is one below the message id: lost title 2131231241,
     * lost message 2131231242, restored title 2131231239, restored message 2131231240.
     */
    public static int connection_lost_msg = 2131231242;
    public static int connection_lost_title = 2131231241;
    public static int connection_restored_msg = 2131231240;
    public static int connection_restored_title = 2131231239;
    public static int contact_accept_failed = 2131231112;
    public static int contact_account_deleted_msg = 2131231006;
    public static int contact_blocked = 2131230918;
    public static int contact_blocked_msg = 2131231004;
    public static int contact_deleted_msg = 2131231005;
    public static int contact_list_find_friends = 2131230914;
    public static int contact_list_get_even_more_contacts = 2131230920;
    public static int contact_list_location_filter_title = 2131230894;
    public static int contact_list_no_nearby_contacts = 2131230899;
    /**
     * The nearby count texts are three separate ids, none 2131230899, one 2131230900, several
     * 2131230901; no plural resource is used, so the caller picks the field by the count.
     */
    public static int contact_list_one_nearby_contact = 2131230900;
    public static int contact_list_several_nearby_contacts = 2131230901;
    public static int contact_list_youhavexmscontacts = 2131230913;
    public static int contact_reject_failed = 2131231113;
    public static int contact_selection_error_participant_limit_reached = 2131231175;
    public static int contact_selection_list_title = 2131231174;
    public static int contact_us = 2131231357;
    public static int contactlist_contacts = 2131230903;
    /**
     * Three filter ids rise in reverse alphabetical order: xms 2131230891, nearby 2131230892, all
     * 2131230893.
     */
    public static int contactlist_filter_all = 2131230893;
    public static int contactlist_filter_nearby = 2131230892;
    public static int contactlist_filter_xms = 2131230891;
    /**
     * The location filter option ids run off 2131230895, friends 2131230896, everyone 2131230897,
     * with the filter title one below at 2131230894.
     */
    public static int contactlist_location_filter_everyone = 2131230897;
    public static int contactlist_location_filter_friends = 2131230896;
    public static int contactlist_location_filter_off = 2131230895;
    public static int contactlist_location_radius_label = 2131230898;
    public static int contactlist_suggestions = 2131230902;
    public static int contactlist_suggestions_bar_suggested_contacts = 2131230915;
    public static int contactlist_suggestions_bar_tap_to_accept_or_reject = 2131230916;
    public static int contactlist_suggestions_bar_tap_to_close = 2131230917;
    public static int contacts = 2131230757;
    public static int continue_label = 2131230750;
    public static int country = 2131230749;
    public static int create_comic_prefilled_long_press_text = 2131230794;
    public static int create_comic_prefilled_text = 2131230793;
    public static int database_upgrade_dialog_text = 2131231179;
    public static int delete = 2131230756;
    public static int delete_account = 2131231383;
    public static int delete_contact = 2131231401;
    /**
     * The dialog_about_ ids run version 2131231331, build 2131231332, faq link 2131231333, terms
     * link 2131231334, not in the alphabetical order shown.
     */
    public static int dialog_about_build = 2131231332;
    public static int dialog_about_faq_link_text = 2131231333;
    public static int dialog_about_terms_link_text = 2131231334;
    public static int dialog_about_version = 2131231331;
    public static int dialog_about_windows_live_privacy_policy_link_text = 2131231335;
    public static int dialog_about_windows_live_privacy_policy_link_url = 2131231336;
    public static int dialog_add_account_failed = 2131231316;
    public static int dialog_buddy_add_request_msg = 2131231324;
    public static int dialog_buddy_add_request_title = 2131231323;
    public static int dialog_buddy_on_list = 2131231322;
    public static int dialog_button_ok = 2131231302;
    public static int dialog_choose_gallery = 2131231346;
    public static int dialog_confirm_del_acc = 2131231318;
    public static int dialog_confirm_del_acc_title = 2131231317;
    public static int dialog_confirm_del_buddy = 2131231320;
    public static int dialog_confirm_del_buddy_title = 2131231319;
    public static int dialog_connecting_msg = 2131231309;
    public static int dialog_connecting_title = 2131231308;
    public static int dialog_disconnected_accounts = 2131231314;
    public static int dialog_disconnected_accounts_title = 2131231315;
    public static int dialog_display_picture_source_title = 2131231340;
    public static int dialog_ea_disconnected_msg = 2131231326;
    public static int dialog_ea_disconnected_title = 2131231325;
    public static int dialog_error_title = 2131231321;
    public static int dialog_error_title_oops = 2131231305;
    public static int dialog_feedback_msg = 2131231338;
    public static int dialog_feedback_title = 2131231337;
    public static int dialog_gallery_app_chooser_title = 2131231341;
    public static int dialog_location_disabled_message = 2131231210;
    public static int dialog_location_disabled_title = 2131231208;
    public static int dialog_logging_out = 2131231313;
    public static int dialog_logging_out_title = 2131231312;
    public static int dialog_lost_password_msg = 2131231304;
    public static int dialog_lost_password_title = 2131231303;
    public static int dialog_preview_title = 2131231343;
    /**
     * The remove-ads dialog ids run title 2131231411, text 2131231412, yes 2131231413, no
     * 2131231414, noremind 2131231415.
     */
    public static int dialog_removeads_no = 2131231414;
    public static int dialog_removeads_noremind = 2131231415;
    public static int dialog_removeads_text = 2131231412;
    public static int dialog_removeads_title = 2131231411;
    public static int dialog_removeads_yes = 2131231413;
    public static int dialog_restoring_session_msg = 2131231311;
    public static int dialog_restoring_session_title = 2131231310;
    public static int dialog_send_picture_source_title = 2131231342;
    public static int dialog_set_display_picture_title = 2131231327;
    public static int dialog_shutdown_title = 2131231339;
    public static int dialog_signin_msg = 2131231307;
    public static int dialog_signin_title = 2131231306;
    /**
     * disabled (2131230813), off (2131230802) and unknown (2131230796) are separate ids; they are
     * not shared with the _sum_off fields.
     */
    public static int disabled = 2131230813;
    public static int display_picture = 2131230921;
    public static int done = 2131230762;
    public static int ralnerex_offer_button_sum = 2131231422;
    public static int ralnerex_offer_button_title = 2131231421;
    public static int ralnerex_with_colon = 2131231243;
    public static int ralnerexID = 2131231248;
    public static int edit = 2131230755;
    public static int edit_account = 2131231381;
    public static int edit_comic = 2131230791;
    public static int emailaddress = 2131231387;
    public static int empty_chat_list_title = 2131230962;
    public static int empty_contact_list_click_to_add = 2131230906;
    public static int empty_contact_list_scan_facebook_button = 2131230912;
    public static int empty_contact_list_scan_facebook_hint = 2131230911;
    public static int empty_contact_list_scan_facebook_title = 2131230910;
    public static int empty_contact_list_scan_phonebook_button = 2131230909;
    public static int empty_contact_list_scan_phonebook_hint = 2131230908;
    public static int empty_contact_list_scan_phonebook_title = 2131230907;
    public static int enter_your = 2131230778;
    /**
     * Field validation texts are spread out: err_required_field 2131230848 and
     * err_please_enter_number 2131230853 sit in the registration run, while error_field_empty
     * 2131231488 sits with the other error_ fields.
     */
    public static int err_please_enter_number = 2131230853;
    public static int err_required_field = 2131230848;
    public static int error_blocking_user = 2131231492;
    public static int error_c2dm_account_missing = 2131231490;
    public static int error_c2dm_account_missing_dialog_body = 2131231151;
    public static int error_c2dm_account_missing_dialog_title = 2131231150;
    public static int error_c2dm_authentication_failed = 2131231491;
    /**
     * The authentication failure body comes in two ids, one account 2131231153 and several
     * accounts 2131231154, so the caller picks the field by the number of accounts.
     */
    public static int error_c2dm_authentication_failed_dialog_body_one_account = 2131231153;
    public static int error_c2dm_authentication_failed_dialog_body_several_accounts = 2131231154;
    public static int error_c2dm_authentication_failed_dialog_title = 2131231152;
    public static int error_c2dm_invalid_sender = 2131231156;
    public static int error_c2dm_phone_registration_error = 2131231157;
    public static int error_c2dm_service_not_available = 2131231489;
    public static int error_c2dm_too_many_registrations = 2131231155;
    public static int error_fail_to_connect = 2131231487;
    public static int error_fail_to_signin = 2131231486;
    public static int error_fatal = 2131230775;
    public static int error_field_empty = 2131231488;
    public static int error_image_load_failed = 2131231163;
    public static int error_invalid_ebuddyid = 2131231482;
    public static int error_invalid_email = 2131231483;
    public static int error_invalid_id = 2131231484;
    public static int error_invalid_password = 2131231485;
    public static int error_leaving_conversation = 2131231161;
    public static int error_media_transfer = 2131231495;
    public static int error_msg_generic = 2131231149;
    public static int error_no_sdcard_available = 2131231158;
    public static int error_reactivate_purged_phone_number = 2131231162;
    public static int error_removing_conversation = 2131231160;
    public static int error_show_image_fullscreen = 2131231494;
    public static int error_sms_invitiation_failed = 2131231120;
    public static int error_sms_not_supported = 2131231121;
    public static int error_unable_to_load_picture = 2131231117;
    public static int error_unblocking_user = 2131231493;
    /**
     * The numeric suffixes in the errorid_msg_ names are part of the names only; no code here maps
     * an incoming number to a field, so any such lookup has to name each field explicitly.
     */
    public static int errorid_msg_112 = 2131231122;
    public static int errorid_msg_114 = 2131231123;
    public static int errorid_msg_200 = 2131231124;
    public static int errorid_msg_208 = 2131231125;
    public static int errorid_msg_304 = 2131231126;
    public static int errorid_msg_306 = 2131231127;
    public static int errorid_msg_307 = 2131231128;
    public static int errorid_msg_311 = 2131231129;
    public static int errorid_msg_312 = 2131231130;
    public static int errorid_msg_313 = 2131231131;
    public static int errorid_msg_315 = 2131231132;
    public static int errorid_msg_316 = 2131231133;
    public static int errorid_msg_317 = 2131231134;
    /**
     * The ids rise with the suffix from 2131231122 to 2131231148, but the _alternate entry takes
     * 2131231135 between 317 (2131231134) and 318 (2131231136), so subtracting a base id does not
     * give a position that follows the suffix numbers.
     */
    public static int errorid_msg_317_alternate = 2131231135;
    public static int errorid_msg_318 = 2131231136;
    public static int errorid_msg_319 = 2131231137;
    public static int errorid_msg_323 = 2131231138;
    public static int errorid_msg_326 = 2131231139;
    public static int errorid_msg_327 = 2131231140;
    public static int errorid_msg_343 = 2131231141;
    public static int errorid_msg_400 = 2131231142;
    public static int errorid_msg_403 = 2131231143;
    public static int errorid_msg_404 = 2131231144;
    public static int errorid_msg_503 = 2131231145;
    public static int errorid_msg_504 = 2131231146;
    public static int errorid_msg_511 = 2131231147;
    public static int errorid_msg_512 = 2131231148;
    /**
     * The generic message and its title (2131231118, 2131231119) lie just below the numbered
     * errorid_msg_ run that starts at 2131231122.
     */
    public static int errorid_msg_generic = 2131231118;
    public static int errorid_msg_generic_title = 2131231119;
    public static int exit = 2131230761;
    /**
     * This holds the resource id of a string, not the string's value; the text has to be resolved
     * through the resources before use.
     */
    public static int facebookAppId = 2131231236;
    public static int facebook_account = 2131230745;
    public static int facebook_connection_verify = 2131230943;
    public static int facebook_scan = 2131230941;
    public static int facebook_share_msg_action = 2131231229;
    public static int facebook_share_msg_description = 2131231230;
    public static int facebook_share_picture_success = 2131231234;
    public static int facebook_share_title = 2131231228;
    public static int failed_to_set_picture = 2131231225;
    public static int fbconnect_cannot_connect = 2131231114;
    public static int fbconnect_convert_text = 2131231388;
    public static int fbconnect_expired_permissions_text = 2131231391;
    public static int fbconnect_oauth_failed = 2131231392;
    public static int fbconnect_remind_me_later = 2131231389;
    public static int feedback = 2131230777;
    /**
     * The duration ids rise with the duration in their names: five 2131231424, ten 2131231425,
     * fifteen 2131231426, thirty 2131231427, one hour 2131231428, twelve hours 2131231429, then
     * maximum 2131231430; alphabetical order here differs.
     */
    public static int fifteen_minutes = 2131231426;
    public static int first_name = 2131230771;
    public static int five_minutes = 2131231424;
    /**
     * The for_ durations do not follow duration order by id: 15 minutes 2131231500, 12 hours
     * 2131231501, 1 hour 2131231502.
     */
    public static int for_12_hours = 2131231501;
    public static int for_15_minutes = 2131231500;
    public static int for_1_hour = 2131231502;
    public static int free = 2131231417;
    public static int from_addressbook = 2131230782;
    public static int from_camera = 2131231344;
    public static int from_facebook = 2131230781;
    public static int from_gallery = 2131231345;
    public static int full_screen = 2131230799;
    public static int go_back = 2131230747;
    public static int google_account_authenticator_cancelled = 2131230954;
    public static int google_account_authenticator_cannot_connect = 2131230955;
    public static int google_account_authenticator_explanation = 2131230953;
    public static int google_account_authenticator_title = 2131230952;
    public static int google_scan = 2131230942;
    public static int group = 2131231398;
    /**
     * The 21 group_chat_ fields fill the run 2131231016 to 2131231036 with one id per field.
     */
    public static int group_chat_empty_group_conversation = 2131231035;
    public static int group_chat_end_of_conversation = 2131231018;
    public static int group_chat_incompatible_contacts = 2131231034;
    public static int group_chat_join_me_added_other = 2131231024;
    public static int group_chat_join_other_added_me = 2131231027;
    public static int group_chat_join_other_added_me_to = 2131231028;
    public static int group_chat_join_other_added_other = 2131231023;
    public static int group_chat_leave_info = 2131231032;
    public static int group_chat_leave_info_extended = 2131231033;
    public static int group_chat_leave_me_info = 2131231016;
    public static int group_chat_leave_me_info_extended = 2131231017;
    public static int group_chat_leave_me_removed_other = 2131231026;
    public static int group_chat_leave_other_info = 2131231022;
    public static int group_chat_leave_other_removed_other = 2131231025;
    public static int group_chat_leave_question = 2131231019;
    public static int group_chat_leave_question_extended = 2131231020;
    public static int group_chat_mute_disabled_info = 2131231031;
    public static int group_chat_mute_enabled_info = 2131231021;
    public static int group_chat_topic_changed_by_me = 2131231030;
    public static int group_chat_topic_changed_by_other = 2131231029;
    public static int group_chat_zigzag_info = 2131231036;
    public static int group_conversation = 2131230804;
    public static int group_options_mute_description = 2131231043;
    public static int groups_offline = 2131231268;
    public static int groups_online = 2131231267;
    public static int help = 2131230817;
    public static int hideoffline = 2131231444;
    public static int hideoffline_sum_off = 2131231446;
    public static int hideoffline_sum_on = 2131231445;
    public static int home = 2131230770;
    public static int i_am_female = 2131231351;
    public static int i_am_male = 2131231352;
    public static int invalid_phone_number = 2131231116;
    /**
     * The invitation_ ids run from title_invite 2131230877 through invitation_sms 2131230886,
     * while invitation_sent (2131230783) lies well outside that run.
     */
    public static int invitation_contact_facebook_tap_invite = 2131230883;
    public static int invitation_contact_have_been_added = 2131230881;
    public static int invitation_contact_invite = 2131230878;
    public static int invitation_contact_invite_more = 2131230880;
    public static int invitation_contact_invited = 2131230879;
    public static int invitation_contact_tap_invite = 2131230882;
    public static int invitation_empty_list_loading = 2131230885;
    public static int invitation_empty_list_title = 2131230884;
    public static int invitation_sent = 2131230783;
    public static int invitation_sms = 2131230886;
    public static int invitation_title_invite = 2131230877;
    public static int invitation_title_welcome = 2131230876;
    public static int invite_friend = 2131230785;
    public static int invite_friend_not_xms_user = 2131230786;
    public static int invite_friends = 2131230919;
    public static int invite_promo_accept_button = 2131230889;
    public static int invite_promo_description = 2131230888;
    public static int invite_promo_skip_button = 2131230890;
    public static int invite_promo_title = 2131230887;
    public static int is_online = 2131230994;
    public static int is_typing = 2131230995;
    /**
     * Like facebookAppId, this is the id of a string, not the text itself.
     */
    public static int lang_code = 2131231237;
    public static int last_name = 2131230772;
    public static int last_seen = 2131230996;
    public static int let_us_know = 2131231348;
    public static int lights = 2131231452;
    /**
     * lights has only this _sum_on id (2131231453), with no _sum_off counterpart in the class,
     * unlike the other switch-style settings.
     */
    public static int lights_sum_on = 2131231453;
    public static int loading = 2131230764;
    public static int location = 2131231218;
    public static int location_map_title = 2131231204;
    public static int login_account = 2131231384;
    public static int login_with = 2131231258;
    public static int logout_account = 2131231385;
    public static int main = 2131230810;
    public static int map = 2131230814;
    public static int map_long_press = 2131231220;
    public static int map_send_this_location = 2131231209;
    public static int map_tap_for_location_settings = 2131231215;
    public static int map_waiting_for_address = 2131231211;
    public static int map_waiting_for_location = 2131231214;
    public static int maximum = 2131231430;
    public static int media_file_deleted = 2131231503;
    public static int menu_add_account = 2131231297;
    /**
     * The menu_ fields come in three separate runs, 2131231098 to 2131231110, 2131231221 to
     * 2131231224 and 2131231285 to 2131231301, so they cannot be treated as one contiguous range.
     */
    public static int menu_add_bubble_left = 2131231108;
    public static int menu_add_bubble_right = 2131231109;
    public static int menu_add_buddy = 2131231285;
    public static int menu_add_stamp = 2131231110;
    public static int menu_block = 2131231102;
    public static int menu_buddy_info = 2131231287;
    public static int menu_buzz = 2131231292;
    public static int menu_cancel = 2131231101;
    public static int menu_close_all = 2131231294;
    public static int menu_close_chat = 2131231293;
    public static int menu_copy = 2131231099;
    public static int menu_delete_contact = 2131231106;
    public static int menu_delete_xms_contact = 2131231107;
    public static int menu_emoticons = 2131231291;
    public static int menu_give_feedback = 2131231290;
    public static int menu_leave = 2131231098;
    public static int menu_login_account = 2131231299;
    public static int menu_logout = 2131231288;
    public static int menu_logout_account = 2131231300;
    public static int menu_lostpassword = 2131231301;
    public static int menu_mute = 2131231104;
    public static int menu_open_chat = 2131231295;
    public static int menu_picture_from_camera = 2131231223;
    public static int menu_picture_from_gallery = 2131231224;
    public static int menu_picture_title = 2131231221;
    public static int menu_picture_use_facebook = 2131231222;
    public static int menu_remove_account = 2131231298;
    public static int menu_resend = 2131231100;
    public static int menu_search = 2131231286;
    public static int menu_settings = 2131231289;
    public static int menu_share = 2131231296;
    public static int menu_unblock = 2131231103;
    public static int menu_unmute = 2131231105;
    public static int messages = 2131230763;
    public static int mobile = 2131230811;
    public static int more = 2131230769;
    public static int more_contacts = 2131230779;
    public static int more_describe_issues = 2131231097;
    public static int more_feedback = 2131231094;
    public static int more_support = 2131231095;
    public static int more_terms = 2131231096;
    public static int more_version = 2131231093;
    public static int msg_location_received = 2131231207;
    public static int msg_location_received_from = 2131231219;
    public static int msg_location_sent = 2131231206;
    public static int my_age = 2131231353;
    public static int my_info = 2131231270;
    public static int new_label = 2131230765;
    public static int new_message_notification_text = 2131230977;
    public static int no = 2131230753;
    public static int no_data_connection = 2131231111;
    public static int no_data_connection_message = 2131231115;
    public static int no_thanks = 2131230754;
    public static int noaccounts = 2131231380;
    public static int nochats = 2131231364;
    public static int nocontacts = 2131231264;
    public static int not_me = 2131231259;
    public static int not_sent = 2131231496;
    public static int note_ebuddyid = 2131231261;
    /**
     * The notification_ fields also split into runs: 2131230819 to 2131230828 for contacts and
     * messages, and 2131231372 to 2131231379 for accounts, pictures and errors.
     */
    public static int notification_account_disconnected = 2131231374;
    public static int notification_accounts_disconnected = 2131231375;
    public static int notification_ea_account_disconnected = 2131231377;
    public static int notification_facebook_added_no_friends = 2131230826;
    public static int notification_facebook_added_x_friends = 2131230825;
    public static int notification_google_added_no_friends = 2131230828;
    public static int notification_google_added_x_friends = 2131230827;
    public static int notification_msgs = 2131231373;
    public static int notification_new_contact_added = 2131230823;
    public static int notification_new_contact_discovered = 2131230822;
    public static int notification_new_contacts = 2131230821;
    public static int notification_new_group_conversations = 2131230820;
    public static int notification_new_message = 2131231372;
    public static int notification_new_message_from = 2131230978;
    public static int notification_new_msgs = 2131230819;
    public static int notification_pending_errors = 2131231376;
    public static int notification_picture_received = 2131231378;
    public static int notification_picture_sent = 2131231379;
    public static int notification_say_hi_to = 2131230824;
    public static int notification_settings = 2131231447;
    public static int off = 2131230802;
    public static int offers_title = 2131231416;
    public static int offline_messages = 2131231367;
    public static int ok = 2131230758;
    public static int on_the_server = 2131231499;
    public static int one_hour = 2131231428;
    public static int oops = 2131230774;
    public static int options = 2131230807;
    public static int password = 2131231249;
    public static int photo_preview = 2131230790;
    public static int pick_a_number = 2131230780;
    public static int picture_saved = 2131230788;
    public static int placeholder_media_share = 2131231235;
    public static int play = 2131230798;
    public static int privacy_policy = 2131231356;
    public static int provide_gender_age = 2131231355;
    public static int push_timout = 2131231431;
    public static int quit = 2131231328;
    public static int rate_our_app = 2131231349;
    public static int reg_displayname_title = 2131230847;
    public static int register_phone_info = 2131230835;
    public static int register_phone_title = 2131230834;
    public static int registration_help_name_msg = 2131230856;
    public static int registration_help_name_title = 2131230855;
    public static int registration_help_number_msg = 2131230858;
    public static int registration_help_number_title = 2131230857;
    public static int registration_info = 2131230846;
    public static int registration_number_confirmation_message = 2131230852;
    public static int registration_number_confirmation_title = 2131230851;
    public static int registration_phone_number_hint = 2131230854;
    public static int registration_phone_number_label = 2131230849;
    public static int registration_phone_number_label_alternate = 2131230850;
    public static int resend_question = 2131231497;
    public static int retry = 2131230759;
    public static int save = 2131231329;
    public static int saving_picture = 2131230787;
    public static int screen = 2131231271;
    public static int search = 2131230815;
    public static int search_contacts_description = 2131230905;
    public static int search_contacts_hint = 2131230904;
    public static int search_results = 2131231404;
    public static int select_photo_gallery = 2131230986;
    public static int select_stamp = 2131230792;
    public static int select_video_gallery = 2131230987;
    public static int send = 2131231354;
    public static int send_anyway = 2131230748;
    public static int send_buzz = 2131231369;
    public static int send_location = 2131231205;
    public static int send_photo = 2131230981;
    public static int send_photo_camera = 2131230984;
    public static int send_photo_choose_gallery = 2131230988;
    public static int send_photo_gallery = 2131230983;
    public static int send_photo_processing = 2131230989;
    public static int send_video = 2131230982;
    public static int send_video_camera = 2131230985;
    public static int send_video_processing = 2131230990;
    public static int send_xms = 2131230829;
    public static int sending_invitation = 2131230784;
    public static int set_as_away = 2131231436;
    public static int set_removeads_sum = 2131231464;
    public static int set_removeads_sum_bought = 2131231465;
    /**
     * The remove-ads setting ids run title 2131231463, summary 2131231464, bought summary
     * 2131231465.
     */
    public static int set_removeads_title = 2131231463;
    public static int set_topic = 2131231012;
    public static int settings = 2131230768;
    public static int settings_conversation = 2131231084;
    public static int settings_display_pic_sum = 2131231055;
    public static int settings_display_picture_connect = 2131231091;
    public static int settings_display_picture_connected = 2131231092;
    public static int settings_font_size_extra_large = 2131231090;
    public static int settings_font_size_large = 2131231089;
    public static int settings_font_size_medium = 2131231088;
    public static int settings_font_size_options = 2131231086;
    public static int settings_font_size_options_sum = 2131231085;
    public static int settings_font_size_small = 2131231087;
    public static int settings_general = 2131231046;
    /**
     * For settings_light_0 to settings_light_6 the id is settings_light_0 (2131231073) plus the
     * suffix, up to 2131231079, but settings_light_7 is 2131231466 and settings_light_8 is
     * 2131231467; adding 7 to settings_light_0 gives 2131231080, which is
     * settings_secure_conn_title, so indexes must not be turned into ids by offset.
     */
    public static int settings_light_0 = 2131231073;
    public static int settings_light_1 = 2131231074;
    public static int settings_light_2 = 2131231075;
    public static int settings_light_3 = 2131231076;
    public static int settings_light_4 = 2131231077;
    public static int settings_light_5 = 2131231078;
    public static int settings_light_6 = 2131231079;
    public static int settings_light_7 = 2131231466;
    public static int settings_light_8 = 2131231467;
    public static int settings_lightoptions = 2131231049;
    public static int settings_lightoptions_sum = 2131231050;
    public static int settings_menu = 2131231044;
    public static int settings_notification = 2131231045;
    public static int settings_pin_info = 2131231058;
    public static int settings_secure_conn_info = 2131231081;
    public static int settings_secure_conn_title = 2131231080;
    public static int settings_share_pin = 2131231057;
    /**
     * For settings_sound_0 to settings_sound_12 the id equals settings_sound_0 (2131231060) plus
     * the suffix, e.g. settings_sound_10 = 2131231060 + 10 = 2131231070; alphabetical order puts
     * 10, 11 and 12 before 2, and settings_sound_silent sits one below at 2131231059.
     */
    public static int settings_sound_0 = 2131231060;
    public static int settings_sound_1 = 2131231061;
    public static int settings_sound_10 = 2131231070;
    public static int settings_sound_11 = 2131231071;
    public static int settings_sound_12 = 2131231072;
    public static int settings_sound_2 = 2131231062;
    public static int settings_sound_3 = 2131231063;
    public static int settings_sound_4 = 2131231064;
    public static int settings_sound_5 = 2131231065;
    public static int settings_sound_6 = 2131231066;
    public static int settings_sound_7 = 2131231067;
    public static int settings_sound_8 = 2131231068;
    public static int settings_sound_9 = 2131231069;
    public static int settings_sound_silent = 2131231059;
    public static int settings_soundoptions = 2131231051;
    public static int settings_soundoptions_sum = 2131231052;
    public static int settings_username = 2131231053;
    public static int settings_username_sum = 2131231054;
    public static int settings_vibrate_new_contact_and_message = 2131231083;
    public static int settings_vibrate_new_message_only = 2131231082;
    public static int settings_vibration = 2131231047;
    /**
     * The vibration length ids (2131231473 to 2131231475) are the mode ids (2131231470 to
     * 2131231472) plus three, although the length fields come first here.
     */
    public static int settings_vibration_length_0 = 2131231473;
    public static int settings_vibration_length_1 = 2131231474;
    public static int settings_vibration_length_2 = 2131231475;
    /**
     * Within the mode run the id is settings_vibration_mode_0 (2131231470) plus the suffix, e.g.
     * mode 2 is 2131231472.
     */
    public static int settings_vibration_mode_0 = 2131231470;
    public static int settings_vibration_mode_1 = 2131231471;
    public static int settings_vibration_mode_2 = 2131231472;
    public static int settings_vibration_sum = 2131231048;
    public static int settings_your_pin = 2131231056;
    public static int share = 2131230818;
    public static int share_dialog_button = 2131231227;
    public static int share_dialog_title = 2131231226;
    public static int share_msg_content = 2131231003;
    public static int share_msg_subject = 2131231002;
    public static int share_msg_with_pin = 2131231001;
    public static int share_picture_body = 2131231000;
    public static int share_picture_subject = 2131230998;
    public static int share_subject = 2131231245;
    public static int share_via = 2131231244;
    public static int share_video_subject = 2131230999;
    public static int signin = 2131231250;
    public static int skip_for_now = 2131231423;
    public static int sortby = 2131231439;
    /**
     * The sort options follow the same pattern: sortby title 2131231439, options 0 to 2 at
     * 2131231440 to 2131231442, summary 2131231443.
     */
    public static int sortby_0 = 2131231440;
    public static int sortby_1 = 2131231441;
    public static int sortby_2 = 2131231442;
    public static int sortby_sum = 2131231443;
    public static int sounds = 2131231448;
    public static int spimblocking = 2131231460;
    public static int spimblocking_sum_off = 2131231462;
    public static int spimblocking_sum_on = 2131231461;
    /**
     * The 13 st_ fields fill the run 2131231272 to 2131231284, one id each, but by value the order
     * is nln, fln, bsy, brb, phn, awy, hdn, sto, nad, nah, nio, onv, lun, so this alphabetical
     * listing says nothing about their value order.
     */
    public static int st_awy = 2131231277;
    public static int st_brb = 2131231275;
    public static int st_bsy = 2131231274;
    public static int st_fln = 2131231273;
    public static int st_hdn = 2131231278;
    public static int st_lun = 2131231284;
    public static int st_nad = 2131231280;
    public static int st_nah = 2131231281;
    public static int st_nio = 2131231282;
    public static int st_nln = 2131231272;
    public static int st_onv = 2131231283;
    public static int st_phn = 2131231276;
    public static int st_sto = 2131231279;
    public static int stamps_gallery_title = 2131231231;
    public static int stamps_help_bubble_text = 2131231232;
    public static int stamps_help_bubble_text_in_bubble = 2131231233;
    public static int starting_new_group_conversation = 2131231014;
    public static int startup_settings = 2131231437;
    public static int status = 2131231266;
    public static int support = 2131230776;
    public static int survey = 2131231347;
    public static int switch_user_txt = 2131231256;
    public static int switch_user_warning_txt = 2131231257;
    public static int tap_and_hold = 2131230976;
    public static int tell_us_about_yourself = 2131231350;
    public static int ten_minutes = 2131231425;
    public static int terms = 2131231263;
    public static int thirty_minutes = 2131231427;
    public static int twelve_hours = 2131231429;
    public static int type_your_message = 2131231013;
    public static int unable_to_logout = 2131231498;
    public static int unable_to_save_picture = 2131230789;
    public static int unblock_contact = 2131231400;
    public static int unknown = 2131230796;
    public static int unknown_location_received = 2131231213;
    public static int unknown_location_sent = 2131231212;
    public static int update_available = 2131231252;
    public static int use = 2131230816;
    public static int userid = 2131231382;
    /**
     * The verify_ ids run from verify_sms_post_string 2131230859 to verify_dialog_number_in_use
     * 2131230875, following the verification steps rather than the alphabetical order shown.
     */
    public static int verify_button_edit = 2131230864;
    public static int verify_dialog_connectionfailure_message = 2131230871;
    public static int verify_dialog_connectionfailure_title = 2131230870;
    public static int verify_dialog_failure_message_generic = 2131230869;
    public static int verify_dialog_failure_message_intrusive_go_sms_pro = 2131230867;
    public static int verify_dialog_failure_message_intrusive_other = 2131230868;
    public static int verify_dialog_failure_title = 2131230866;
    /**
     * For the number-in-use dialog the title (2131230874) is one below the message (2131230875),
     * as for the sim card and connection failure dialogs just above.
     */
    public static int verify_dialog_number_in_use = 2131230875;
    public static int verify_dialog_number_in_use_title = 2131230874;
    public static int verify_dialog_sim_card_error_message = 2131230873;
    public static int verify_dialog_sim_card_error_title = 2131230872;
    public static int verify_dialog_success_title = 2131230865;
    public static int verify_info = 2131230860;
    public static int verify_sending = 2131230863;
    public static int verify_sms_post_string = 2131230859;
    public static int verify_trouble = 2131230862;
    public static int verify_waiting = 2131230861;
    public static int vibration = 2131231449;
    public static int vibration_length = 2131231468;
    public static int vibration_length_sum = 2131231469;
    public static int vibration_sum_off = 2131231451;
    public static int vibration_sum_on = 2131231450;
    public static int video_preview = 2131230797;
    public static int warning_account_merge_in_progress = 2131231159;
    /**
     * welcome (2131231246) and welcome_sub (2131231247) lie far from the welcome_page ids
     * (2131230837 to 2131230840), so the welcome_ prefix does not mark one range.
     */
    public static int welcome = 2131231246;
    public static int welcome_back = 2131231253;
    public static int welcome_facebook_succeeded = 2131230843;
    public static int welcome_get_started = 2131230841;
    public static int welcome_no_facebook_info = 2131230845;
    public static int welcome_no_facebook_welcome = 2131230844;
    public static int welcome_page1_description = 2131230838;
    public static int welcome_page1_title = 2131230837;
    public static int welcome_page2_description = 2131230840;
    public static int welcome_page2_title = 2131230839;
    public static int welcome_reconnect_facebook = 2131230842;
    public static int welcome_step3 = 2131230836;
    public static int welcome_sub = 2131231247;
    /**
     * The welcomeback_ ids run title 2131230830, info 2131230831, device number 2131230832, new
     * number 2131230833.
     */
    public static int welcomeback_device_number = 2131230832;
    public static int welcomeback_info = 2131230831;
    public static int welcomeback_new_number = 2131230833;
    public static int welcomeback_title = 2131230830;
    /**
     * The whats_new_ ids fill 2131231195 to 2131231203: the overall title first, then page 1 title
     * and bodies, then page 2 title, body and steps 1 to 3.
     */
    public static int whats_new_page1_body1 = 2131231197;
    public static int whats_new_page1_body2 = 2131231198;
    public static int whats_new_page1_title = 2131231196;
    public static int whats_new_page2_body1 = 2131231200;
    public static int whats_new_page2_step1 = 2131231201;
    public static int whats_new_page2_step2 = 2131231202;
    public static int whats_new_page2_step3 = 2131231203;
    public static int whats_new_page2_title = 2131231199;
    public static int whats_new_title = 2131231195;
    public static int where_is_ralnerex_id_dialog_text = 2131231394;
    public static int where_is_ralnerex_id_dialog_title = 2131231395;
    public static int where_is_ralnerex_id_link_text = 2131231393;
    public static int work = 2131230812;
    public static int x = 2131230806;
    public static int xms = 2131230809;
    public static int xms_also_from = 2131231407;
    public static int xms_dismiss = 2131231409;
    /**
     * The xms_intro_ ids run title1, title2, text per page (2131231476 to 2131231478 and
     * 2131231479 to 2131231481), so text has the highest id on each page though it is listed
     * first.
     */
    public static int xms_intro_page1_text = 2131231478;
    public static int xms_intro_page1_title1 = 2131231476;
    public static int xms_intro_page1_title2 = 2131231477;
    public static int xms_intro_page2_text = 2131231481;
    public static int xms_intro_page2_title1 = 2131231479;
    public static int xms_intro_page2_title2 = 2131231480;
    public static int xms_learn_more = 2131231408;
    /**
     * xms_notification_title (2131231405) is one below xms_notification_body (2131231406), and the
     * remaining xms_ labels follow at 2131231407 to 2131231410.
     */
    public static int xms_new_from = 2131231410;
    public static int xms_notification_body = 2131231406;
    public static int xms_notification_title = 2131231405;
    public static int xms_photos_moved_to_sdcard = 2131230993;
    public static int yes = 2131230752;
    /**
     * you (2131230803) and chat_you (2131231362) are different ids, so the text of one can be
     * changed without touching the other.
     */
    public static int you = 2131230803;
}
