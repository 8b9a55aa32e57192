package cn.norvavio.qing.ui.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordActionListener implements TextView.OnEditorActionListener {
    final WpsLoginActivity activity;

    PasswordActionListener(WpsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go, or a bare Enter key on key down, logs in as the login button does.
        if (EditorInfo.IME_ACTION_GO == actionId || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.loginButton.performClick();
            return true;
        }
        return false;
    }
}
