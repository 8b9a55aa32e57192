/*
 * Shows a modal loading message taken from the argument bundle. newInstance stores the text under
 * the message key, and onCreateDialog inflates loading_dialog and puts that text into
 * loading_message. onCancel forwards to a listener set through setOnCancelListener before the base
 * handling. Only savedTag goes into the saved state; the cancel listener is a plain field.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class LoadingDialog extends BaseFragmentActivity {
    private DialogInterface.OnCancelListener cancelListener;
    private String savedTag;
    
    /**
     * Arguments are set here so onCreateDialog can read them; an instance built without them
     * leaves the message view as inflated.
     */
    public static LoadingDialog newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("message", msg);
        LoadingDialog dialog = new LoadingDialog();
        dialog.setArguments(args);
        return dialog;
    }
    
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            savedTag = state.getString("StringTAG");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same "StringTAG" key that onCreate(Bundle) reads back.
        outState.putString("StringTAG", savedTag);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.loading_dialog, null, false);
        TextView messageView = (TextView) contentView
                .findViewById(R.id.loading_message);
        Bundle args = getArguments();
        if (args != null) {
            String message = args.getString("message");
            messageView.setText(message);
        }
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity())
                .setView(contentView);
        Dialog dialog = builder.create();
        // Touches outside the dialog do not cancel it, so onCancel runs only for other cancel
        // routes.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener runs before super.onCancel, so it sees the dialog before the base class
        // reacts.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }
}
