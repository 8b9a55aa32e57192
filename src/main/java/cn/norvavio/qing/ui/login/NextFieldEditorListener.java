/*
 * Editor action listener for the username field that moves focus to the password field.
 */
package cn.norvavio.qing.ui.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NextFieldEditorListener implements TextView.OnEditorActionListener {
    final WpsLoginActivity activity;

    NextFieldEditorListener(WpsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the IME Next action and the IME_NULL action sent for an Enter key; for IME_NULL
        // only the key-down is acted on, so one press moves focus once.
        if (EditorInfo.IME_ACTION_NEXT == actionId || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.passwordField.requestFocus();
            return true;
        }
        return false;
    }
}
