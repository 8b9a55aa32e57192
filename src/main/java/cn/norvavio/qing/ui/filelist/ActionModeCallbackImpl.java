package cn.norvavio.qing.ui.filelist;

import android.view.Menu;
import android.view.MenuItem;

class ActionModeCallbackImpl implements android.support.v7.c.b {
	final FileListFragment2 page;

	ActionModeCallbackImpl(FileListFragment2 page2) {
		page = page2;
	}

	@Override
	public boolean a(android.support.v7.c.a actionmode, MenuItem menuitem) {
		return false;
	}

	@Override
	public boolean a(android.support.v7.c.a actionmode, Menu menu) {
		// Keeps the action mode and attaches the toolbar listener when the mode is created.
		page.actionMode = actionmode;
		page.toolbar.attach(page.toolbarListener);
		return true;
	}

	@Override
	public void a(android.support.v7.c.a actionmode) {
		// Teardown clears the mode, detaches the toolbar, resets allChecked and leaves edit mode,
		// so a later mode starts unchecked.
		if (page.actionMode != null) {
			page.actionMode = null;
		}
		if (page.toolbar.P()) {
			page.toolbar.detach(page.toolbarListener);
		}
		page.allChecked = false;
		if (((FileListAdapter) page.adapter).isEditMode()) {
			((FileListAdapter) page.adapter).setEditMode(false);
		}
	}

	@Override
	public boolean b(android.support.v7.c.a actionmode, Menu menu) {
		// The title shows the checked count at the moment this runs.
		actionmode.a(page.context.getString(2131624449, new Object[] { Integer
				.valueOf(((FileListAdapter) page.adapter).getCheckedCount()) }));
		return true;
	}
}
