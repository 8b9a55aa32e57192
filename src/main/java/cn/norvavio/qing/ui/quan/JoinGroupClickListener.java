package cn.norvavio.qing.ui.quan;

import android.view.View;

import cn.norvavio.qing.R;

class JoinGroupClickListener implements View.OnClickListener {
    final JoinGroupActivity activity;

    JoinGroupClickListener(JoinGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // OK leaves to home when required, opens the group when the user is already a member, and
        // otherwise joins with the entered check code. Retry fetches the group again.
        switch (v.getId()) {
            case R.id.btn_ok:
                if (activity.shouldExitToHome())
                    activity.exitToHome();
                else if (activity.isMember)
                    activity.showGroupInfo(activity.groupInfo);
                else {
                    activity.chkCode = activity.chkCodeEdit.getEditableText().toString();
                    activity.joinGroup();
                }
                break;
            case R.id.btn_retry:
                activity.fetchGroupInfo();
                break;
        }
    }
}
