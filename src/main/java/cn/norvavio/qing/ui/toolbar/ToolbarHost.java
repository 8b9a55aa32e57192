/*
 * Interface through which callers check and change attachment to a toolbar's GapLayout and update
 * items addressed by string tag.
 */
package cn.norvavio.qing.ui.toolbar;

public interface ToolbarHost {
    public boolean isToolbarAttached();

    public GapLayout getToolbarLayout();

    public void attach(ToolbarListener listener);

    public void detach(ToolbarListener listener);

    public void setItemChecked(String tag, boolean checked);

    public void setItemEnabled(String tag, boolean enabled);

}
