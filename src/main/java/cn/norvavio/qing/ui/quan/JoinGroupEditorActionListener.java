/*
 * Hides the keyboard for the check-code field when the keyboard's Done action fires, or on a
 * key-down reported as IME_NULL, and reports those cases as handled.
 */
package cn.norvavio.qing.ui.quan;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.norvavio.qing.ui.reusable.UiHelper;

class JoinGroupEditorActionListener implements TextView.OnEditorActionListener {
    final JoinGroupActivity activity;

    JoinGroupEditorActionListener(JoinGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // event is read only when actionId is IME_NULL; any other action id returns false, so
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
            UiHelper.hideKeyboard(activity, activity.chkCodeEdit);
            handled = true;
        }
        return handled;
    }
}
