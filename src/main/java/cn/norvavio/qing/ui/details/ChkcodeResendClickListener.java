/*
 * On click, shows the resend-later text on the activity's confirm button and disables it, then
 * asks the activity to send a new receive request.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

import cn.norvavio.qing.R;

class ChkcodeResendClickListener implements View.OnClickListener {

    final InputChkcodeActivity activity;

    ChkcodeResendClickListener(InputChkcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmButton.setText(R.string.wps_qing_resend_later);
        activity.confirmButton.setEnabled(false);

        activity.sendReceiveRequest();
    }
}
