package cn.norvavio.qing.ui.main;

import cn.norvavio.qing.sync.model.GroupInfo;

/**
 * The host activity implements this; NavigationMenu.onAttach casts to it.
 */
public interface NavigationMenuListener {
    void onUserSelected();

    void onSharedSelected();

    void onRecentSelected();

    void onStarredSelected();

    void onTrashSelected();

    void onGroupHeaderSelected();

    void onGroupSelected(GroupInfo groupInfo);

    void setGroupExpanded(boolean expanded);
}
