/*
 * Watches the fragment's input field, handles edits around mentions, and forwards accepted text to
 * the fragment's listener. beforeTextChanged keeps the old text, and onTextChanged passes it with
 * the new text to resolveMentionText. That method may remove a deleted mention span, or open the
 * mention picker when an '@' is typed. Gaining focus closes the emotion panel, and the keyboard's
 * send action asks the listener to publish.
 */
package cn.norvavio.qing.ui.publish;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.norvavio.qing.journal.SpanUtils;

class EditTextListener implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    final PublishEditFragment fragment;
    private CharSequence previousText;
    /**
     * While true, edits are checked for mentions; setTextSilently clears it so that its own
     * setText passes straight through.
     */
    private boolean ignoreChanges;

    EditTextListener(PublishEditFragment frag) {
        this.fragment = frag;
        ignoreChanges = true;
    }

    /**
     * Returns the text to report. After a span removal this is the restored previousText, and when
     * an '@' opened the picker it is null, so nothing is reported.
     */
    private CharSequence resolveMentionText(CharSequence previousText, CharSequence s, int start, int count) {
        if (!ignoreChanges) {
            return s;
        }
        CharSequence res = s;
        if (previousText.length() > s.length()) {
            // A deletion inside a mention span removes the whole span
            if (previousText instanceof SpannableStringBuilder) {
                // A negative offset means no span was removed, and the new text stands.
                int offset = SpanUtils.removeSpanAt((SpannableStringBuilder)(previousText), start);
                if (offset >= 0) {
                    setTextSilently(previousText, offset);
                    res = previousText;
                }
            }
        } else {
            // A single typed '@' opens the mention picker
            if (count == 1 && start < s.length() && '@' == s.charAt(start)) {
                fragment.openMentionPicker();
                res = null;
            }
        }
        return res;
    }

    private void setTextSilently(CharSequence str, int cursor) {
        ignoreChanges = false;
        fragment.inputField.setText(str);
        fragment.inputField.setSelection(cursor);
        ignoreChanges = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Keeps the text as it was before the change, so resolveMentionText can compare lengths
        // against it.
        previousText = s.subSequence(0,s.length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start + before is where the changed range ended in the old text. For a pure insertion,
        // before is 0, so the '@' check looks at the first typed character.
        CharSequence res = resolveMentionText(previousText, s, start + before, count);
        if (fragment.listener != null && res != null) {
            fragment.listener.onContentChanged(res);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
            fragment.hideEmotionPanel();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            fragment.hideEmotionPanel();
            fragment.hideKeyboard();
            if (fragment.listener != null) {
                fragment.listener.onPublishRequested();
            }
            return true;
        }
        return false;
    }
}
