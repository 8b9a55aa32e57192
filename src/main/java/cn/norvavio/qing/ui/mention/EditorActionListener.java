/*
 * Reacts to any editor action by hiding the soft keyboard for the mention input.
 */
package cn.norvavio.qing.ui.mention;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final MentionActivity activity;
	
	EditorActionListener(MentionActivity pActivity) {
		activity = pActivity;
	}
	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow(activity.inputEditText.getWindowToken(), 0);
		// Returning true marks every action id as handled, so the editor does not apply its own
		// handling of the Done action.
		return true;
	}
	
}
