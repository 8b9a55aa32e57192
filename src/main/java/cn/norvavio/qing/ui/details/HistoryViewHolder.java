/*
 * Holds one history row's child views. HistoryListAdapter looks them up once when it inflates the
 * row and stores the holder as the row's tag for reuse.
 */
package cn.norvavio.qing.ui.details;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.widget.ReEllipsizeTextView;

class HistoryViewHolder {
    
    /* package */ final HistoryListAdapter adapter;
    
    HistoryViewHolder(HistoryListAdapter adapter) {
        this.adapter = adapter;
    }
    RelativeLayout container;
    ImageView icon;
    ReEllipsizeTextView nameView;
    ReEllipsizeTextView infoView;
    TextView descriptionView;
    TextView timeView;
    ImageView actionButton;

}
