/*
 * Callback that receives the position of the navigation section whose action icon was tapped.
 */
package cn.norvavio.qing.ui.main;

public interface ActionListener
{

    public abstract void onItemAction(int i);
}
