/*
 * Gives each view ID a name, so other Java code can use a named constant instead of a literal
 * number. Every member is a public static final int with a constant hex initializer, so each one
 * is a compile-time constant. The compiler copies the number into each class that reads it, and
 * that class does not load it from here at run time. The class has no methods and never assigns a
 * field after initialization, so it shares no changing state and needs no call order. Entries are
 * listed roughly by name rather than by value, and every value begins with 0x7f09.
 */
package cn.norvavio.qing;

/**
 * Declared final, so no class can extend it. It declares no constructor, so Java supplies the
 * default one. Since every member is static and read through the class name, creating an instance
 * would give access to nothing extra.
 */
public final class R$id {
    /**
     * Worked value: 0x7f090087 is 127 × 16777216 + 9 × 65536 + 135, which is 2131296391. The top
     * byte 0x7f is below 0x80, so the sign bit is clear and the int is positive. The same holds
     * for every entry here, since each one starts with 0x7f.
     */
    public static final int WPSlogin = 0x7f090087;
    /**
     * In decimal this value is 2131296256 + 54 = 2131296310. Because the field is a compile-time
     * constant, any class that reads it gets that number compiled directly into its own bytecode.
     * If this initializer changes, classes built against the old value keep the old number until
     * they are recompiled, so this table and its readers must be rebuilt together.
     */
    public static final int action_bar = 0x7f090036;
    /**
     * Compile-time constants can be used as case labels in a switch. If two names here ever had
     * the same value and both appeared in one switch, that switch would not compile.
     */
    public static final int action_bar_activity_content = 0x7f090022;
    public static final int action_bar_container = 0x7f090035;
    public static final int action_bar_overlay_layout = 0x7f090039;
    public static final int action_bar_root = 0x7f090034;
    public static final int action_bar_subtitle = 0x7f09003d;
    public static final int action_bar_title = 0x7f09003c;
    public static final int action_context_bar = 0x7f090037;
    public static final int action_menu_divider = 0x7f090023;
    public static final int action_menu_presenter = 0x7f090024;
    /**
     * The values do not follow the file order: the stub entry on the next line holds 0x4a and this
     * one holds 0x4b. Code must not assume that the sorted order of names matches the order of
     * values.
     */
    public static final int action_mode_bar = 0x7f09004b;
    public static final int action_mode_bar_stub = 0x7f09004a;
    public static final int action_mode_close_button = 0x7f09003e;
    public static final int activity_chooser_view_content = 0x7f09003f;
    public static final int alertTitle = 0x7f0900fa;
    public static final int always = 0x7f09001d;
    /**
     * This starts a block of fourteen entries whose low bytes run from 0x25 to 0x33 with no gaps.
     * The block is auto_focus, decode, decode_failed, decode_succeeded, encode_failed,
     * encode_succeeded, home, launch_product_query, leftSpacer, quit, restart_preview,
     * return_scan_result, rightSpacer and the two search_book_contents entries. In the file they
     * are scattered, because the file is sorted by name.
     */
    public static final int auto_focus = 0x7f090025;
    public static final int beginning = 0x7f090019;
    /**
     * This is the smallest value in the table, with a low half of 0x0000, which is 2131296256 in
     * decimal. Together with center, the clip and fill entries, end, left, right, start and top,
     * it fills 0x0000 through 0x000e, fifteen consecutive values.
     */
    public static final int bottom = 0x7f090000;
    public static final int btnComplete = 0x7f09008f;
    public static final int btn_item_cancel = 0x7f0900f4;
    public static final int btn_item_download = 0x7f0900c9;
    public static final int btn_item_retry = 0x7f0900f3;
    public static final int btn_join_group = 0x7f09007a;
    public static final int btn_lightlink_share_close = 0x7f0901d6;
    public static final int btn_lightlink_share_manage_chkcode = 0x7f0901d7;
    public static final int btn_lightlink_share_open = 0x7f0901cd;
    public static final int btn_refresh = 0x7f09015e;
    public static final int btn_single_close_lightlink = 0x7f0901d8;
    public static final int btns_middle = 0x7f0901d5;
    /**
     * The numeric suffixes do not match the value order. button1 is 0x104, button2 is 0x102 and
     * button3 is 0x103. A loop over a value range from 0x102 to 0x104 would reach button2 first
     * and button1 last.
     */
    public static final int button1 = 0x7f090104;
    public static final int button2 = 0x7f090102;
    public static final int button3 = 0x7f090103;
    public static final int buttonPanel = 0x7f090100;
    public static final int buttonPanelTopDivivder = 0x7f090101;
    public static final int button_toggle = 0x7f090243;
    public static final int category_grid = 0x7f090151;
    public static final int category_icon = 0x7f0900b3;
    public static final int category_item_layout = 0x7f0900b2;
    public static final int category_item_title = 0x7f0900b4;
    public static final int center = 0x7f090001;
    public static final int center_horizontal = 0x7f090002;
    public static final int center_vertical = 0x7f090003;
    /**
     * Java identifiers are case-sensitive, so this field and checkbox on the next line are two
     * separate constants. Here the value is 0x1f4; there it is 0x47. Using one name where the
     * other is meant points at a different view.
     */
    public static final int checkBox = 0x7f0901f4;
    /**
     * The value is 0x47, unrelated to the 0x1f4 held by checkBox above. The two names differ only
     * in the case of one letter.
     */
    public static final int checkbox = 0x7f090047;
    public static final int chkcode_manage_layout = 0x7f0901ce;
    public static final int circle_bg = 0x7f090241;
    public static final int circle_layout = 0x7f090242;
    public static final int clip = 0x7f090004;
    public static final int clip_horizontal = 0x7f090005;
    public static final int clip_vertical = 0x7f090006;
    public static final int close = 0x7f090216;
    public static final int close_chkcode = 0x7f0901d0;
    public static final int collapseActionView = 0x7f09001f;
    public static final int complete = 0x7f090069;
    public static final int container_groups_orderbydate = 0x7f090169;
    public static final int container_light_link = 0x7f090193;
    public static final int container_notification_receive_listview = 0x7f09019a;
    public static final int contentPanel = 0x7f0900fb;
    public static final int content_emotion_image = 0x7f0901b6;
    public static final int content_frame = 0x7f09008b;
    public static final int content_input_commit = 0x7f0901b5;
    public static final int content_input_layout = 0x7f0901b3;
    public static final int content_input_text = 0x7f0901b4;
    public static final int content_layout = 0x7f09012e;
    public static final int content_listview = 0x7f0901b9;
    public static final int content_progress = 0x7f0901b1;
    public static final int content_view_progress = 0x7f0901f2;
    public static final int content_view_text1 = 0x7f0901f1;
    public static final int create_file_progress = 0x7f09005f;
    public static final int create_file_progressbar = 0x7f090131;
    public static final int create_file_widget = 0x7f09005e;
    public static final int create_finish_bottom_layout = 0x7f090066;
    public static final int create_finish_detail = 0x7f090067;
    public static final int create_finish_up_layout = 0x7f090060;
    /**
     * The name sorts apart from its neighbours, but the value 0x61 falls inside a run from 0x60 to
     * 0x67. That run is shared with create_finish_up_layout, group_finish_layout, group_type_icon,
     * group_name, group_detail and the two other create_finish entries.
     */
    public static final int group_type_corner_icon = 0x7f090061;
    /**
     * The create_group entries, group_type_list_layout and this one fill 0x107 through 0x10f. That
     * is nine values for nine names, interleaved by value rather than by the order they appear in.
     */
    public static final int create_group_detail = 0x7f09010c;
    public static final int create_group_error = 0x7f090109;
    public static final int create_group_error_detail = 0x7f090108;
    public static final int create_group_error_layout = 0x7f090107;
    public static final int create_group_explain = 0x7f09010e;
    public static final int create_group_name = 0x7f09010b;
    public static final int create_group_name_layout = 0x7f09010a;
    public static final int create_group_progressbar = 0x7f09010f;
    public static final int crouton = 0x7f090244;
    public static final int current_point_layout = 0x7f090165;
    public static final int custom = 0x7f0900ff;
    public static final int customPanel = 0x7f0900fe;
    public static final int decode = 0x7f090026;
    public static final int decode_failed = 0x7f090027;
    public static final int decode_succeeded = 0x7f090028;
    public static final int default_activity_button = 0x7f090042;
    /**
     * The details_ entries occupy 0x11e through 0x129. fileactionbar, at 0x122, sits inside that
     * span, which brings the total to twelve values in twelve consecutive slots.
     */
    public static final int details_cur_history = 0x7f090127;
    public static final int details_file_header_divider = 0x7f090123;
    public static final int details_file_header_image = 0x7f09011f;
    public static final int details_file_header_top_layout = 0x7f09011e;
    public static final int details_file_history_bar = 0x7f090124;
    public static final int details_file_subtitle = 0x7f090120;
    public static final int details_file_title = 0x7f090121;
    public static final int details_history_author = 0x7f090128;
    public static final int details_history_expand = 0x7f090125;
    public static final int details_history_latest = 0x7f090129;
    public static final int details_history_total = 0x7f090126;
    public static final int dialog = 0x7f090020;
    public static final int dialog_buttons = 0x7f09013c;
    public static final int disableHome = 0x7f090017;
    public static final int discuss_details_content = 0x7f090113;
    /**
     * The value here is 0x114. The remark_count_layout entry holds 0x115, and the seven
     * file_action_toolbar entries continue from 0x116.
     */
    public static final int discuss_details_subcontent = 0x7f090114;
    public static final int divider = 0x7f090155;
    public static final int down_load_button_edit = 0x7f090147;
    public static final int down_load_button_open = 0x7f09014c;
    public static final int download = 0x7f0900a7;
    public static final int download_dialog_cancel = 0x7f09013d;
    public static final int download_dialog_confirm = 0x7f09013e;
    public static final int download_file_list = 0x7f09013f;
    public static final int download_manager_listview = 0x7f090163;
    public static final int download_new_folder = 0x7f09013a;
    public static final int download_select_title = 0x7f09013b;
    public static final int drawer_layout = 0x7f09008a;
    public static final int dropdown = 0x7f090021;
    public static final int dropdown_item_icon = 0x7f090159;
    public static final int dropdown_item_text = 0x7f09015a;
    public static final int edit_query = 0x7f090052;
    public static final int edit_server = 0x7f090153;
    public static final int emontion_viewpager = 0x7f090164;
    public static final int emotion_frame = 0x7f0901a5;
    public static final int emotion_imageview = 0x7f09015b;
    public static final int empty_icon = 0x7f0901c4;
    public static final int encode_failed = 0x7f090029;
    public static final int encode_succeeded = 0x7f09002a;
    public static final int end = 0x7f090007;
    public static final int error_common = 0x7f090072;
    public static final int error_common_msg = 0x7f09015d;
    public static final int error_details = 0x7f09009b;
    public static final int error_details_msg = 0x7f090160;
    public static final int error_history = 0x7f090075;
    public static final int error_imageview = 0x7f09015c;
    public static final int error_lightlink = 0x7f09007e;
    public static final int error_lightlink_msg = 0x7f090161;
    public static final int error_preview = 0x7f090092;
    public static final int error_preview_msg = 0x7f090162;
    public static final int exit = 0x7f09006e;
    public static final int expandSubLine = 0x7f0901ed;
    public static final int expand_activities_button = 0x7f090040;
    public static final int expanded_menu = 0x7f090046;
    /**
     * The seven file_action_toolbar entries take 0x116 through 0x11c without a gap, in this value
     * order: edit, download, preview, lightlink, delete, moveto, rename. That value order differs
     * from their alphabetical order in the file.
     */
    public static final int file_action_toolbar_delete = 0x7f09011a;
    public static final int file_action_toolbar_download = 0x7f090117;
    public static final int file_action_toolbar_edit = 0x7f090116;
    public static final int file_action_toolbar_lightlink = 0x7f090119;
    public static final int file_action_toolbar_moveto = 0x7f09011b;
    public static final int file_action_toolbar_preview = 0x7f090118;
    public static final int file_action_toolbar_rename = 0x7f09011c;
    public static final int file_back = 0x7f090139;
    public static final int file_container = 0x7f090191;
    public static final int file_detail = 0x7f0901cb;
    public static final int file_directory_title = 0x7f090080;
    public static final int file_diretory = 0x7f090190;
    public static final int file_empty_view = 0x7f090141;
    public static final int file_icon = 0x7f09012a;
    public static final int file_item_layout = 0x7f0901c6;
    public static final int file_list = 0x7f090192;
    public static final int file_list_item = 0x7f09023b;
    public static final int file_list_item_backup = 0x7f09023e;
    public static final int file_list_item_fileName = 0x7f09023d;
    public static final int file_list_item_icon = 0x7f09023c;
    public static final int file_list_top_bar = 0x7f09018f;
    public static final int file_msg_num = 0x7f0901c8;
    public static final int file_name = 0x7f09012b;
    public static final int file_progress_bar = 0x7f090140;
    public static final int file_remard_icon = 0x7f0901c9;
    public static final int file_title = 0x7f0901ca;
    public static final int file_top = 0x7f090138;
    public static final int file_type = 0x7f090130;
    public static final int fileactionbar = 0x7f090122;
    public static final int filelist = 0x7f090167;
    public static final int filelist_backup_item_img = 0x7f09023f;
    public static final int filelist_backup_name = 0x7f090240;
    public static final int filelist_image_list_childs = 0x7f090211;
    public static final int filelist_item_layout = 0x7f090210;
    public static final int filelist_nofile = 0x7f090168;
    public static final int filelist_text_detail = 0x7f090212;
    public static final int filelist_text_title = 0x7f090213;
    public static final int fill = 0x7f090008;
    public static final int fill_horizontal = 0x7f090009;
    public static final int fill_vertical = 0x7f09000a;
    public static final int fragment_guid = 0x7f0901a0;
    public static final int fragment_subject_container_content = 0x7f0901b8;
    public static final int frame_crouton = 0x7f0901bf;
    public static final int framen_topic = 0x7f09006a;
    public static final int funcionbar = 0x7f0901da;
    public static final int group_cost_info = 0x7f0901c2;
    public static final int group_detail = 0x7f090065;
    public static final int group_detail_info = 0x7f0901c3;
    public static final int group_detail_progress = 0x7f090071;
    public static final int group_detail_widget = 0x7f090070;
    public static final int group_finish_layout = 0x7f090062;
    public static final int group_icon = 0x7f090077;
    public static final int group_name = 0x7f090064;
    public static final int group_sub_title = 0x7f090078;
    public static final int group_type_check = 0x7f0901c1;
    public static final int group_type_icon = 0x7f090063;
    public static final int group_type_item_layout = 0x7f0901c0;
    public static final int group_type_list_layout = 0x7f09010d;
    public static final int groups_orderbydate_list = 0x7f09016a;
    public static final int guide = 0x7f090082;
    public static final int header_bottom_divider = 0x7f0901e5;
    public static final int history_fver = 0x7f0900c3;
    public static final int history_list = 0x7f090073;
    public static final int history_version = 0x7f0900c4;
    public static final int home = 0x7f09002b;
    public static final int homeAsUp = 0x7f090014;
    public static final int icon = 0x7f090044;
    public static final int ifRoom = 0x7f09001c;
    public static final int iknow = 0x7f0901f5;
    public static final int image = 0x7f090041;
    /**
     * The twenty-nine imageView entries with an underscore run from 0x16d (365) to 0x189 (393).
     * The difference is 393 − 365 = 28, plus one gives 29, so there is no gap. The values rise
     * with the row digit and then the column digit: 0_1, 0_2, 1_1 to 1_8, 2_1 to 2_9, 3_1 to 3_8,
     * 4_1, 4_2.
     */
    public static final int imageView0_1 = 0x7f09016d;
    public static final int imageView0_2 = 0x7f09016e;
    public static final int imageView1_1 = 0x7f09016f;
    public static final int imageView1_2 = 0x7f090170;
    public static final int imageView1_3 = 0x7f090171;
    public static final int imageView1_4 = 0x7f090172;
    public static final int imageView1_5 = 0x7f090173;
    public static final int imageView1_6 = 0x7f090174;
    public static final int imageView1_7 = 0x7f090175;
    public static final int imageView1_8 = 0x7f090176;
    public static final int imageView2_1 = 0x7f090177;
    public static final int imageView2_2 = 0x7f090178;
    public static final int imageView2_3 = 0x7f090179;
    public static final int imageView2_4 = 0x7f09017a;
    public static final int imageView2_5 = 0x7f09017b;
    public static final int imageView2_6 = 0x7f09017c;
    public static final int imageView2_7 = 0x7f09017d;
    public static final int imageView2_8 = 0x7f09017e;
    public static final int imageView2_9 = 0x7f09017f;
    /**
     * Although it sorts between imageView2_9 and imageView3_1, this entry holds 0xa8, far outside
     * the 0x16d to 0x189 run of the underscored imageView names. Code that steps through that run
     * never reaches this ID.
     */
    public static final int imageView3 = 0x7f0900a8;
    public static final int imageView3_1 = 0x7f090180;
    public static final int imageView3_2 = 0x7f090181;
    public static final int imageView3_3 = 0x7f090182;
    public static final int imageView3_4 = 0x7f090183;
    public static final int imageView3_5 = 0x7f090184;
    public static final int imageView3_6 = 0x7f090185;
    public static final int imageView3_7 = 0x7f090186;
    public static final int imageView3_8 = 0x7f090187;
    public static final int imageView4_1 = 0x7f090188;
    public static final int imageView4_2 = 0x7f090189;
    public static final int imageViewAccessoryIcon = 0x7f0900bf;
    public static final int imageViewCheckmark = 0x7f0900d1;
    public static final int imageViewCommentIcon = 0x7f0900bd;
    public static final int imageViewGroupIcon = 0x7f0900b5;
    public static final int imageViewMemberIcon = 0x7f0900bb;
    public static final int imageViewSenderIcon = 0x7f0900d2;
    public static final int img = 0x7f09011d;
    public static final int imgExpand = 0x7f0901ec;
    public static final int imgLine_txtGrouptype = 0x7f09024a;
    public static final int imgMemberIcon = 0x7f0900ce;
    public static final int imgNavMenuGroupItemIcon = 0x7f0901e7;
    public static final int imgNavMenuItemIcon = 0x7f0901eb;
    public static final int imgNavMenuUserIcon = 0x7f0901e9;
    public static final int imgUserItemBottomLine = 0x7f0901ea;
    public static final int img_bg_group_member = 0x7f090197;
    public static final int img_close = 0x7f090217;
    public static final int img_file_icon = 0x7f0900ef;
    public static final int img_icon_bg = 0x7f0900ec;
    public static final int img_progress = 0x7f0900ee;
    public static final int img_progress_assistant = 0x7f0900ed;
    public static final int input = 0x7f09012f;
    public static final int input_chkcode = 0x7f090079;
    public static final int input_chkcode_confirm = 0x7f09012c;
    public static final int input_linear_layout = 0x7f0901b2;
    /**
     * The low byte 0x8d sits in a run from 0x8a to 0x8d. That run is shared with drawer_layout
     * (0x8a), content_frame (0x8b) and nav_drawer (0x8c).
     */
    public static final int input_relative_layout = 0x7f09008d;
    public static final int inputwidget = 0x7f0900a9;
    public static final int invite_member = 0x7f090068;
    public static final int item_check = 0x7f0900b1;
    public static final int item_icon = 0x7f0900af;
    public static final int item_layout = 0x7f0900ae;
    public static final int item_title = 0x7f0900b0;
    public static final int join_group_chkcode_instruction = 0x7f09007b;
    public static final int join_layout = 0x7f090076;
    public static final int labelAboutQing = 0x7f0901ab;
    public static final int labelGrouInfo = 0x7f090246;
    public static final int labelGroupName = 0x7f090245;
    public static final int labelGroupOperation = 0x7f09024c;
    public static final int labelSettingAccount = 0x7f0901a6;
    public static final int labelSettingFunctionality = 0x7f0901a8;
    public static final int launch_product_query = 0x7f09002c;
    public static final int layoutGroupInfo = 0x7f0900b6;
    public static final int layoutSettingVersionArea = 0x7f0901ae;
    public static final int layout_card_state = 0x7f0900dd;
    public static final int layout_card_state_box = 0x7f0900dc;
    public static final int layout_item_info = 0x7f0900c5;
    public static final int layout_item_operation = 0x7f0900c6;
    public static final int layout_rightbottom_label = 0x7f0900ba;
    public static final int layout_username_box = 0x7f0900d4;
    public static final int layout_version_area = 0x7f0900c2;
    public static final int layout_wps_tip_edit = 0x7f090144;
    public static final int layout_wps_tip_open = 0x7f09014a;
    public static final int left = 0x7f09000b;
    public static final int leftSpacer = 0x7f09002d;
    public static final int left_icon = 0x7f09004d;
    public static final int lightlink_exit = 0x7f09012d;
    public static final int lightlink_icon = 0x7f0900ca;
    public static final int lightlink_masking_finish_txt = 0x7f09024e;
    public static final int lightlink_nickname = 0x7f0900cc;
    public static final int lightlink_time = 0x7f0900cd;
    public static final int lightlink_title = 0x7f0900cb;
    public static final int line = 0x7f09024f;
    public static final int linearLayout1 = 0x7f0900ad;
    /**
     * Together with tabMode, useLogo, showHome, homeAsUp, showTitle, showCustom and disableHome,
     * this fills 0x10 to 0x17. The next values, 0x18 to 0x1f, belong to none, beginning, middle,
     * never, ifRoom, always, withText and collapseActionView, in that order.
     */
    public static final int listMode = 0x7f090010;
    public static final int list_item = 0x7f090043;
    public static final int loading_progress = 0x7f090091;
    public static final int login = 0x7f0900ac;
    public static final int login_text = 0x7f090085;
    public static final int loginpanel = 0x7f090084;
    public static final int main_frame = 0x7f09007d;
    public static final int member_Container = 0x7f090198;
    public static final int member_ListFooter_ProgressBar = 0x7f0901dd;
    public static final int member_ListItem_portrait = 0x7f0901e1;
    public static final int member_ListItem_username = 0x7f0901e3;
    public static final int member_ListItem_usertype = 0x7f0901e2;
    public static final int member_ListView = 0x7f090199;
    public static final int member_list_header_addmember = 0x7f0901e0;
    public static final int member_list_header_count = 0x7f0901df;
    public static final int member_listfooter_textview = 0x7f0901de;
    public static final int mention_list_header = 0x7f0901e4;
    public static final int mention_member_listview = 0x7f090090;
    /**
     * The eighteen menu_ entries from menu_open_file (0x256) to menu_upload_checkall (0x267) are
     * consecutive in value. menu_list (0x19e) and menu_textview (0x1c5) share the prefix but fall
     * far outside that run, so grouping by name prefix does not imply grouping by value.
     */
    public static final int menu_close_lightlink = 0x7f090260;
    public static final int menu_create_group_entrance = 0x7f09025a;
    public static final int menu_delete_file = 0x7f090257;
    public static final int menu_delete_note = 0x7f090259;
    public static final int menu_lightlink = 0x7f09025e;
    public static final int menu_list = 0x7f09019e;
    public static final int menu_more = 0x7f09025b;
    public static final int menu_msg = 0x7f090261;
    public static final int menu_new_group = 0x7f090262;
    public static final int menu_open_file = 0x7f090256;
    public static final int menu_open_note = 0x7f090258;
    public static final int menu_personnal = 0x7f090263;
    public static final int menu_publish_finish = 0x7f09025d;
    public static final int menu_qing_sort = 0x7f090264;
    public static final int menu_quit_lightlink = 0x7f09025f;
    public static final int menu_refresh = 0x7f09025c;
    public static final int menu_slidingmenu_setting = 0x7f090266;
    public static final int menu_slidingmenu_transmission = 0x7f090265;
    public static final int menu_textview = 0x7f0901c5;
    /**
     * The low half 0x267 is 615, so this value is 2131296256 + 615 = 2131296871. No other entry in
     * this table has a larger low half.
     */
    public static final int menu_upload_checkall = 0x7f090267;
    public static final int message = 0x7f0900fd;
    public static final int message_listItem_spaceBottom = 0x7f0900d9;
    public static final int middle = 0x7f09001a;
    public static final int middle_view = 0x7f09015f;
    public static final int msg_files_content = 0x7f090137;
    public static final int msg_header = 0x7f090136;
    public static final int nav_drawer = 0x7f09008c;
    public static final int navigation_menu = 0x7f0901db;
    public static final int never = 0x7f09001b;
    public static final int new_folder = 0x7f090154;
    public static final int none = 0x7f090018;
    public static final int normal = 0x7f09000f;
    public static final int notification_receive_listview = 0x7f09019b;
    public static final int notify_icon = 0x7f0901f0;
    public static final int ok = 0x7f09006f;
    public static final int other_icon = 0x7f09014f;
    public static final int pager = 0x7f090099;
    public static final int pannel = 0x7f090152;
    public static final int parentPanel = 0x7f0900f6;
    public static final int password = 0x7f0900ab;
    public static final int pop_menuView_BottomtToolBar = 0x7f0901f8;
    public static final int pop_menuView_BottomtToolBar_CheckBox = 0x7f0901fa;
    public static final int pop_menuView_BottomtToolBar_CheckText = 0x7f0901f9;
    public static final int pop_menuView_ListView = 0x7f0901f7;
    public static final int pop_menuView_ListView_Item_Text = 0x7f0901fb;
    public static final int pop_menuView_TitleText = 0x7f0901f6;
    public static final int preview_progressbar = 0x7f0901fd;
    public static final int preview_view = 0x7f090093;
    /**
     * The five process entries take 0x18a through 0x18e, continuing straight on from imageView4_2
     * at 0x189. Their suffix digits rise in the same order as their values.
     */
    public static final int process1 = 0x7f09018a;
    public static final int process2 = 0x7f09018b;
    public static final int process3 = 0x7f09018c;
    public static final int process4 = 0x7f09018d;
    public static final int process5 = 0x7f09018e;
    /**
     * This value, 0x6d, is part of a run from 0x68 to 0x6f. The run, in value order, is
     * invite_member, complete, framen_topic, titleDivider, text, progress, exit and ok.
     */
    public static final int progress = 0x7f09006d;
    public static final int progress_circular = 0x7f090050;
    public static final int progress_horizontal = 0x7f090051;
    public static final int progress_number = 0x7f090106;
    public static final int progress_percent = 0x7f090105;
    public static final int progressbar = 0x7f090074;
    public static final int ptr_container = 0x7f090166;
    public static final int pubish_menu_text = 0x7f0901e6;
    public static final int publish_at = 0x7f0901a4;
    public static final int publish_face = 0x7f0901a3;
    public static final int publish_fragment_main_layout = 0x7f0901a1;
    public static final int publish_progress = 0x7f09007c;
    public static final int publish_text = 0x7f0901a2;
    /**
     * The six pulltorefresh entries are consecutive from 0x250 to 0x255. In value order they are
     * header, progress, arrow_image, text_wrapper, text and lastupdate_text, which differs from
     * their alphabetical order.
     */
    public static final int pulltorefresh_arrow_image = 0x7f090252;
    public static final int pulltorefresh_header = 0x7f090250;
    public static final int pulltorefresh_lastupdate_text = 0x7f090255;
    public static final int pulltorefresh_progress = 0x7f090251;
    public static final int pulltorefresh_text = 0x7f090254;
    public static final int pulltorefresh_text_wrapper = 0x7f090253;
    /**
     * The seven push_notification entries fill 0x1fe through 0x204. normal_image_icon holds the
     * lowest value and normal_content_imageview the highest.
     */
    public static final int push_notification_imagebutton1 = 0x7f090200;
    public static final int push_notification_normal_content_imageview = 0x7f090204;
    public static final int push_notification_normal_content_textview = 0x7f090203;
    public static final int push_notification_normal_image_icon = 0x7f0901fe;
    public static final int push_notification_normal_layout = 0x7f0901ff;
    public static final int push_notification_normal_text_layout = 0x7f090201;
    public static final int push_notification_normal_title_textview = 0x7f090202;
    public static final int qing_bottom = 0x7f09009a;
    public static final int qing_slide_list = 0x7f090194;
    public static final int qing_sort_btn_title = 0x7f090205;
    public static final int qr_file_name = 0x7f0901d3;
    public static final int qr_frame_layout = 0x7f090095;
    public static final int qr_image_layout = 0x7f0901d1;
    public static final int qr_image_view = 0x7f0901d2;
    public static final int qr_shareDescription_text = 0x7f0901d4;
    public static final int quit = 0x7f09002e;
    public static final int radio = 0x7f090049;
    public static final int relativeLayout1 = 0x7f0900d3;
    public static final int relativeLayout_content_bg = 0x7f090206;
    public static final int relativeLayout_empty_group = 0x7f09016b;
    public static final int relativeLayout_empty_lightlink = 0x7f090195;
    public static final int relativeLayout_empty_nonotice = 0x7f09019c;
    public static final int remard_layout = 0x7f0901c7;
    public static final int remark_count = 0x7f09020d;
    public static final int remark_count_layout = 0x7f090115;
    public static final int reset_chkcode = 0x7f0901cf;
    public static final int restart_preview = 0x7f09002f;
    public static final int return_scan_result = 0x7f090030;
    public static final int right = 0x7f09000c;
    public static final int rightSpacer = 0x7f090031;
    public static final int right_border_bg = 0x7f0901dc;
    public static final int right_container = 0x7f09004e;
    public static final int right_icon = 0x7f09004f;
    public static final int root = 0x7f090081;
    public static final int scrollView = 0x7f0900fc;
    /**
     * edit_query at 0x52 and the search_ entries from 0x53 to 0x5d form one gapless run of twelve
     * values. submit_area, at 0x5b, sits inside it between search_close_btn and search_go_btn.
     */
    public static final int search_badge = 0x7f090054;
    public static final int search_bar = 0x7f090053;
    public static final int search_book_contents_failed = 0x7f090032;
    public static final int search_book_contents_succeeded = 0x7f090033;
    public static final int search_button = 0x7f090055;
    public static final int search_close_btn = 0x7f09005a;
    public static final int search_edit_frame = 0x7f090056;
    public static final int search_go_btn = 0x7f09005c;
    public static final int search_mag_icon = 0x7f090057;
    public static final int search_plate = 0x7f090058;
    public static final int search_src_text = 0x7f090059;
    public static final int search_voice_btn = 0x7f09005d;
    public static final int select_dialog_listview = 0x7f09020e;
    public static final int select_other = 0x7f09014e;
    public static final int select_wps_edit = 0x7f090142;
    public static final int select_wps_open = 0x7f090148;
    public static final int seprator = 0x7f09014d;
    public static final int shortcut = 0x7f090048;
    public static final int showCustom = 0x7f090016;
    public static final int showHome = 0x7f090013;
    public static final int showTitle = 0x7f090015;
    public static final int show_other = 0x7f090150;
    public static final int show_tip = 0x7f0901f3;
    public static final int simple_item_0 = 0x7f090214;
    public static final int sinalogin = 0x7f090089;
    public static final int slideback = 0x7f090083;
    public static final int slidingmenumain = 0x7f090215;
    public static final int split_action_bar = 0x7f090038;
    public static final int start = 0x7f09000d;
    public static final int subject_comment_content = 0x7f09020c;
    public static final int subject_content_header = 0x7f090207;
    public static final int subject_content_reply = 0x7f090209;
    public static final int subject_content_reply_time = 0x7f090208;
    public static final int subject_content_replywho = 0x7f09020b;
    public static final int subject_content_username = 0x7f09020a;
    public static final int subjectcontent_listview_relativelayout = 0x7f0901b7;
    public static final int submit_area = 0x7f09005b;
    public static final int tabMode = 0x7f090011;
    public static final int tab_title = 0x7f090110;
    public static final int text = 0x7f09006c;
    public static final int text_adapter_item_fail_msg = 0x7f090112;
    public static final int text_adapter_item_filename = 0x7f090111;
    public static final int text_back_scan = 0x7f090096;
    public static final int text_file_editor = 0x7f0900c8;
    public static final int text_file_update_time = 0x7f0900c7;
    public static final int text_fram_layout = 0x7f090097;
    public static final int title = 0x7f090045;
    public static final int titleDivider = 0x7f09006b;
    public static final int titleDividerTop = 0x7f0900f8;
    public static final int title_container = 0x7f09004c;
    public static final int title_template = 0x7f0900f9;
    public static final int toolbar_icon = 0x7f090218;
    public static final int toolbar_text = 0x7f090219;
    public static final int tools_txt_share_title = 0x7f0901d9;
    public static final int top = 0x7f09000e;
    public static final int topPanel = 0x7f0900f7;
    public static final int top_action_bar = 0x7f09003a;
    public static final int topic_Container = 0x7f0901ba;
    /**
     * The run from 0xda to 0xeb holds this entry, the fifteen topic_listItem entries, and
     * layout_card_state_box (0xdc) and layout_card_state (0xdd). That is eighteen names for
     * eighteen values, starting with this one at 0xda.
     */
    public static final int topic_ItemView = 0x7f0900da;
    public static final int topic_ListView = 0x7f0901bb;
    public static final int topic_listItem_commentTX = 0x7f0900e6;
    public static final int topic_listItem_contentInfo_box = 0x7f0900e5;
    public static final int topic_listItem_descriptionTX = 0x7f0900df;
    public static final int topic_listItem_fileEditor = 0x7f0900e9;
    public static final int topic_listItem_fileIcon = 0x7f0900e7;
    public static final int topic_listItem_fileTitle = 0x7f0900e8;
    public static final int topic_listItem_fileUpdateState = 0x7f0900ea;
    public static final int topic_listItem_portraitImg = 0x7f0900db;
    public static final int topic_listItem_remarkCountBox = 0x7f0900e1;
    public static final int topic_listItem_remarkCountImg = 0x7f0900e2;
    public static final int topic_listItem_remarkCountTX = 0x7f0900e3;
    public static final int topic_listItem_remarkTX = 0x7f0900e4;
    public static final int topic_listItem_spaceBottom = 0x7f0900eb;
    public static final int topic_listItem_timeTX = 0x7f0900e0;
    public static final int topic_listItem_usernameTX = 0x7f0900de;
    public static final int topiclist_nofile = 0x7f0901bc;
    public static final int txlogin = 0x7f090086;
    public static final int txtAccessoryCount = 0x7f0900c0;
    public static final int txtCreatTime = 0x7f090247;
    public static final int txtCreateDate = 0x7f0900b8;
    public static final int txtCreator = 0x7f090248;
    public static final int txtFileCount = 0x7f09024b;
    public static final int txtGroupName = 0x7f0900b7;
    public static final int txtGroupStatus = 0x7f0900b9;
    public static final int txtGrouptype = 0x7f090249;
    public static final int txtMemberCount = 0x7f0900bc;
    public static final int txtMemberName = 0x7f0900cf;
    public static final int txtMemberRole = 0x7f0900d0;
    public static final int txtMessageBehavior = 0x7f0900d6;
    public static final int txtMessageContent = 0x7f0900d8;
    public static final int txtMessageDate = 0x7f0900d7;
    public static final int txtNavMenuGroupName = 0x7f0901e8;
    public static final int txtNavMenuTitle = 0x7f0901ef;
    public static final int txtNavUserName = 0x7f0901ee;
    public static final int txtNoteCount = 0x7f0900be;
    public static final int txtQuitGroup = 0x7f09024d;
    public static final int txtResult = 0x7f090098;
    public static final int txtSender = 0x7f0900d5;
    /**
     * The settings labels, texts and layoutSettingVersionArea interleave across 0x1a6 to 0x1b0.
     * The labels take 0x1a6, 0x1a8 and 0x1ab, and the layout takes 0x1ae. The txtSetting entries
     * take the remaining seven slots.
     */
    public static final int txtSettingAccount = 0x7f0901a7;
    public static final int txtSettingCleanCache = 0x7f0901a9;
    public static final int txtSettingLogout = 0x7f0901aa;
    public static final int txtSettingSuggest = 0x7f0901ac;
    public static final int txtSettingUpdate = 0x7f0901ad;
    public static final int txtSettingVersion = 0x7f0901af;
    public static final int txtSettingVersionValue = 0x7f0901b0;
    public static final int txtSplitTag = 0x7f0900c1;
    public static final int txt_account = 0x7f09020f;
    public static final int txt_empty_group = 0x7f09016c;
    public static final int txt_empty_lightlink = 0x7f090196;
    public static final int txt_empty_nonotice = 0x7f09019d;
    public static final int txt_empty_topic = 0x7f0901bd;
    public static final int txt_file_detail = 0x7f0900f1;
    public static final int txt_file_name = 0x7f0900f0;
    public static final int txt_file_path = 0x7f0900f2;
    public static final int txt_lightlink_noshare_content = 0x7f0901cc;
    public static final int txt_mention_select_member = 0x7f09008e;
    public static final int txt_transmission_group_title = 0x7f0900f5;
    /**
     * The four type_ entries take 0x132 to 0x135 in the value order doc, ppt, xls, folder. This
     * differs from the alphabetical order in which they appear in the file.
     */
    public static final int type_doc = 0x7f090132;
    public static final int type_folder = 0x7f090135;
    public static final int type_ppt = 0x7f090133;
    public static final int type_xls = 0x7f090134;
    /**
     * The twenty-eight entries beginning here run from 0x21a to 0x235 with no gap: 0x235 − 0x21a
     * is 27, plus one gives 28. The seven common entries take 0x21a to 0x220, the fifteen fb
     * entries take 0x221 to 0x22f, and the six update entries take 0x230 to 0x235.
     */
    public static final int umeng_common_notification = 0x7f09021e;
    public static final int umeng_common_notification_controller = 0x7f09021b;
    public static final int umeng_common_progress_bar = 0x7f090220;
    public static final int umeng_common_progress_text = 0x7f09021a;
    public static final int umeng_common_rich_notification_cancel = 0x7f09021d;
    public static final int umeng_common_rich_notification_continue = 0x7f09021c;
    public static final int umeng_common_title = 0x7f09021f;
    public static final int umeng_fb_back = 0x7f090222;
    public static final int umeng_fb_contact_header = 0x7f090221;
    public static final int umeng_fb_contact_info = 0x7f090224;
    public static final int umeng_fb_contact_update_at = 0x7f090225;
    public static final int umeng_fb_conversation_contact_entry = 0x7f090227;
    public static final int umeng_fb_conversation_header = 0x7f090226;
    public static final int umeng_fb_conversation_list_wrapper = 0x7f090228;
    public static final int umeng_fb_conversation_umeng_logo = 0x7f09022d;
    public static final int umeng_fb_list_reply_header = 0x7f09022e;
    public static final int umeng_fb_reply_content = 0x7f09022c;
    public static final int umeng_fb_reply_content_wrapper = 0x7f09022a;
    public static final int umeng_fb_reply_date = 0x7f09022f;
    public static final int umeng_fb_reply_list = 0x7f090229;
    public static final int umeng_fb_save = 0x7f090223;
    public static final int umeng_fb_send = 0x7f09022b;
    public static final int umeng_update_content = 0x7f090232;
    public static final int umeng_update_id_cancel = 0x7f090234;
    public static final int umeng_update_id_close = 0x7f090231;
    public static final int umeng_update_id_ignore = 0x7f090235;
    public static final int umeng_update_id_ok = 0x7f090233;
    public static final int umeng_update_wifi_indicator = 0x7f090230;
    /**
     * The value 0x3b falls within 0x34 to 0x3d, the range where six of the seven action_bar
     * entries lie. This shows that a value's neighbours are found by number, not by where the name
     * sorts.
     */
    public static final int up = 0x7f09003b;
    public static final int upload_cancel = 0x7f0900a1;
    public static final int upload_check_all = 0x7f09007f;
    public static final int upload_confirm = 0x7f0900a2;
    public static final int upload_dialog_cancel = 0x7f090156;
    public static final int upload_dialog_confirm = 0x7f090157;
    public static final int upload_dialog_new_filefolder = 0x7f09019f;
    /**
     * The value 0x23a is one below file_list_item at 0x23b. That entry, together with its icon,
     * fileName and backup entries and the filelist_backup pair, continues the run up to 0x240.
     */
    public static final int upload_file_check = 0x7f09023a;
    public static final int upload_file_container = 0x7f090158;
    public static final int upload_file_list = 0x7f0900a3;
    public static final int upload_file_list_item_layout = 0x7f090236;
    public static final int upload_image_gridview = 0x7f0900a6;
    public static final int upload_image_list_childs = 0x7f090237;
    public static final int upload_manager_listview = 0x7f0901be;
    public static final int upload_no_type = 0x7f0900a5;
    public static final int upload_path = 0x7f0900a0;
    public static final int upload_path_layout = 0x7f09009e;
    public static final int upload_progress = 0x7f0900a4;
    public static final int upload_select_title = 0x7f09009c;
    public static final int upload_text_list_childs = 0x7f090239;
    public static final int upload_text_list_file_detail = 0x7f090238;
    public static final int upload_title = 0x7f09009f;
    public static final int upload_tool = 0x7f09009d;
    public static final int useLogo = 0x7f090012;
    public static final int username = 0x7f0900aa;
    public static final int viewfinder_view = 0x7f090094;
    public static final int webview = 0x7f0901fc;
    public static final int withText = 0x7f09001e;
    public static final int wps_icon = 0x7f090143;
    public static final int wps_icon2 = 0x7f090149;
    public static final int wps_tip_edit_subtitle = 0x7f090146;
    public static final int wps_tip_edit_title = 0x7f090145;
    public static final int wps_tip_open_title = 0x7f09014b;
    /**
     * The value 0x88 belongs to a run from 0x84 to 0x89. In value order that run is loginpanel,
     * login_text, txlogin, WPSlogin, this entry and sinalogin. Like every field here, it is a
     * compile-time constant, so readers must be recompiled if the value changes.
     */
    public static final int xiaomilogin = 0x7f090088;
}
