/*
 * Receives focus changes of the mention input and ignores them, since the handler body is empty.
 */
package cn.norvavio.qing.ui.mention;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {

	final MentionActivity activity;

	FocusChangeListener(MentionActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

}
