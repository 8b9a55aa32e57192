/*
 * Lets the keyboard submit the check code. A Done action clicks InputChkcodeActivity's confirm
 * button and is reported as handled, and so does an unspecified action that arrives with a
 * key-down event; other actions are left to the system.
 */
package cn.norvavio.qing.ui.details;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ChkcodeEditorActionListener implements TextView.OnEditorActionListener {

    final InputChkcodeActivity activity;

    ChkcodeEditorActionListener(InputChkcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        boolean handled = false;
        if (EditorInfo.IME_ACTION_DONE == actionId || (EditorInfo.IME_ACTION_UNSPECIFIED == actionId
                && KeyEvent.ACTION_DOWN == event.getAction())) {
            activity.confirmButton.performClick();
            handled = true;
        }

        return handled;
    }
}
