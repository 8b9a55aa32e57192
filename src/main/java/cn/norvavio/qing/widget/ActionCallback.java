/*
 * Callback with one no-argument method, run when an action fires.
 */
package cn.norvavio.qing.widget;

public interface ActionCallback {
    public void onAction();
}
