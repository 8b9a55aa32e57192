/*
 * Builds the confirm dialogs and the check-code dialog that LightlinkShareFragment2 shows, and
 * reports the user's choice back. newInstance packs the title resource, message, button flags,
 * list mode and check code into the arguments, and onCreateDialog reads them to build the dialog
 * with CustomAlertDialogBuilder. onAttach takes the listener from the parent fragment or, if there
 * is none, from the activity, and onDetach clears it. The confirm button reaches onClick, which
 * passes the title resource id to onConfirm so the receiver can tell the dialogs apart. Taps on
 * list items go through ChkcodeItemClickListener instead.
 */
package cn.norvavio.qing.ui.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class LightlinkShareDialog extends BaseFragmentActivity implements
        DialogInterface.OnClickListener {
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MESSAGE = "key_message";
    private static final String KEY_POSITIVE = "key_posivite";
    private static final String KEY_NEGATIVE = "key_negative";
    private static final String KEY_IS_ITEMS = "key_is_items";
    private static final String KEY_CHKCODE = "key_chkcode";

    /**
     * The title string resource id, which is also the value passed to onConfirm. It is saved and
     * restored so the value survives recreation.
     */
    private int titleId;
    /**
     * Package-private so that ChkcodeItemClickListener can call it. It is null before attach and
     * after detach.
     */
    LightlinkShareDialogListener listener;

    /**
     * When the message argument is non-empty it is set as the dialog title, not as body text. A
     * null check code adds no check-code line.
     */
    public static LightlinkShareDialog newInstance(int titleId, String message,
            boolean positive, boolean negative, boolean isItems, String chkcode) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleId);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_POSITIVE, positive);
        args.putBoolean(KEY_NEGATIVE, negative);
        args.putBoolean(KEY_IS_ITEMS, isItems);
        args.putString(KEY_CHKCODE, chkcode);
        LightlinkShareDialog fragment = new LightlinkShareDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the value saved under the same "StringTAG" key in onSaveInstanceState.
        if (savedInstanceState != null) {
            titleId = savedInstanceState.getInt("StringTAG");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("StringTAG", titleId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        // the listener is the parent fragment if there is one, else the activity
        Object findThis = parent != null ? parent : activity;
        try {
            // If the cast fails, the exception is thrown again with the activity and, when
            // present, the parent fragment named in its text.
            listener = (LightlinkShareDialogListener) findThis;
        } catch (ClassCastException e) {
            String thrower = activity.toString();
            if (parent != null) {
                thrower += " or " + parent.toString();
            }
            throw new ClassCastException(thrower
                    + " must implement LightlinkShareDialog.LightlinkShareDialogListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
                getActivity());

        Bundle args = getArguments();
        // The id is read again from the arguments, so onConfirm receives the id this dialog was
        // created with.
        titleId = args.getInt(KEY_TITLE);
        // getString throws for an unknown id. The check below rejects an id whose text is empty.
        final String title = getString(titleId);
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException(
                    "title CANNOT be found! have set well in the titleId?");
        }

        String chkcode = args.getString(KEY_CHKCODE);
        // message
        String message = title;
        // With a check code the line becomes the chk_code_plain_text label, then ": ", then the
        // code. For example, code abcd gives the label followed by ": abcd". Without a code the
        // title text is shown.
        if (!TextUtils.isEmpty(chkcode)) {
            message = getString(R.string.chk_code_plain_text) + ": "
                    + chkcode;
        }
        // The dialog shows a message or a list, not both, so with items this line is the title.
        if (args.getBoolean(KEY_IS_ITEMS)) {
            builder.setTitle(message);
        } else {
            builder.setMessage(message);
        }

        // This title is set after the block above, so it is the last title passed to the builder.
        String titleTemp = args.getString(KEY_MESSAGE);
        if (!TextUtils.isEmpty(titleTemp)) {
            builder.setTitle(titleTemp);
        }

        // items?
        boolean isItems = args.getBoolean(KEY_IS_ITEMS);
        if (isItems) {
            int capacity = 2;
            String[] items = new String[capacity];

            int count = 0;
            // The item order must match ChkcodeItemClickListener: index 0 is reset and index 1 is
            // close.
            items[count++] = getString(R.string.reset_chk_code);
            items[count++] = getString(R.string.close_chk_code);

            builder.setItems(items, new ChkcodeItemClickListener(this));
        }

        // KEY_POSITIVE adds the confirm button, wired to onClick. KEY_NEGATIVE adds the cancel
        // button, which has no listener.
        if (args.getBoolean(KEY_POSITIVE)) {
            builder.setPositiveButton(R.string.dialog_confirm, this);
        }
        if (args.getBoolean(KEY_NEGATIVE)) {
            builder.setNegativeButton(R.string.dialog_cancel, null);
        }

        builder.setCancelable(true);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is null after onDetach(). The callback is then skipped, but the following
        // call still runs.
        if (listener != null) {
            listener.onConfirm(titleId);
        }

        dismiss();
    }

}
