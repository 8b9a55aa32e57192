/*
 * Swaps the toolbar's own items for the selection actions while attached, and puts them back on
 * detach.
 */
package cn.norvavio.qing.ui.filelist;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.toolbar.ToolbarAnimator;
import cn.norvavio.qing.ui.toolbar.ToolbarItem;
import cn.norvavio.qing.ui.toolbar.ToolbarListener;

class FileToolbarCallback implements ToolbarListener {
    final FileListFragment2 owner;

    FileToolbarCallback(FileListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAttached(ToolbarAnimator animator) {
        // Children are saved before clearing so onDetached can restore them. The keys edit and
        // check_all match the ones the click and check handlers update.
        animator.saveChildren();
        animator.clearItems();
        animator.addItem(new ToolbarItem(R.drawable.edit_selector,
                                         R.string.comp_edit, "edit",
                                         new SelectItemClickListener(this)));
        animator.addItem(new ToolbarItem(R.drawable.delete_selector,
                                         R.string.common_delete, "delete",
                                         new DeleteClickListener(this)));
        animator.addItem(new ToolbarItem(R.drawable.toggle_selector,
                                         R.string.common_toggle, "check_all",
                                         new ToggleSelectClickListener(this, animator)));
        animator.show();
    }

    @Override
    public void onDetached(ToolbarAnimator view) {
        view.clearItems();
        view.restoreChildren();
        view.show();
        // Pull-to-refresh was turned off by the long press that began selection, so detaching the
        // toolbar turns it back on.
        owner.refreshContainer.setPullEnabled(true);
    }
}
