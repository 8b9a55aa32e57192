/*
 * Routes clicks from the edit fragment's emotion and mention buttons to the fragment. The emotion
 * button swaps between the emotion panel and the soft keyboard, and the mention button opens the
 * mention picker.
 */
package cn.norvavio.qing.ui.publish;

import android.view.View;

import cn.norvavio.qing.R;

class EditFragmentClickListener implements View.OnClickListener {

    final PublishEditFragment fragment;

    EditFragmentClickListener(PublishEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_emotionpanel:
                // emotionShowing picks the direction, so each click swaps which of the panel and
                // the keyboard is visible.
                if (!fragment.emotionShowing) {
                    fragment.showEmotionPanel();
                    fragment.hideKeyboard();
                } else {
                    fragment.hideEmotionPanel();
                    fragment.showKeyboard();
                }
                break;
            case R.id.btn_mention_friend:
                fragment.openMentionPicker();
                break;
            default:
                assert false;
        }
    }
}
