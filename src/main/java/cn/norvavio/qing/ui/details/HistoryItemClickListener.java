/*
 * Handles taps inside one history row. A tap on action_button reads the LastRemark at the stored
 * position from the adapter's records and passes the remark creator's name to the adapter's
 * UrlSelectListener.
 */
package cn.norvavio.qing.ui.details;

import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.LastRemark;

class HistoryItemClickListener implements View.OnClickListener {

    /* package */ final HistoryListAdapter adapter;

    private int position;

    public HistoryItemClickListener(HistoryListAdapter adapter, int index) {
        super();
        this.adapter = adapter;
        this.position = index;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other view that shares this listener is ignored.
        if (id == R.id.action_button) {
            LastRemark remark = (LastRemark) this.adapter.records.get(position);
            this.adapter.urlListener.onUrlSelected(remark.creator.name);
        }
    }

}
