/*
 * Supplies the rows of the upload action list. Each row shows an ActionItem's icon and label, and
 * its container carries the icon id as its tag plus an ActionClickListener that forwards taps to
 * the listener held here. ActionClickListener reads that listener only at tap time, so setting it
 * after the rows are built still takes effect.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;

import java.util.ArrayList;

public class ActionListAdapter extends BaseAdapter {

    /**
     * Package-visible so that ActionClickListener can read it; while it is null, row taps do
     * nothing.
     */
    UploadActionListener listener;
    /**
     * Expected to hold only ActionItem objects, because getView casts each element it binds.
     */
    private ArrayList items;
    private Context context;
    private ActionViewHolder viewHolder;

    public void setActionListener(UploadActionListener listener) {
        this.listener = listener;
    }

    public ActionListAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are inflated and looked up only for fresh rows; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ActionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_list, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.upload_dialog_item_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.upload_dialog_item_label);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.progress_item_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActionViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(((ActionItem) items.get(position)).iconRes);
        viewHolder.container.setTag(((ActionItem) items.get(position)).iconRes);
        // A new listener is attached on every bind, and it dispatches by the icon tag set just
        // above, so a recycled row follows its current item.
        viewHolder.container.setOnClickListener(new ActionClickListener(this));
        viewHolder.label.setText(((ActionItem) items.get(position)).label);
        return convertView;
    }
}
