/*
 * Dialog that asks for a new group name. The current name comes from the arguments and is put into
 * an edit field with the cursor at its end. When attached, it takes its listener from the parent
 * fragment if there is one, and from the activity otherwise. Either button hides the keyboard; the
 * positive button passes the edited text to onRename. The text typed so far is saved and restored
 * under the same key as the argument, so an edit survives recreation.
 */
package cn.norvavio.qing.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

@SuppressWarnings("ALL")
public class RenameGroupDialog extends BaseFragmentActivity implements DialogInterface.OnClickListener {

    private RenameGroupDialogListener listener = null;
    private String groupName = null;
    private EditText nameEdit = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = getParentFragment();
        // When a parent fragment exists, the activity is not used even if it implements the
        // interface.
        Object listener = parent != null ? parent : activity;

        try {
            this.listener = (RenameGroupDialogListener) listener;
        } catch (ClassCastException e) {
            String tag = activity.toString();

            if (parent != null) {
                tag += " or " + parent.toString();
            }

            throw new ClassCastException(tag
                    + " must implement RenameGroupDialog.RenameGroupDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener means a click after detach calls nothing, because onClick checks
        // for null.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marked non-cancelable before the dialog is built, so both buttons lead through onClick,
        // which hides the keyboard.
        setCancelable(false);

        if (savedInstanceState != null) {
            groupName = savedInstanceState.getString("save_state_groupname");
        } else {
            // On first creation the arguments must be set and must hold the name under
            // "save_state_groupname".
            groupName = getArguments().getString("save_state_groupname");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        builder.setTitleResource(R.string.cloud_group_rename_title);
        builder.setNegativeButton(R.string.cloud_dialog_cancel, this);
        builder.setPositiveButton(R.string.cloud_dialog_rename, this);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_group, null, false);

        // nameEdit is assigned only here, and both onSaveInstanceState and onClick read it
        // afterwards.
        nameEdit = (EditText) view.findViewById(R.id.et_group_name);
        nameEdit.setHint(R.string.cloud_group_name_growl_blank);
        nameEdit.setText(groupName);
        
        // Moves the cursor to the end of a non-empty name; a null or empty name leaves the field
        // with its hint.
        if (groupName != null && groupName.length() > 0) {
            nameEdit.setSelection(groupName.length());
        }

        builder.setView(view);

        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current text rather than the original name, so unfinished edits come back when
        // the dialog is rebuilt.
        outState.putString("save_state_groupname", nameEdit.getText().toString());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden before the button is checked, so it also closes on cancel.
        hideKeyboard();

        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if (listener != null) {
                    // The text goes to the listener unchanged; it may be empty, and it is not
                    // trimmed here.
                    listener.onRename(nameEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * Uses the edit field's window token, so it needs the view built in onCreateDialog.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);        
    }
}
