/*
 * Shows the sort choice dialog. onAttach finds the listener, and buildDialog lists the sort names
 * with the saved sort type preselected. A pick goes to SortOptionClickListener, which tells the
 * listener and saves the new type.
 */
package cn.norvavio.qing.ui.filelist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.R;

public class SortDialogFragment extends BaseFragmentActivity {
	OnFileSortClickListener listener;

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		return buildDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		// Same lookup as the delete dialog: the parent fragment first, else the activity, which
		// must implement OnFileSortClickListener.
		Fragment fragment = getParentFragment();
		Object obj = fragment;
		if (obj == null) {
			obj = activity;
		}
		try {
			listener = (OnFileSortClickListener) obj;
		} catch (ClassCastException classcastexception) {
			String s = activity.toString();
			if (fragment != null) {
				s = (new StringBuilder()).append(s).append(" or ").append(fragment.toString()).toString();
			}
			throw new ClassCastException((new StringBuilder()).append(s)
					.append(" must implement OnFileSortClickListener").toString());
		}
		// The listener is assigned before super.onAttach; a failed cast names the activity and,
		// when there is one, the parent fragment.
		super.onAttach(activity);
		return;
	}

	private Dialog buildDialog() {
		AppPreferences settings = new AppPreferences(getActivity());
		// The saved type serves as the checked index, so sort types must line up with positions in
		// sort_item_name.
		int sortType = settings.getFileSortType();
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		builder.setCancelable(false);
		builder.setTitleResource(R.string.filelist_sort_title);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.sort_item_name), sortType, new SortOptionClickListener(this,
				settings));
		builder.setCancelable(true);
		return builder.create();
	}
}
