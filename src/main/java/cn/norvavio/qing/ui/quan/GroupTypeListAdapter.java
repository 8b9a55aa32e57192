/*
 * Builds one row view per CreationInfo group type, keeps it, and tracks which single row is
 * selected. getView creates rows lazily and caches them in holders by position. Each row's
 * AdapterItemClickListener clears all flags, marks its own position, calls refreshItems to repaint
 * every checkbox, then notifies itemClickListener. The constructor selects position 0, so
 * getSelectedType has a value from the start.
 */
package cn.norvavio.qing.ui.quan;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.CreationInfo;

import java.util.ArrayList;

public class GroupTypeListAdapter {
    private Context context;
    /**
     * Raw list of CreationInfo items; its indices are the positions used in selectedFlags and
     * holders.
     */
    private ArrayList groupTypes;
    private SparseBooleanArray selectedFlags;   // 选中的标记
    private CreationInfo selectedType;          // 选中的类型
    /**
     * Row holders cached by position, appended in order by getView.
     */
    private ArrayList holders;
    /**
     * Holder most recently fetched or built by getView; it is only meaningful during that call.
     */
    private GroupTypeViewHolder holder;
    ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    public GroupTypeListAdapter(Context context, ArrayList dataList) {
        this.context = context;
        this.groupTypes = dataList;
        this.holders = new ArrayList();
        clearSelection();
        // The list must hold at least one item, because setSelected(0, true) reads
        // groupTypes.get(0).
        setSelected(0, true);
    }

    /**
     * Rebuilds selectedFlags with a false entry for every position 0..n-1 and leaves selectedType
     * unchanged.
     */
    public void clearSelection() {
        if (selectedFlags == null)
            selectedFlags = new SparseBooleanArray();
        else {
            selectedFlags.clear();
        }
        for (int i = 0; i < groupTypes.size(); i++) {
            selectedFlags.put(i, false);
        }
    }

    public int getCount() {
        return groupTypes.size();
    }

    public CreationInfo getSelectedType() {
        return selectedType;
    }

    public void setSelected(int pos, boolean checked) {
        // selectedType is taken from pos whatever checked is, so a call with false still changes
        // the selected type.
        selectedFlags.delete(pos);
        selectedFlags.put(pos, checked);
        selectedType = (CreationInfo) groupTypes.get(pos);
    }

    /**
     * indexOfValue gives the index inside the sparse array, which equals the position because
     * clearSelection stores keys 0..n-1; it gives -1 when no flag is true.
     */
    public int getSelectedPosition() {
        return selectedFlags.indexOfValue(true);
    }

    public void refreshItems() {
        // getView is called here only to update the cached rows in place; the returned views are
        // not used.
        for (int i = 0; i < groupTypes.size(); ++i) {
            getView(i);
        }
    }

    public View getView(int position) {
        // A position past the cache builds a new holder; for example, with 2 rows cached, position
        // 2 builds and appends the third. Positions must therefore first be requested in order,
        // because new holders are appended at the end rather than stored at their position.
        if (holders.size() - 1 < position) {
            holder = new GroupTypeViewHolder(this);
            holder.rootView = View.inflate(context, R.layout.grouptype_layout, null);
            holder.titleView = (TextView) holder.rootView.findViewById(R.id.content_info);
            holder.subtitleView = (TextView) holder.rootView.findViewById(R.id.quota_info);
            holder.iconView = (ImageView) holder.rootView.findViewById(R.id.item_logo);
            holder.checkView = (ImageView) holder.rootView.findViewById(R.id.check_box);
            // The listener captures this position, so clicking this row always selects this item.
            holder.rootView.setOnClickListener(new AdapterItemClickListener(this, position));
            holders.add(holder);
        } else {
            holder = (GroupTypeViewHolder) holders.get(position);
        }

        CreationInfo creationInfo = (CreationInfo) groupTypes.get(position);
        String type = creationInfo.type;
        if ("normal".equalsIgnoreCase(type)) {
            holder.iconView.setImageResource(R.drawable.personal);
            // For normal groups, once usedCount reaches limitCount (for example 5 of 5), the plain
            // quota text is shown; below the limit (3 of 5), the used/limit pair is shown.
            if (creationInfo.limitCount <= creationInfo.usedCount) {
                holder.subtitleView.setText(context.getString(R.string.grouptype_quota_info_format, creationInfo.quota));
            } else {
                holder.subtitleView.setText(context.getString(R.string.grouptype_quota_info_3_format, creationInfo.usedCount, creationInfo.limitCount));
            }
        } else if ("team".equalsIgnoreCase(type)) {
            holder.iconView.setImageResource(R.drawable.personal_team);
            holder.subtitleView.setText(context.getString(R.string.grouptype_quota_info_format, creationInfo.quota));
        } else if ("advanced".equalsIgnoreCase(type)) {
            holder.iconView.setImageResource(R.drawable.enterprise);
            holder.subtitleView.setText(context.getString(R.string.grouptype_quota_info_format, creationInfo.quota));
        }
        // Types other than normal, team and advanced leave the icon and subtitle untouched, so a
        // cached row keeps what it showed before.
        holder.titleView.setText(context.getString(R.string.grouptype_content_info_format, creationInfo.contentCount, creationInfo.contentLimit));
        if (selectedFlags.get(position)) {
            holder.checkView.setImageResource(R.drawable.checkbox_on);
        } else {
            holder.checkView.setImageResource(R.drawable.checkbox_off);
        }
        return holder.rootView;
    }

    public View createEmptyView() {
        return View.inflate(context, R.layout.grouptype_empty_item, null);
    }
}
