/*
 * Starts a rename of the single checked file: it stores that item on the owning page and opens the
 * rename dialog with its name.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.View;

import cn.norvavio.qing.sync.model.FileItem;

class SelectItemClickListener implements View.OnClickListener {
	final FileToolbarCallback page;

	SelectItemClickListener(FileToolbarCallback page1) {
		super();
		page = page1;
	}

	@Override
	public void onClick(View view) {
		FileListAdapter adapter = (FileListAdapter) page.owner.adapter;
		// With zero items or more than one item checked, the click does nothing.
		if (adapter.getCheckedCount() <= 1) {
			if (adapter.getCheckedCount() == 1) {
				page.owner.selectedItem = (FileItem) ((FileListAdapter) page.owner.adapter).getCheckedItems().get(0);
				page.owner.showRenameDialog(page.owner.selectedItem.name);
			}
		}
	}
}
