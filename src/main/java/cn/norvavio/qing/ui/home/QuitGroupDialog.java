/*
 * Confirmation dialog for quitting a group. Its title and message come from the arguments on first
 * creation and from saved state after recreation. When attached, it takes its listener from the
 * parent fragment if there is one, and from the activity otherwise. The positive button calls
 * onQuitConfirmed. The listener is dropped on detach, so clicks that arrive later do nothing.
 */
package cn.norvavio.qing.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

@SuppressWarnings("ALL")
public class QuitGroupDialog extends BaseFragmentActivity implements DialogInterface.OnClickListener {

    /**
     * Both keys serve for the creation arguments and for saved state, so callers must put the
     * title and message under them.
     */
    public static final String SAVE_STATE_DIALOG_TITLE = "save_state_dialog_title";
    public static final String SAVE_STATE_DIALOG_MSG = "save_state_dialog_msg";
    private String title = null;
    private String message = null;
    private QuitGroupDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        // When a parent fragment exists, the activity is not used even if it implements the
        // interface.
        Object listener = parent != null ? parent : activity;

        try {
            this.listener = (QuitGroupDialogListener) listener;
        } catch (ClassCastException e) {
            String tag = activity.toString();

            if (parent != null) {
                tag += " or " + parent.toString();
            }

            throw new ClassCastException(tag
                    + " must implement QuitGroupDialog.QuitGroupDialogListener");
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args;

        // Saved state takes precedence, and the arguments are read only on first creation.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString(SAVE_STATE_DIALOG_TITLE);
            this.message = savedInstanceState.getString(SAVE_STATE_DIALOG_MSG);
        } else {
            args = getArguments();
            assert args != null;
            this.title = args.getString(SAVE_STATE_DIALOG_TITLE);
            this.message = args.getString(SAVE_STATE_DIALOG_MSG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setPositiveButton(R.string.menu_item_yes, this);

        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVE_STATE_DIALOG_TITLE, title);
        outState.putString(SAVE_STATE_DIALOG_MSG, message);
    }

    /* Implements DialogInterface.OnClickListener */

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button has no case here, so it triggers no callback.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onQuitConfirmed();
                }
                break;
        }
    }
}
