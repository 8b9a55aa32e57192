/*
 * Maps each layout resource name of the app to a unique int id, in the form Android uses for
 * layout resource ids. All 183 fields are public static final int constants that share the high
 * half 0x7f03, while the low half rises by one from 0x0000 to 0x00b6 in plain character order of
 * the names. The class holds no mutable state, so other code can only read these values. As
 * compile-time constants, their values are copied into any code that uses them, so a changed value
 * reaches that code only once that code is rebuilt.
 */
package cn.norvavio.qing;

/**
 * Final and holding nothing but constants, the class serves only as a namespace; two names in it,
 * menu_edit_finish and menu_publish, also appear in R$menu with other values.
 */
public final class R$layout {
    /**
     * Entries run in name order from this base, so an entry's position equals its value minus
     * 0x7f030000; for example abc_screen, 0x7f030015, is entry 21, with 21 entries before it.
     */
    public static final int abc_action_bar_decor = 0x7f030000;
    public static final int abc_action_bar_decor_include = 0x7f030001;
    public static final int abc_action_bar_decor_overlay = 0x7f030002;
    public static final int abc_action_bar_home = 0x7f030003;
    public static final int abc_action_bar_tab = 0x7f030004;
    public static final int abc_action_bar_tabbar = 0x7f030005;
    public static final int abc_action_bar_title_item = 0x7f030006;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030007;
    public static final int abc_action_menu_item_layout = 0x7f030008;
    public static final int abc_action_menu_layout = 0x7f030009;
    public static final int abc_action_mode_bar = 0x7f03000a;
    public static final int abc_action_mode_close_item = 0x7f03000b;
    public static final int abc_activity_chooser_view = 0x7f03000c;
    public static final int abc_activity_chooser_view_include = 0x7f03000d;
    public static final int abc_activity_chooser_view_list_item = 0x7f03000e;
    public static final int abc_expanded_menu_layout = 0x7f03000f;
    public static final int abc_list_menu_item_checkbox = 0x7f030010;
    public static final int abc_list_menu_item_icon = 0x7f030011;
    public static final int abc_list_menu_item_layout = 0x7f030012;
    public static final int abc_list_menu_item_radio = 0x7f030013;
    public static final int abc_popup_menu_item_layout = 0x7f030014;
    public static final int abc_screen = 0x7f030015;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030016;
    public static final int abc_search_view = 0x7f030017;
    /**
     * The activity_ names start at 0x18, right after the last abc_ entry at 0x17, because
     * comparing the third characters puts 'b' before 't'.
     */
    public static final int activity_create_file = 0x7f030018;
    public static final int activity_create_group_finish = 0x7f030019;
    public static final int activity_file_topic = 0x7f03001a;
    public static final int activity_forceupdate = 0x7f03001b;
    public static final int activity_group_detail = 0x7f03001c;
    public static final int activity_history = 0x7f03001d;
    public static final int activity_join_group = 0x7f03001e;
    public static final int activity_lightlink_share = 0x7f03001f;
    public static final int activity_local_file_customview = 0x7f030020;
    public static final int activity_login = 0x7f030021;
    /**
     * For activity_main, 0x7f030022 gives a low half of 0x22, which is 34, so exactly 34 names
     * sort ahead of it in this class.
     */
    public static final int activity_main = 0x7f030022;
    public static final int activity_mention = 0x7f030023;
    public static final int activity_preview = 0x7f030024;
    public static final int activity_qrscan = 0x7f030025;
    public static final int activity_quanzi = 0x7f030026;
    public static final int activity_subject = 0x7f030027;
    public static final int activity_subject_file = 0x7f030028;
    public static final int activity_transmission = 0x7f030029;
    public static final int activity_upload = 0x7f03002a;
    public static final int activity_upload_pic = 0x7f03002b;
    public static final int activity_welcome = 0x7f03002c;
    public static final int activity_wps_login = 0x7f03002d;
    public static final int activity_wx = 0x7f03002e;
    /**
     * The adapter_ block runs from 0x2f through 0x3a, which is twelve consecutive ids.
     */
    public static final int adapter_asyncgridview_inside_item = 0x7f03002f;
    public static final int adapter_asyncgridview_outside_item = 0x7f030030;
    public static final int adapter_category_grid_item = 0x7f030031;
    public static final int adapter_groupitem_orderbydate = 0x7f030032;
    public static final int adapter_groupitem_orderbydate_splitview = 0x7f030033;
    /**
     * The name has a doubled underscore, and references must spell it exactly that way to resolve.
     */
    public static final int adapter_history_list__item = 0x7f030034;
    public static final int adapter_lightlink_item = 0x7f030035;
    public static final int adapter_mention_list_item = 0x7f030036;
    public static final int adapter_message_listitem = 0x7f030037;
    public static final int adapter_topic_group_list_item = 0x7f030038;
    public static final int adapter_transmission_list_children_item = 0x7f030039;
    public static final int adapter_transmission_list_group_item = 0x7f03003a;
    public static final int alert_dialog_holo = 0x7f03003b;
    public static final int alert_dialog_progress_holo = 0x7f03003c;
    public static final int create_group_layout = 0x7f03003d;
    public static final int custom_tab_indicator = 0x7f03003e;
    public static final int delete_msg_adapter_item = 0x7f03003f;
    public static final int details_discuss_header = 0x7f030040;
    public static final int details_file_action_toolbars = 0x7f030041;
    public static final int details_file_actionbar_item = 0x7f030042;
    public static final int details_file_header = 0x7f030043;
    public static final int details_input_chkcdoe_layout = 0x7f030044;
    /**
     * The ten dialog_ ids, 0x45 through 0x4e, fall between the details_ and dropdown_ names in
     * character order.
     */
    public static final int dialog_create_file = 0x7f030045;
    public static final int dialog_create_file_type_item = 0x7f030046;
    public static final int dialog_delete_msg = 0x7f030047;
    public static final int dialog_downloading = 0x7f030048;
    public static final int dialog_downloadto = 0x7f030049;
    public static final int dialog_edit_pop = 0x7f03004a;
    public static final int dialog_file_category = 0x7f03004b;
    public static final int dialog_relogin = 0x7f03004c;
    public static final int dialog_setserver = 0x7f03004d;
    public static final int dialog_upload_path = 0x7f03004e;
    public static final int dropdown_filelist_item = 0x7f03004f;
    public static final int dropdown_menu_item = 0x7f030050;
    public static final int dropdown_text_item = 0x7f030051;
    public static final int emotion_gridview = 0x7f030052;
    public static final int emotion_item = 0x7f030053;
    /**
     * The five error_ layouts take the consecutive ids 0x54 to 0x58.
     */
    public static final int error_common = 0x7f030054;
    public static final int error_details = 0x7f030055;
    public static final int error_history = 0x7f030056;
    public static final int error_lightlink = 0x7f030057;
    public static final int error_preview = 0x7f030058;
    public static final int file_list_holo_footer = 0x7f030059;
    public static final int file_preview = 0x7f03005a;
    /**
     * The fragment_ entries span 0x5b to 0x6f, which is 21 ids; fragment_dialog_refreshing comes
     * first because "di" sorts before "do".
     */
    public static final int fragment_dialog_refreshing = 0x7f03005b;
    public static final int fragment_download_manager = 0x7f03005c;
    public static final int fragment_emotion = 0x7f03005d;
    public static final int fragment_filelist = 0x7f03005e;
    public static final int fragment_groups_orderbydate = 0x7f03005f;
    public static final int fragment_guide = 0x7f030060;
    public static final int fragment_holo_filelist = 0x7f030061;
    public static final int fragment_holo_lightlink = 0x7f030062;
    public static final int fragment_lightlink = 0x7f030063;
    public static final int fragment_members = 0x7f030064;
    public static final int fragment_message = 0x7f030065;
    public static final int fragment_message_tabpage = 0x7f030066;
    public static final int fragment_nav_menu = 0x7f030067;
    public static final int fragment_netfile_customview = 0x7f030068;
    public static final int fragment_notification = 0x7f030069;
    public static final int fragment_personalpace = 0x7f03006a;
    public static final int fragment_publish = 0x7f03006b;
    public static final int fragment_setting = 0x7f03006c;
    public static final int fragment_subject_content = 0x7f03006d;
    public static final int fragment_topic = 0x7f03006e;
    public static final int fragment_upload_manager = 0x7f03006f;
    public static final int frame_crouton = 0x7f030070;
    /**
     * Values climb strictly with the names, so inserting a name mid-list while keeping that
     * pattern shifts every later value by one; any code built against the old numbers keeps them
     * until it is rebuilt.
     */
    public static final int group_type_divider_layout = 0x7f030071;
    public static final int group_type_item = 0x7f030072;
    public static final int holo_filelist_empty_view = 0x7f030073;
    public static final int item_menu_textview = 0x7f030074;
    public static final int item_net_file_list = 0x7f030075;
    public static final int layout_empty_header_view = 0x7f030076;
    public static final int lightlink_noshare_layout = 0x7f030077;
    public static final int lightlink_share_dlg = 0x7f030078;
    public static final int lightlink_share_functionbar_item = 0x7f030079;
    public static final int lightlink_share_layout = 0x7f03007a;
    public static final int local_filelist_empty_view = 0x7f03007b;
    public static final int main_sliding_menu_left = 0x7f03007c;
    public static final int member_list_footer = 0x7f03007d;
    public static final int member_list_header = 0x7f03007e;
    public static final int member_list_item = 0x7f03007f;
    public static final int mention_list_header = 0x7f030080;
    /**
     * These three menu_ names are layout ids. Here menu_edit_finish is 0x7f030082 and menu_publish
     * is 0x7f030083, while the same names in R$menu hold 0x7f100006 and 0x7f10000e, so only the
     * class qualifier decides which id a caller gets.
     */
    public static final int menu_checkall = 0x7f030081;
    public static final int menu_edit_finish = 0x7f030082;
    public static final int menu_publish = 0x7f030083;
    public static final int nav_menu_group_list_item = 0x7f030084;
    public static final int nav_menu_section_list_item = 0x7f030085;
    /**
     * This name comes before notification_start_item_normal because the digit '2' sorts ahead of
     * the letter 'n'.
     */
    public static final int notification_start_item_22 = 0x7f030086;
    public static final int notification_start_item_normal = 0x7f030087;
    public static final int open_tip_dlg = 0x7f030088;
    public static final int pop_menu = 0x7f030089;
    public static final int pop_menu_list_item = 0x7f03008a;
    public static final int preview_layout = 0x7f03008b;
    public static final int progress_dialog_holo = 0x7f03008c;
    /**
     * The two push_notification_ ids, 0x8d and 0x8e, come right after progress_dialog_holo at
     * 0x8c.
     */
    public static final int push_notification_custom = 0x7f03008d;
    public static final int push_notification_normal = 0x7f03008e;
    public static final int qing_dialog_edit = 0x7f03008f;
    public static final int qing_simple_dropdown_hint = 0x7f030090;
    public static final int qing_sort_btn = 0x7f030091;
    public static final int quanzi_circle_menu_item = 0x7f030092;
    public static final int quanzi_tabbar = 0x7f030093;
    public static final int remark_content_item = 0x7f030094;
    public static final int remark_count = 0x7f030095;
    /**
     * The four select_dialog_ ids run from 0x96 to 0x99 and keep the same one-step spacing as the
     * rest of the class.
     */
    public static final int select_dialog_holo = 0x7f030096;
    public static final int select_dialog_item_holo = 0x7f030097;
    public static final int select_dialog_multichoice_holo = 0x7f030098;
    public static final int select_dialog_singlechoice_holo = 0x7f030099;
    public static final int setting_account_txt_layout = 0x7f03009a;
    public static final int simple_actionbar_tab_indicator = 0x7f03009b;
    public static final int simple_filelist_item = 0x7f03009c;
    public static final int simple_list_item_for_autocomplete = 0x7f03009d;
    /**
     * With no underscores, slidingmenumain still sorts after every simple_ name, because 'l'
     * follows 'i'.
     */
    public static final int slidingmenumain = 0x7f03009e;
    public static final int success_notify_item = 0x7f03009f;
    public static final int support_simple_spinner_dropdown_item = 0x7f0300a0;
    public static final int tabbar_lightlink = 0x7f0300a1;
    public static final int title_close_actionbar = 0x7f0300a2;
    public static final int toolbar_image_item = 0x7f0300a3;
    public static final int toolbar_image_text_item = 0x7f0300a4;
    /**
     * The seven ids from 0xa5 through 0xab share one prefix and follow the same single numbering
     * as every other layout here.
     */
    public static final int umeng_common_download_notification = 0x7f0300a5;
    public static final int umeng_fb_activity_contact = 0x7f0300a6;
    public static final int umeng_fb_activity_conversation = 0x7f0300a7;
    public static final int umeng_fb_list_header = 0x7f0300a8;
    public static final int umeng_fb_list_item = 0x7f0300a9;
    public static final int umeng_fb_new_reply_alert_dialog = 0x7f0300aa;
    public static final int umeng_update_dialog = 0x7f0300ab;
    public static final int upload_file_list_item = 0x7f0300ac;
    public static final int upload_filelist_empty_view = 0x7f0300ad;
    public static final int upload_net_file_list_item = 0x7f0300ae;
    /**
     * The widget_ ids run from 0xaf to 0xb5, which is seven entries.
     */
    public static final int widget_circle_menu = 0x7f0300af;
    public static final int widget_crouton = 0x7f0300b0;
    public static final int widget_file_function_item_btn = 0x7f0300b1;
    public static final int widget_group_detail = 0x7f0300b2;
    public static final int widget_groupfragment_masking = 0x7f0300b3;
    public static final int widget_lightlink_masking = 0x7f0300b4;
    public static final int widget_pulltorefresh_container_header = 0x7f0300b5;
    /**
     * As the last entry, 0x7f0300b6 is 182 past the base, so the class holds 183 ids; the next
     * value in the pattern would be 0x7f0300b7.
     */
    public static final int wps_login_actionbar_view = 0x7f0300b6;
}
