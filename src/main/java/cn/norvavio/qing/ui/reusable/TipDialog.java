/*
 * Non-cancelable tip dialog about editing in WPS. newInstance stores the text under TipPopdlg, and
 * onAttach picks the callback target. onCreateDialog looks up the WPS app, reads the text into
 * tipText and wires the OK button to OkClickListener. That listener reads callback, checkBox,
 * tipText and wpsInfo straight from this object.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class TipDialog extends BaseFragmentActivity {

	private Button confirmButton;
	/**
	 * Package-visible so OkClickListener can read these fields; checkBox, tipText and wpsInfo are
	 * set in onCreateDialog.
	 */
	EditShowListener callback;
	CheckBox checkBox;
	String tipText;
	WpsAppInfo wpsInfo;

	public static TipDialog newInstance(String text) {
		TipDialog d = new TipDialog();
		d.setCancelable(false);
		Bundle args = new Bundle();
		args.putString("TipPopdlg", text);
		d.setArguments(args);
		return d;
	}

	/**
	 * Uses getParentFragment() when non-null, otherwise the activity. If that object does not implement
	 * EditShowListener, callback stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Object parent = getParentFragment();
		if (parent == null) {
			parent = activity;
		}
		try {
			callback = (EditShowListener) parent;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onDetach() {
		// Cleared so the callback is not held after onDetach().
		callback = null;
		super.onDetach();
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		// wpsInfo is null when no installed package qualifies in findWpsApp.
		wpsInfo = WpsLauncher.findWpsApp(getActivity());
		// The value stored with putString is read back through getSerializable; a String is
		// Serializable, so the cast holds.
		tipText = (String) getArguments().getSerializable("TipPopdlg");
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		builder.setTitle(getString(R.string.tips_title));
		View contentView = getActivity().getLayoutInflater()
				.inflate(R.layout.edit_tips, null, false);

		checkBox = (CheckBox) contentView.findViewById(R.id.edittip_remind_checkbox);
		confirmButton = (Button) contentView.findViewById(R.id.edittip_ok_button);
		bindListeners();
		builder.setView(contentView);
		return builder.create();
	}

	// define listeners
	void bindListeners() {
		confirmButton.setOnClickListener(new OkClickListener(this));
	}
}
