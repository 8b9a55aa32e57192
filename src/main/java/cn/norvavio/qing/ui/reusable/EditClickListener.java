/*
 * Handles taps on the edit and view entries of EditShowDialogFragment. It reads that dialog's
 * file, editor-app info and host listener, and dismisses the dialog once it is done.
 */
package cn.norvavio.qing.ui.reusable;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.util.AppPreferences;

class EditClickListener implements View.OnClickListener {
    final EditShowDialogFragment owner;

    EditClickListener(EditShowDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isEditable) {
            // 判断用户wps版本
            // Api >= 5.6, 不需要 QingApp.startSyncService()
            if (UiHelper.compareVersion(owner.user.versionName, "5.6") < 0) {
                QingApp.getInstance().startSyncService();
            }
            AppPreferences prefs = new AppPreferences(QingApp.getInstance());

            TransmissionNotifier.showDownloadDone(owner.getActivity(), owner.transmissionFile);

            // When the edit-tip preference is set, only the tip dialog for the local path is shown
            // and the file is not opened here.
            if (prefs.isEditTipShown()) {
                TipDialog.newInstance(owner.transmissionFile.localPath).show(owner.getFragmentManager(), "EditTipDlgTip");

            }
            else {
                if (owner.listener != null) {
                    owner.listener.onOpenInWps();
                }

                // If the editor app cannot open the local path, the path goes to the host's
                // onFilePathReady instead.
                if (!WpsLauncher.openFileInWps(owner.user, owner.transmissionFile.localPath)) {
                    if (owner.listener != null) {
                        owner.listener.onFilePathReady(owner.transmissionFile.localPath);
                    }
                }
            }
        }
        else {
            // 未安装WPS时的提示
            UiHelper.showToast(owner.getString(R.string.create_failure_tips));
        }
        // Runs on every branch, including the not-installed toast, so the choice dialog never
        // stays open after a tap.
        owner.dismiss();
    }
}
