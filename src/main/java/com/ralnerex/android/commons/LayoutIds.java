/*
 * Holds one public static int per named layout, seventy in all, whose values run upward from the
 * first field in steps of one. Names are listed in ASCII order, with an underscore sorting before
 * letters, and the values follow that order, so a field's position fixes its value.
 */
package com.ralnerex.android.commons;

/**
 * The fields are not final, so any code can reassign them and readers see the last assigned value;
 * none of them can serve as a switch case label, which needs a constant expression.
 */
public final class LayoutIds {
    /**
     * Starting point of the sequence: every later field equals this value plus its position,
     * counted from zero.
     */
    public static int about_dialog=0x7f030000;
    public static int account_empty_row=0x7f030001;
    public static int account_list_header=0x7f030002;
    public static int account_row=0x7f030003;
    public static int account_whereis_ralnerex_id_row=0x7f030004;
    public static int accountlist=0x7f030005;
    public static int accounts_add_account_row=0x7f030006;
    public static int add_account=0x7f030007;
    public static int add_buddy=0x7f030008;
    public static int buddy_info=0x7f030009;
    /**
     * Worked example: chat is the eleventh field, at position ten, so its value ends in hex a, ten
     * more than the first.
     */
    public static int chat=0x7f03000a;
    public static int chat_flipper=0x7f03000b;
    public static int chatinput_row=0x7f03000c;
    public static int chatline_row_offline=0x7f03000d;
    public static int chatline_row_received=0x7f03000e;
    public static int chatline_row_sent=0x7f03000f;
    public static int chatline_row_timestamp=0x7f030010;
    public static int chatlist=0x7f030011;
    public static int chatlist_row=0x7f030012;
    public static int chatlist_row_loading=0x7f030013;
    public static int chatnav_row=0x7f030014;
    public static int chats_pager=0x7f030015;
    public static int chattitle_row=0x7f030016;
    /**
     * This prefixed run sits between chattitle_row and contact_row only because of the ASCII order
     * of the names; adding a name in the middle would shift the value of every field after it.
     */
    public static int com_facebook_friendpickerfragment=0x7f030017;
    public static int com_facebook_login_activity_layout=0x7f030018;
    public static int com_facebook_picker_activity_circle_row=0x7f030019;
    public static int com_facebook_picker_checkbox=0x7f03001a;
    public static int com_facebook_picker_image=0x7f03001b;
    public static int com_facebook_picker_list_row=0x7f03001c;
    public static int com_facebook_picker_list_section_header=0x7f03001d;
    public static int com_facebook_picker_search_box=0x7f03001e;
    public static int com_facebook_picker_title_bar=0x7f03001f;
    public static int com_facebook_picker_title_bar_stub=0x7f030020;
    public static int com_facebook_placepickerfragment=0x7f030021;
    public static int com_facebook_placepickerfragment_list_row=0x7f030022;
    public static int com_facebook_usersettingsfragment=0x7f030023;
    public static int contact_row=0x7f030024;
    public static int contactlist=0x7f030025;
    public static int did_you_know=0x7f030026;
    public static int edit_account=0x7f030027;
    public static int emoticon_item=0x7f030028;
    public static int emoticon_selector=0x7f030029;
    public static int error_row=0x7f03002a;
    public static int facebook_connect=0x7f03002b;
    public static int fbconnect_convert=0x7f03002c;
    public static int fbconnect_permissions=0x7f03002d;
    public static int group_row=0x7f03002e;
    public static int group_spinner_row=0x7f03002f;
    public static int image_preview=0x7f030030;
    public static int loading_row=0x7f030031;
    public static int main=0x7f030032;
    public static int multiple_accounts_first=0x7f030033;
    public static int my_info=0x7f030034;
    public static int myinfo_row=0x7f030035;
    public static int network_spinner_row=0x7f030036;
    public static int notification_row=0x7f030037;
    public static int offerbutton=0x7f030038;
    public static int offers=0x7f030039;
    public static int prestitial=0x7f03003a;
    public static int prestitial_content=0x7f03003b;
    public static int prezi_main=0x7f03003c;
    public static int restored_row=0x7f03003d;
    public static int signin=0x7f03003e;
    public static int signup=0x7f03003f;
    public static int single_account=0x7f030040;
    public static int startup=0x7f030041;
    public static int survey=0x7f030042;
    public static int tab_indicator=0x7f030043;
    public static int xms_intro_page1=0x7f030044;
    /**
     * Last field, at position sixty-nine, which is hex 45 above the first value.
     */
    public static int xms_intro_page2=0x7f030045;
}
