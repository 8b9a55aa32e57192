/*
 * Handles taps on list rows for FileListFragment2. Taps on header rows or positions past the last
 * item are ignored. In selection mode a tap toggles that item's check and updates the action mode
 * and toolbar; otherwise it opens a file's details or enters a folder.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.View;
import android.widget.AdapterView;

import cn.norvavio.qing.sync.model.FileItem;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileListFragment2 owner;

    FileItemClickListener(FileListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid rows run from the header count to the header count plus items minus one. With 2
        // headers and 5 items, that is positions 2 to 6.
        if (position > owner.items.size() - 1 + owner.listView.getHeaderViewsCount() ||
                position < owner.listView.getHeaderViewsCount()) {
            return;
        }
        // The adapter's item id, not the list position, is the index into owner.items.
        int index = (int) parent.getAdapter().getItemId(position);
        FileItem item = (FileItem) owner.items.get(index);
        if (owner.actionMode != null) {
            ((FileListAdapter) owner.adapter).setItemChecked(index,
                    !((FileListAdapter) owner.adapter).isItemChecked(index));
            int count = ((FileListAdapter) owner.adapter).getCheckedCount();
            if (count == 0) {
                owner.actionMode.finish();
            } else {
                owner.actionMode.invalidate();
                // Edit stays checked only when exactly one item is selected.
                if (count > 1) {
                    owner.toolbar.setItemChecked("edit", false);
                } else {
                    owner.toolbar.setItemChecked("edit", true);
                }
                if (count == owner.items.size()) {
                    owner.toolbar.setItemEnabled("check_all", false);
                    owner.allChecked = true;
                } else {
                    owner.toolbar.setItemEnabled("check_all", true);
                    owner.allChecked = false;
                }
            }
        } else {
            if (!item.isFolder()) {
                owner.openDetails(item);
            } else {
                owner.enterFolder(item);
            }
        }
    }
}
