/*
 * Receives the position chosen through the TabControl bound to a TabPagerAdapter.
 */
package cn.norvavio.qing.ui.reusable;

public interface PageSelectListener {
    public void onPageSelected(int position);
}
