/*
 * Confirmation dialog built from arguments packed by newInstance: a title, a message, whether to
 * show a cancel button, and an integer operation type to hand back. On attach it binds to the
 * parent fragment if there is one, or else to the host activity, as the DialogResultListener.
 * Pressing OK reports the operation type to that listener and then dismisses the dialog. Back
 * presses do not close it.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class ConfirmDialog extends BaseFragmentActivity implements DialogInterface.OnClickListener {

    /**
     * Every setting goes into the arguments Bundle rather than into fields, so the values survive
     * when the framework recreates the dialog.
     */
    public static ConfirmDialog newInstance(String title, String message, boolean hasCancel, int operationType) {

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_CANCEL, hasCancel);
        args.putInt(KEY_OPERATION_TYPE, operationType);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private DialogResultListener listener = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment takes precedence. The activity is used only when the dialog is not
        // nested in another fragment.
        Fragment parent = getParentFragment();
        Object aimListener;
        if (parent != null) {
            aimListener = parent;
        } else {
            aimListener = activity;
        }

        // A host that does not implement DialogResultListener makes attach fail with a
        // ClassCastException. Its message names the activity and, when present, the parent
        // fragment.
        try {
            this.listener = (DialogResultListener) aimListener;
        } catch (ClassCastException e) {
            String msg = activity.toString();
            if (parent != null) {
                msg += " or ";
                msg += parent.toString();
            }

            throw new ClassCastException(msg + " must implement CheckInfoDialog.CheckInfoDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared on detach, and onClick checks for null, so a late click does not
        // call into a host that is gone.
        this.listener = null;

        super.onDetach();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do NOT response to Back-button
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(activity);

        Bundle args = getArguments();
        builder.setTitle(args.getString(KEY_TITLE));
        builder.setMessage(args.getString(KEY_MESSAGE));
        // Only the positive button routes through onClick. The optional cancel button is given no
        // listener of its own.
        builder.setPositiveButton(R.string.ok, this);
        if (args.getBoolean(KEY_CANCEL)) {
            builder.setNegativeButton(R.string.cancel, null);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the listener is missing, the callback is skipped but the dialog is still dismissed
        // below.
        if (DialogInterface.BUTTON_POSITIVE == which && listener != null) {
            Bundle args = getArguments();
            listener.onResult(args.getInt(KEY_OPERATION_TYPE));
        }

        dismiss();
    }

    private static final String KEY_TITLE = "key_title";

    private static final String KEY_MESSAGE = "key_message";

    private static final String KEY_CANCEL = "key_show_cancel";

    private static final String KEY_OPERATION_TYPE = "key_operation_type";
}
