/*
 * Dialog that shows a titled single-choice list of strings and reports the tapped position,
 * through ItemClickHandler, to an ItemCheckListener. That listener is the parent fragment if the
 * dialog is nested, or else the host activity. newInstance stores all settings in the arguments
 * Bundle.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class ListCheckDialog extends BaseFragmentActivity {

    ItemCheckListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Object parent = getParentFragment();

        // The host must implement ItemCheckListener, or this cast throws a ClassCastException at
        // attach time.
        this.listener = (ItemCheckListener) (parent == null ? activity : parent);
    }

    public Serializable getData() {
        // Returns the Serializable stored under "data" in the arguments, or null when there is
        // none. ItemClickHandler passes this value along with each click.
        return getArguments().getSerializable("data");
    }

    public static ListCheckDialog newInstance(String title, String[] data, boolean isChecked,
                                              String checkedDescription, boolean canCheck) {
        ListCheckDialog dialog = new ListCheckDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("list", data);

        // An empty or null description forces the check flag off. For example, isChecked true with
        // description "" stores has_check as false.
        if (TextUtils.isEmpty(checkedDescription)) {
            isChecked = false;
        }

        args.putBoolean("has_check", isChecked);
        args.putString("check_description", checkedDescription);
        args.putBoolean("enable_check", canCheck);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(activity);

        Bundle args = getArguments();
        builder.setTitle(args.getString("title"));

        // The title and the list are the only arguments read when the dialog is built.
        builder.setSingleChoiceItems(args.getStringArray("list"), -1,
                new ItemClickHandler(this));

        return builder.create();
    }

}
