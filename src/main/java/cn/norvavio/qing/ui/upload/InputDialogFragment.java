/*
 * Dialog that asks for a new folder's name. onAttach binds the InputListener, preferring the
 * parent fragment, and createDialog builds an alert with an edit field. ConfirmClickListener reads
 * the text from inputView and passes it to that listener.
 */
package cn.norvavio.qing.ui.upload;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.R;

public class InputDialogFragment extends BaseFragmentActivity {

	/**
	 * Assigned in createInputView; ConfirmClickListener reads its text when OK is pressed.
	 */
	EditText inputView;
	InputListener listener;

	public InputDialogFragment() {
	}

	@Override
	public void onAttach(Activity activity) {

		// A non-null parent fragment takes precedence over the host activity as the listener.
		Fragment target = getParentFragment();
		Object listenTarget = activity;
		if (target != null) {
			listenTarget = target;
		}

		try {
			// Only the parent fragment is checked when one exists; otherwise the activity must
			// implement InputListener.
			listener = (InputListener) listenTarget;
		} catch (ClassCastException e) {
			String msg = activity.toString();
			if (target != null)
				msg += " or " + target.toString();
			throw new ClassCastException(msg + " must implement ActionListener");
		}
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private Dialog createDialog() {
		CustomAlertDialogBuilder alertdialogBuilder = new CustomAlertDialogBuilder(getActivity());
		CustomAlertDialogBuilder builder = alertdialogBuilder;
		alertdialogBuilder.setCancelable(false);
		builder.setTitleResource(R.string.upload_new_folder_title);
		builder.setPositiveButton(R.string.upload_input_ok, new ConfirmClickListener(
				this));
		builder.setNegativeButton(R.string.upload_input_cancel, new DismissClickListener(
				this));
		// The view is created here, so inputView is non-null only once the dialog has been built.
		builder.setView(createInputView());
		return builder.create();
	}

	private View createInputView() {
		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View view = inflater.inflate(R.layout.qing_dialog_edit, null, false);
		inputView = (EditText) view.findViewById(R.id.input);
		inputView.setHint(R.string.upload_new_folder_hint);
		return view;
	}

}
