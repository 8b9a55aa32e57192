/*
 * Forwards a click on the header's hide-keyboard control to the list view's listener.
 */
package cn.norvavio.qing.ui.mention;

import android.view.View;

class HideKeyboardClickListener implements View.OnClickListener {
	final MentionListView listView;

	HideKeyboardClickListener(MentionListView pListView) {
		listView = pListView;
	}

	@Override
	public void onClick(View view) {
		listView.listener.requestHideKeyboard();
	}
}
