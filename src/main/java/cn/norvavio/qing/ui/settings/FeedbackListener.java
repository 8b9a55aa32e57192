package cn.norvavio.qing.ui.settings;

import java.util.List;

/**
 * Registered in openFeedback; both callbacks ignore the list.
 */
class FeedbackListener implements com.umeng.fb.d.e {

    final SettingFragment fragment;

    FeedbackListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(List list) {

    }


    @Override
    public void b(List list) {

    }
}
