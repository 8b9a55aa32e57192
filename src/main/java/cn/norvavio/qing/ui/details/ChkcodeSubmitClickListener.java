package cn.norvavio.qing.ui.details;

import android.view.View;

/**
 * The submit button hands off entirely to the activity's exitLightlink.
 */
class ChkcodeSubmitClickListener implements View.OnClickListener {

    final InputChkcodeActivity activity;

    ChkcodeSubmitClickListener(InputChkcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitLightlink();
    }
}
