/*
 * Receives the position of a clicked light-link row for handling.
 */
package cn.norvavio.qing.ui.lightlink;

public interface LightLinkItemListener
{
    public void onItemClick(int position);
}
