/*
 * Ties a support action mode to the file list page. Creating the mode stores it on the page and
 * attaches the selection toolbar. Preparing it titles the mode with the adapter's checked count.
 * Destroying it clears that state. No menu items are handled here; actions come from the toolbar
 * listener.
 */
package cn.norvavio.qing.ui.filelist;

import android.view.Menu;
import android.view.MenuItem;
import android.support.v7.view.ActionMode;
import cn.norvavio.qing.R;

class ActionModeCallbackImpl implements ActionMode.Callback {
	final FileListFragment2 page;

	ActionModeCallbackImpl(FileListFragment2 page2) {
		page = page2;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
		page.actionMode = actionmode;
		page.toolbar.attach(page.toolbarListener);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionmode) {
		if (page.actionMode != null) {
			page.actionMode = null;
		}
		if (page.toolbar.isToolbarAttached()) {
			page.toolbar.detach(page.toolbarListener);
		}
		// Resetting allChecked and leaving edit mode makes the next action mode start with nothing
		// selected.
		page.allChecked = false;
		if (((FileListAdapter) page.adapter).isEditMode()) {
			((FileListAdapter) page.adapter).setEditMode(false);
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
		// This runs again on each invalidate(), so the title tracks the checked count; for
		// example, 3 checked items put 3 into the format string.
		actionmode.setTitle(page.context.getString(R.string.filelist_selected_count, new Object[] { Integer
				.valueOf(((FileListAdapter) page.adapter).getCheckedCount()) }));
		return true;
	}
}
