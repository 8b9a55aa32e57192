/*
 * Provides the topic input field with an emotion panel and an optional mention button, and reports
 * edits to its host through PublishEditActionListener. onAttach takes the listener from the parent
 * fragment or the activity. bindViews attaches EditTextListener and EditFragmentClickListener to
 * the views, and those helpers call the package-visible show and hide methods. emotionShowing is
 * shared state that decides whether the panel or the keyboard shows on resume, on back and on
 * button clicks. It survives recreation along with the typed text.
 */
package cn.norvavio.qing.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.ui.mention.MentionActivity;
import cn.norvavio.qing.widget.EmotionWidget;

public class PublishEditFragment extends BaseFragment {

    EditText inputField;
    /**
     * True while the emotion panel is visible; only showEmotionPanel, hideEmotionPanel and the
     * restore in onCreateView set it.
     */
    boolean emotionShowing;
    private ImageView emotionButton;
    private ImageView mentionButton;
    private EmotionWidget emotionPanel;
    /**
     * Null after onDetach, so callers check it before reporting.
     */
    PublishEditActionListener listener;

    /**
     * groupName is stored as the title argument, showBtnAt sets the mention button's visibility,
     * and groupId is forwarded to the mention picker.
     */
    public static PublishEditFragment newInstance(String groupName, boolean showBtnAt,
                                                  String groupId) {
        PublishEditFragment f = new PublishEditFragment();
        Bundle b = new Bundle();
        b.putString("arg_title", groupName);
        b.putBoolean("arg_show_btn_at", showBtnAt);
        b.putString("arg_group_id", groupId);
        f.setArguments(b);
        return f;
    }

    private void insertMention(CharSequence inputText) {
        if (null != inputField && !TextUtils.isEmpty(inputText)) {
            CharSequence editableText = inputField.getEditableText();
            int length = editableText.length();
            // Drop the '@' that opened the mention picker
            if (length > 0 && editableText.charAt(length - 1) == '@') {
                inputField.setText(editableText.subSequence(0, length - 1));
            }
            inputField.append(inputText.subSequence(0, inputText.length()));
        }
        // The keyboard reopens even when the result carried no text.
        showKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a reply to openMentionPicker's request code 1 with result code 18 carries mention
        // text.
        if (requestCode == 1 && resultCode == 18) {
            insertMention(data.getCharSequenceExtra("key_for_member_text"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void hideInputPanels() {
        hideEmotionPanel();
        hideKeyboard();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment frag = getParentFragment();
        // A parent fragment takes precedence over the activity as the listener.
        Object act = (frag != null)? frag : activity;
        try {
            listener = (PublishEditActionListener)act;
        } catch (ClassCastException e) {
            String s = activity.toString();
            if (frag != null) {
                s = s + " or " + frag.toString();
            }

            throw new ClassCastException(s + " must implement PublishEditFragment.OnActionListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public boolean canHandleBack() {
        // Returns true when the press was used to close the panel, so the activity does not go
        // back.
        if (emotionShowing && emotionPanel != null) {
            hideEmotionPanel();
            return true;

        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies whichever of the panel and the keyboard emotionShowing names, including after
        // recreation.
        if (emotionShowing) {
            showEmotionPanel();
            hideKeyboard();
        } else {
            hideEmotionPanel();
            showKeyboard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("emotion_is_showing", emotionShowing);
        if (inputField != null) {
            // Saves the editable text so that onCreateView can put it back.
            outState.putCharSequence("savetext", inputField.getEditableText());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publish_edit, container, false);
        bindViews(rootView);
        setupMentionButton();
        if (savedInstanceState == null) {
            emotionShowing = false;
        } else {
            emotionShowing = savedInstanceState.getBoolean("emotion_is_showing", false);
            CharSequence text = savedInstanceState.getCharSequence("savetext");
            if (text != null) {
                // setText fires the text watcher attached in bindViews, so the restored text is
                // reported to the listener.
                inputField.setText(text);
            }
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        inputField = (EditText)rootView.findViewById(R.id.input_field);
        emotionButton = (ImageView)rootView.findViewById(R.id.btn_show_emotionpanel);
        mentionButton = (ImageView)rootView.findViewById(R.id.btn_mention_friend);
        emotionPanel = (EmotionWidget)rootView.findViewById(R.id.emotion_panel);
        // Two separate instances, but they behave the same and dispatch on the view id.
        emotionButton.setOnClickListener(new EditFragmentClickListener(this));
        mentionButton.setOnClickListener(new EditFragmentClickListener(this));
        emotionPanel.setInputText(inputField);
        // One instance handles text changes, focus and editor actions for the field.
        EditTextListener theTextListener = new EditTextListener(this);
        inputField.setOnFocusChangeListener(theTextListener);
        inputField.addTextChangedListener(theTextListener);
        inputField.setOnEditorActionListener(theTextListener);
        // Makes the keyboard's action key a send key, which EditTextListener turns into
        // onPublishRequested.
        inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
    }

    private void setupMentionButton() {
        Bundle args = getArguments();
        boolean btnAt = false;
        if (args != null) {
            btnAt = args.getBoolean("arg_show_btn_at");
        }
        mentionButton.setVisibility(btnAt? View.VISIBLE : View.GONE);
    }

    final void hideEmotionPanel() {
        emotionPanel.setVisibility(View.GONE);
        emotionButton.setImageResource(R.drawable.btn_emotion_normal);
        emotionShowing = false;
    }

    final void showEmotionPanel() {
        // Clearing focus makes the next tap on the field a new focus gain, which EditTextListener
        // answers by hiding the panel.
        inputField.clearFocus();
        emotionPanel.setVisibility(View.VISIBLE);
        emotionButton.setImageResource(R.drawable.btn_emotion_pressed);
        emotionShowing = true;
    }

    final void hideKeyboard() {
        // When getActivity() returns null, nothing is hidden.
        if (getActivity() != null) {
            InputMethodManager mgr = (InputMethodManager)(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            mgr.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    final void showKeyboard() {
        // Focusing the field also fires onFocusChange, which hides the emotion panel.
        inputField.requestFocus();
        if (getActivity() != null) {
            InputMethodManager mgr = (InputMethodManager)(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            mgr.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    final void openMentionPicker() {
        Intent intent = new Intent(getActivity(), MentionActivity.class);
        Bundle b = this.getArguments();
        String groupId = b.getString("arg_group_id");
        // The group id is added to the arguments bundle under the picker's key, and all arguments
        // become intent extras.
        if (groupId != null) {
            b.putString("intent_with_group_id", groupId);
        }
        intent.putExtras(b);
        startActivityForResult(intent, 1);
    }
}
