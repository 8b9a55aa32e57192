/*
 * Watches the details comment input. Clicks hide the emotion panel, and losing focus hides the
 * keyboard, plus the panel when inputHidden is false. The IME send action sends the comment and
 * closes both. As a TextWatcher it takes a snapshot of the text before each change and compares it
 * with the new text: a deletion is passed to SpanUtils and may reset the field, while typing a
 * single '@' opens the mention picker when the host has a group member type.
 */
package cn.norvavio.qing.ui.details;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.norvavio.qing.journal.SpanUtils;

class EditTextWatcher implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    final DetailsFragment host;
    boolean ignoreChanges;
    CharSequence previousText;

    EditTextWatcher(DetailsFragment host) {
        this.host = host;
        this.ignoreChanges = true;
    }

    // OnClickListener
    @Override
    public void onClick(View v) {
        host.hideEmotionPanel();
    }

    // OnFocusChangeListener
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            host.hideKeyboard();

            if (!host.inputHidden) {
                host.hideEmotionPanel();
            }
        }
    }

    // OnEditorActionListener
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            host.sendComment();
            host.hideEmotionPanel();
            host.hideKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Snapshot of the whole text before the edit; onTextChanged reads it as previousText.
        previousText = text.subSequence(0, text.length());
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // position is the end of the replaced range: typing '@' at index 3 gives start 3, before 0
        // and count 1, so position 3 is where the '@' now sits.
        int position = start + before;
        onTextInserted(previousText, text, position, count);
    }

    private void onTextInserted(CharSequence previousText, CharSequence newText, int position,
            int insertCount) {
        // A shorter result counts as a deletion; span handling needs the snapshot to be a
        // SpannableStringBuilder.
        if (previousText.length() > newText.length()) {
            if (previousText instanceof SpannableStringBuilder) {
                SpannableStringBuilder previousSsb = (SpannableStringBuilder) previousText;
                int newCursorPosition = SpanUtils.removeSpanAt(previousSsb, position);
                // A negative result leaves the deletion as typed; otherwise the field is reset to
                // the snapshot, with the cursor at the returned position.
                if (newCursorPosition >= 0) {
                    setTextSilently(previousSsb, newCursorPosition);
                }
            }
        } else {
            if (insertCount == 1) {

                // The bounds check keeps charAt from reading past the end of the new text.
                if (position < newText.length() && '@' == newText.charAt(position)
                        && !TextUtils.isEmpty(host.groupMemberType)) {
                    host.openMentionPicker();
                }
            }
        }
    }

    private void setTextSilently(CharSequence newText, int position) {
        // ignoreChanges is false only while this call replaces the text and cursor; the
        // constructor starts it at true.
        ignoreChanges = false;
        host.inputText.setText(newText);
        host.inputText.setSelection(position);
        ignoreChanges = true;
    }
}
