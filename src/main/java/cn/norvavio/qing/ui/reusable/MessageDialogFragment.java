/*
 * Shows a non-cancelable message dialog with an OK button and an optional cancel button, and
 * reports OK to the host. newInstance packs the title, message, cancel flag and any extra
 * arguments into the fragment arguments. onAttach resolves the host's MessageDialogListener, and
 * onCreateDialog builds the dialog from the arguments. The extras travel with the dialog, so the
 * host can read them through getExtraArgument when confirmed.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class MessageDialogFragment extends BaseFragmentActivity implements android.content.DialogInterface.OnClickListener {
    private MessageDialogListener listener;

    /**
     * 创建提示信息
     * @param message
     * @param buttonLabel
     * @param showCancel
     * @param extraArguments
     * @return
     */
    public static MessageDialogFragment newInstance(String message, String buttonLabel, boolean showCancel, Map extraArguments) {
        Bundle bundle = new Bundle();
        // The first text is the title (key_title), the second the message (key_message).
        bundle.putString("key_title", message);
        bundle.putString("key_message", buttonLabel);
        bundle.putBoolean("key_show_cancel", showCancel);
        if (extraArguments != null) {
            for (Map.Entry entry : (Set<Map.Entry>) extraArguments.entrySet()) {
                // Keys must be Strings and values Serializable, or the casts throw. Null or empty
                // keys are skipped, and a key "fileId" is stored as "key_extra_arguments_fileId".
                String key = (String) entry.getKey();

                if (!TextUtils.isEmpty(key)) {
                    bundle.putSerializable("key_extra_arguments_" + key, (Serializable) entry.getValue());
                }
            }
        }

        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * 创建提示信息
     * @param message 对话框上方标题
     * @param buttonLabel 对话框中间的说明标签
     * @param showCancel 是否显示“取消”按钮
     * @return
     */
    public static MessageDialogFragment newInstance(String message, String buttonLabel, boolean showCancel) {
        return newInstance(message, buttonLabel, showCancel, null);
    }

    public Serializable getExtraArgument(String key) {
        Bundle bundle = this.getArguments();
        // Uses the same prefix as newInstance; null when there are no arguments or nothing was
        // stored under the key.
        return bundle == null ? null : bundle.getSerializable("key_extra_arguments_" + key);
    }

    /**
     * 从父Fragment或Activity获取监听器
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = this.getParentFragment();

        // 向该dialog展示的context注册的MessageDialogListener
        Object context = parent != null ? parent : activity;
        try {
            // A host that does not implement MessageDialogListener fails here with a
            // ClassCastException naming the objects checked.
            this.listener = (MessageDialogListener) context;
        } catch (ClassCastException e) {
            String message = activity.toString();
            if (parent != null) {
                message = message + " or " + parent.toString();
            }
            message = message + " must implement MessageDialog.MessageDialogListener";
            throw new ClassCastException(message);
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
        // With cancelable off, back presses and outside taps do not close the dialog.
        this.setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /**
         *对话框中的提示内容、标签以及“确定”按钮
         */
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        Bundle bundle = this.getArguments();
        builder.setTitle(bundle.getString("key_title"));
        builder.setMessage(bundle.getString("key_message"));
        // The R.string.ok button is registered as negative and routed to onClick. The cancel
        // button is added only when key_show_cancel is true, and it has no handler of its own.
        builder.setNegativeButton(R.string.ok, this);
        if (bundle.getBoolean("key_show_cancel")) {
            builder.setPositiveButton(R.string.cancel, null);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.listener != null) {
            // The tag given at show time serves as the dialog's id, so a host with several dialogs
            // tells them apart by it; dismiss runs even without a listener.
            this.listener.onMessageConfirmed(this, this.getTag());
        }
        this.dismiss();
    }
}
