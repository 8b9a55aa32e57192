package cn.norvavio.qing.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.util.AppPreferences;

/**
 * Shows the debug server stored in preferences and, on OK, stores the edited value and uses it
 * as the server URL (an empty value goes back to the default server).
 */
public class ServerSettingDialog extends BaseFragmentActivity implements DialogInterface.OnClickListener {
    private EditText serverEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_setserver, null);
        serverEdit = (EditText) rootView.findViewById(R.id.edit_server);
        if (savedInstanceState == null) {
            serverEdit.setText(new AppPreferences(QingApp.getInstance()).getDebugServer());
        }

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.set_server_title));
        builder.setView(rootView);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QingApp.getInstance().saveLoginName(serverEdit.getText().toString().trim());
        dismiss();
    }
}
