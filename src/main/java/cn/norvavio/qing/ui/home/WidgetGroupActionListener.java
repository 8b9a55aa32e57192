package cn.norvavio.qing.ui.home;

/**
 * Callbacks that WidgetGroupClickListener calls for header and arrow-button clicks.
 */
public interface WidgetGroupActionListener
{
    public void getChildren();

    public void childrenHandleBack();
}
