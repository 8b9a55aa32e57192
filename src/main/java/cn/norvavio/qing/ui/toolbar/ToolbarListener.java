/*
 * Callbacks that ToolbarAnimator invokes when attach or detach changes its listening state.
 */
package cn.norvavio.qing.ui.toolbar;

public interface ToolbarListener {
    public void onAttached(ToolbarAnimator animator);

    public void onDetached(ToolbarAnimator animator);
}
