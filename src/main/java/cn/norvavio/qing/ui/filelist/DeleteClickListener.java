/*
 * Opens the delete confirmation dialog as a child of the host fragment, passing the adapter's
 * checked count so the title can match it.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final FileToolbarCallback page;

	DeleteClickListener(FileToolbarCallback page1) {
		super();
		page = page1;
	}

	@Override
	public void onClick(View view) {
		DeleteFilesDialogFragment.newInstance(((FileListAdapter) page.owner.adapter).getCheckedCount()).show(
				page.owner.hostFragment.getChildFragmentManager(), "delete_files_dlg");
	}
}
