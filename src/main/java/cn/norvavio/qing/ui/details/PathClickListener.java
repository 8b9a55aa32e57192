/*
 * Sends a tap on the history button to the owner's history callback, and does nothing while none
 * is set.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

class PathClickListener implements View.OnClickListener {
    /* package */ final FileOperationsView owner;

    PathClickListener(FileOperationsView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.historyCallback != null) {
            this.owner.historyCallback.onHistoryClick();
        }
    }
}
