/*
 * Shows a single-line text input dialog with a title and optional preselected default text, and
 * hands the result to the host. newInstance stores the title, default text and selection range as
 * arguments. onCreateDialog builds the field and applies the selection, and onSaveInstanceState
 * keeps the selection and touch flag for recreation. The OK button and the keyboard's done action
 * both call submit, which dismisses only when the host's InputDialogListener accepts the text.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class InputDialogFragment extends BaseFragmentActivity implements DialogInterface.OnClickListener, TextView.OnEditorActionListener {
    EditText inputEditText;
    private InputDialogListener listener;
    private int selectStart;
    private int selectEnd;

    public static InputDialogFragment newInstance(String message, String defaultContent, int selStart, int selEnd) {
        Bundle bundle = new Bundle();
        bundle.putString("key_title", message);
        bundle.putString("key_default_msg", defaultContent);
        // These keys equal SAVEKEY_SELECT_START and SAVEKEY_SELECT_END, so onCreateDialog reads
        // them back through those constants.
        bundle.putInt("savekey_select_start", selStart);
        bundle.putInt("savekey_select_end", selEnd);

        InputDialogFragment dialog = new InputDialogFragment();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = this.getParentFragment();
        Object context = parent != null ? parent : activity;
        try {
            // The parent fragment is checked when present, otherwise the activity; a host without
            // InputDialogListener fails fast with a message naming the objects checked.
            this.listener = (InputDialogListener) context;
        } catch (ClassCastException e) {
            String message = activity.toString();
            if (parent != null) {
                message = message + " or " + parent.toString();
            }
            message = message + " must implement InputDialog.InputDialogListener";
            throw new ClassCastException(message);
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // 弹出软键盘
        Dialog dlg = this.getDialog();
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private static final String SAVEKEY_REMOVE_TOUCHLISTENER = "savekey_remove_touchlistener";
    /**
     * Set by InputTouchListener after the first touch, and saved so a recreated dialog does not
     * reinstall that listener.
     */
    boolean touchListenerRemoved = false;

    private final static String SAVEKEY_SELECT_START = "savekey_select_start";
    private final static String SAVEKEY_SELECT_END = "savekey_select_end";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 重建时保持是否选择态
        outState.putBoolean(SAVEKEY_REMOVE_TOUCHLISTENER, this.touchListenerRemoved);

        // Reads the live field, so this assumes onCreateDialog has already created inputEditText.
        selectStart = inputEditText.getSelectionStart();
        selectEnd = inputEditText.getSelectionEnd();
        outState.putInt(SAVEKEY_SELECT_START, selectStart);
        outState.putInt(SAVEKEY_SELECT_END, selectEnd);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            touchListenerRemoved = savedInstanceState.getBoolean(SAVEKEY_REMOVE_TOUCHLISTENER);
            // On recreation the saved selection replaces the one from the arguments. A missing key
            // gives 0, and (0, 0) leads setDefaultText to select all.
            selectStart = savedInstanceState.getInt(SAVEKEY_SELECT_START, 0);
            selectEnd = savedInstanceState.getInt(SAVEKEY_SELECT_END, 0);
        }
        else {
            selectStart = this.getArguments().getInt(SAVEKEY_SELECT_START);
            selectEnd = this.getArguments().getInt(SAVEKEY_SELECT_END);
        }

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        Bundle bundle = this.getArguments();
        builder.setMessage(bundle.getString("key_title"));

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.input_dialog_layout, null);

        // 自动弹起键盘
        inputEditText = (EditText) rootView.findViewById(R.id.input_edit_text);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEditText.requestFocus();
        inputEditText.setOnEditorActionListener(this);

        builder.setView(rootView);
        // The R.string.ok button is registered as negative and calls onClick; the R.string.cancel
        // button is positive and has no handler of its own.
        builder.setNegativeButton(R.string.ok, this);
        builder.setPositiveButton(R.string.cancel, null);
        builder.setIcon(1);

        setDefaultText(bundle.getString("key_default_msg"));

        return builder.create();
    }

    private void setDefaultText(String defaultText) {
        if (!TextUtils.isEmpty(defaultText)) {
            inputEditText.setText(defaultText);
            // 自动全选
            if(selectStart >= 0 && selectEnd > selectStart){
                inputEditText.setSelection(selectStart, selectEnd);
            }else{
                inputEditText.selectAll();
            }
            
            // 在重复自动全选时，过滤掉之前已经点击过，用来取消全选
            if (!touchListenerRemoved) {
                inputEditText.setOnTouchListener(new InputTouchListener(this));
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        submit();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Accepts the done action, and also an Enter key that arrives as IME_NULL on its key-down
        // only, so one press submits once; returning true consumes it.
        boolean result = false;
        if (EditorInfo.IME_ACTION_DONE == actionId
                || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
            submit();
            result = true;
        }

        return result;
    }

    private void submit() {
        // The dialog stays open when there is no listener or the host returns false, letting the
        // user correct the text.
        if (this.listener != null && listener.onInputConfirmed(this.getTag(), inputEditText.getText().toString())) {
            this.dismiss();
        }
    }
}
