/*
 * Handles the two buttons of the join-group screen.
 */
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
        // The action button goes home when joining is denied and opens the group when the user is
        // already a member; otherwise it copies the typed check code into the activity and calls
        // joinGroup. The reload button fetches the group info again.
        switch (v.getId()) {
            case R.id.action_button:
                if (activity.isJoinDenied())
                    activity.exitToHome();
                else if (activity.isMember)
                    activity.openQuanZi(activity.groupInfo);
                else {
                    activity.chkCode = activity.chkCodeEdit.getEditableText().toString();
                    activity.joinGroup();
                }
                break;
            case R.id.action_reload:
                activity.fetchGroupInfo();
                break;
        }
    }
}
