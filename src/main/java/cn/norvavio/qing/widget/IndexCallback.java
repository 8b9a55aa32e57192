/*
 * Callback that receives the new index when an index changes.
 */
package cn.norvavio.qing.widget;

public interface IndexCallback {
    public void onIndexChanged(int newIndex);
}
