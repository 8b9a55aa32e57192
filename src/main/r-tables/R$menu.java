/*
 * Maps each menu resource name to an int id. The values share the high half 0x7f10 and rise by one
 * in name order, from 0x7f100000 for menu_card_file to 0x7f100013 for menu_upload_file_checkall,
 * twenty entries in all.
 */
package cn.norvavio.qing;

public final class R$menu {
    public static final int menu_card_file = 0x7f100000;
    public static final int menu_card_note = 0x7f100001;
    public static final int menu_create_group_entrance = 0x7f100002;
    public static final int menu_details_discuss = 0x7f100003;
    public static final int menu_details_file = 0x7f100004;
    public static final int menu_details_refresh = 0x7f100005;
    /**
     * The same-named field in R$layout holds 0x7f030082 instead, so the class qualifier, not the
     * name, decides which id a caller gets.
     */
    public static final int menu_edit_finish = 0x7f100006;
    public static final int menu_lightlink_type = 0x7f100007;
    public static final int menu_listitem_lightlink_receive = 0x7f100008;
    public static final int menu_listitem_lightlink_send = 0x7f100009;
    public static final int menu_mention_refresh = 0x7f10000a;
    public static final int menu_message = 0x7f10000b;
    public static final int menu_new_group = 0x7f10000c;
    public static final int menu_personal_space = 0x7f10000d;
    public static final int menu_publish = 0x7f10000e;
    public static final int menu_qing_sort = 0x7f10000f;
    public static final int menu_refresh = 0x7f100010;
    public static final int menu_slidingmenu = 0x7f100011;
    public static final int menu_subject_content = 0x7f100012;
    public static final int menu_upload_file_checkall = 0x7f100013;
}
