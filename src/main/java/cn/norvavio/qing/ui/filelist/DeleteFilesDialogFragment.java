/*
 * Builds the delete confirmation dialog. newInstance stores the file count in the arguments,
 * onAttach finds the listener that receives the confirmation, and onCreateDialog reads the count
 * back to pick the title. Confirming calls the listener's onDeleteConfirmed through
 * DeleteConfirmClickListener.
 */
package cn.norvavio.qing.ui.filelist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.R;

public class DeleteFilesDialogFragment extends BaseFragmentActivity {
	OnDeleteFilesListener listener;
	private int fileCount;

	/**
	 * The count is stored in the arguments under "size" so it survives the fragment being
	 * recreated; loadArguments reads the same key.
	 */
	public static DeleteFilesDialogFragment newInstance(int i) {
		Bundle bundle = new Bundle();
		bundle.putInt("size", i);
		DeleteFilesDialogFragment deletefilesdialogfragment = new DeleteFilesDialogFragment();
		deletefilesdialogfragment.setArguments(bundle);
		return deletefilesdialogfragment;
	}

	private void loadArguments() {
		fileCount = getArguments().getInt("size");
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		return buildDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		// The listener is the parent fragment if there is one, otherwise the activity. If the cast
		// fails, the exception names both.
		Fragment fragment = getParentFragment();
		Object obj = fragment;
		if (obj == null) {
			obj = activity;
		}
		try {
			listener = (OnDeleteFilesListener) obj;
		} catch (ClassCastException classcastexception) {
			String s = activity.toString();
			if (fragment != null) {
				s = (new StringBuilder()).append(s).append(" or ").append(fragment.toString()).toString();
			}
			throw new ClassCastException((new StringBuilder()).append(s)
					.append(" must implement OnDeleteFilesListener").toString());
		}
		super.onAttach(activity);
	}

	private Dialog buildDialog() {
		loadArguments();
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		builder.setMessageResource(R.string.filelist_delete_message);
		// Only a count of exactly 1 gets the singular title; 0, 2 and anything larger get the
		// plural one.
		if (fileCount == 1) {
			builder.setTitleResource(R.string.filelist_delete_title_one);
		} else {
			builder.setTitleResource(R.string.filelist_delete_title_many);
		}
		// The confirm listener is on the negative button, labelled with the OK string; the
		// positive button, labelled cancel, has no listener.
		builder.setNegativeButton(R.string.upload_input_ok, new DeleteConfirmClickListener(this));
		builder.setPositiveButton(R.string.filelist_dialog_cancel, null);
		builder.setCancelable(false);
		return builder.create();
	}
}
