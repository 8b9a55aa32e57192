/*
 * Shows a non-cancelable progress dialog with a title, a message, a 0-to-100 progress bar and a
 * cancel button. Setters store each value and push it to the live view only when the dialog and
 * that view exist, so they work before or after showing. onCreateDialog applies the stored values,
 * and onSaveInstanceState and onCreate carry them across recreation. onCancel forwards
 * cancellation to the listener set with setOnCancelListener.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class ProgressDialogFragment extends BaseFragmentActivity {
    /**
     * Not saved with the other state, so after recreation it stays null until the host sets it
     * again.
     */
    private DialogInterface.OnCancelListener cancelListener;
    private String title;
    private String message;
    private TextView messageView;
    /**
     * Starts true, so the bar shows no value until setIndeterminate(false) is called.
     */
    private boolean indeterminate = true;
    private int progress = 0;
    private ProgressBar progressBar;

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setTitle(this.title);
        }
    }

    public void setMessage(String message) {
        this.message = message;

        if (this.getDialog() != null && this.messageView != null) {
            this.messageView.setText(message);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;

        if (this.getDialog() != null && this.progressBar != null) {
            this.progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;

        if (this.getDialog() != null && this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not cancel the dialog; the cancel button still does
        // through CancelClickListener.
        this.setCancelable(false);

        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
            this.indeterminate = savedInstanceState.getBoolean("indeterminate");
            this.progress = savedInstanceState.getInt("progress");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", this.title);
        outState.putString("message", this.message);
        outState.putBoolean("indeterminate", this.indeterminate);
        outState.putInt("progress", this.progress);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        // The title is shown through the builder's message slot, while setTitle on a live dialog
        // calls Dialog.setTitle.
        builder.setMessage(this.title);
        builder.setPositiveButton(R.string.progress_cancel, new CancelClickListener(this)); // 取消按钮

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.progress_dialog_layout, null, false);

        messageView = (TextView) rootView.findViewById(R.id.progress_message_view);
        messageView.setText(this.message);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Progress is a percentage: setProgress(45) fills 45 of 100.
        progressBar.setMax(100);
        progressBar.setProgress(this.progress);
        progressBar.setIndeterminate(this.indeterminate);

        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The superclass runs first, then the host's listener, if set, receives the same dialog.
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }
}
