/*
 * Handles the details fragment's comment toolbar. The send button sends the comment and hides the
 * keyboard, and the emotion panel too when it is open. The emotion button switches between
 * keyboard and panel, and choosing a mention builds the fragment's atWho prefix. Touches are
 * intercepted only while the input layout is open, and each release closes the input.
 */
package cn.norvavio.qing.ui.details;

import android.view.MotionEvent;
import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.widget.TouchCallback;

class ToolbarActionHandler implements View.OnClickListener, UrlSelectListener,
        TouchCallback {

    final DetailsFragment fragment;

    ToolbarActionHandler(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wps_qing_send:
                fragment.sendComment();
                fragment.hideKeyboard();
                if (!fragment.inputHidden) {
                    fragment.hideEmotionPanel();
                }
                break;
            case R.id.wps_qing_emotion:
                if (fragment.inputHidden) {
                    fragment.hideKeyboard();
                    // The panel is shown 10 ms later through a weakly held runnable, after
                    // hideKeyboard has been called.
                    fragment.handler.postDelayed(new WeakActionRunnable(fragment), 10L);
                } else {
                    fragment.hideEmotionPanel();
                    fragment.showKeyboard();
                }
                break;
        }
    }

    @Override
    public void onUrlSelected(String name) {
        // An empty name is ignored. Otherwise atWho becomes the at-who text plus the name and a
        // colon, used as the hint only while the input is empty.
        if (!"".equals(name)) {
            fragment.atWho = QingApp.getInstance().getResources()
                    .getString(R.string.wps_qing_card_at_who) + name + ":";
            if (fragment.inputText.getEditableText().toString().equals("")) {
                fragment.inputText.setHint(fragment.atWho);
            }

            fragment.showKeyboard();
        }
    }

    @Override
    public boolean onTouchIntercept(MotionEvent event) {
        return fragment.inputLayout.isOpen();
    }

    @Override
    public boolean onTouchRelease(MotionEvent event) {
        fragment.hideKeyboard();
        if (!fragment.inputHidden) {
            fragment.hideEmotionPanel();
        }
        return true;
    }
}
