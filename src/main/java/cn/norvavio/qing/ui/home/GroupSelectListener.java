/*
 * Callback that receives the GroupInfo of a group the user chose.
 */
package cn.norvavio.qing.ui.home;

import cn.norvavio.qing.sync.model.GroupInfo;

public interface GroupSelectListener {
    void onGroupSelected(GroupInfo info);
}
