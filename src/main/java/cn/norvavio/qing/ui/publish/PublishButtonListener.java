/*
 * Click listener for the publish item's action view; starts publishing through the activity's
 * hideInputAndPublish.
 */
package cn.norvavio.qing.ui.publish;

import android.view.View;

class PublishButtonListener implements View.OnClickListener {
    final PublishActivity activity;

    PublishButtonListener(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideInputAndPublish();
    }
}
