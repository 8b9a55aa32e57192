/*
 * Callback told which position was selected.
 */
package cn.norvavio.qing.widget;

public interface PositionListener {
    public void onPositionSelected(int position);
}
