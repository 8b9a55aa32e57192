/*
 * Callback that receives the list position of a clicked group.
 */
package cn.norvavio.qing.ui.home;

public interface GroupItemClickListener {
    void onGroupClick(int position);
}
