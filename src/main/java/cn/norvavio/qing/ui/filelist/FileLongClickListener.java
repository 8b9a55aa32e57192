/*
 * Starts selection mode on a long press of an item row: it turns off pull-to-refresh, puts the
 * adapter in edit mode and checks the pressed item.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.View;
import android.widget.AdapterView;

class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileListFragment2 owner;

    FileLongClickListener(FileListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long l) {
        // Always returns true, which consumes the press so no click follows. This holds even when
        // the press is ignored during a refresh, on a header or out-of-range row, or in selection
        // mode.
        if (owner.refreshContainer.isRefreshing() ||
                i > owner.items.size() - 1 + owner.listView.getHeaderViewsCount() ||
                i < owner.listView.getHeaderViewsCount() ||
                owner.actionMode != null) {
            return true;
        }
        if (owner.batchListener != null) {
            owner.batchListener.startSupportActionMode(new ActionModeCallbackImpl(owner));
        }
        owner.refreshContainer.setPullEnabled(false);
        ((FileListAdapter) owner.adapter).setEditMode(true);
        ((FileListAdapter) owner.adapter).setItemChecked((int) adapterView.getAdapter().getItemId(i), true);
        // Invalidation is skipped when actionMode is still null after startSupportActionMode.
        if (owner.actionMode != null) {
            owner.actionMode.invalidate();
        }
        return true;
    }
}
