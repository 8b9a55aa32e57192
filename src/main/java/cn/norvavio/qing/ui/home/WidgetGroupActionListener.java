package cn.norvavio.qing.ui.home;

/**
 * Callbacks that WidgetGroupClickListener calls for quit-text and group-name clicks.
 */
public interface WidgetGroupActionListener
{
    public void showQuitGroupDialog();

    public void showRenameGroupDialog();
}
