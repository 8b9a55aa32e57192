/*
 * Opens the history screen for the fragment's current file. It starts HistoryActivity for a result
 * with request code 10104, passing the fragment's sid and the file's id and name, then applies the
 * bottom enter and exit animations.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.history.HistoryActivity;

class HistoryNavigationCallback implements HistoryClickListener {

    HistoryNavigationCallback(DetailsFragment owner) {
        this.owner = owner;
    }

    /* package */ final DetailsFragment owner;

    @Override
    public void onHistoryClick() {
        this.owner.getActivity().startActivityForResult(
                HistoryActivity.createIntent(this.owner.getActivity(), this.owner.sid,
                        this.owner.cardInfo.file.fileId, this.owner.cardInfo.file.fileName),
                10104);
        this.owner.getActivity().overridePendingTransition(R.anim.bottom_enter, R.anim.bottom_exit);
    }
}
