/*
 * Supplies rows for the group list from a shared list of GroupInfo items. In that list, entries
 * whose type is "group_separator_item" are date headings and the rest are groups. Each item gets
 * view type 1 or 0 from that marker. getView inflates the matching layout once, keeps its views in
 * a GroupsViewHolder stored as the view's tag, and then fills them from the item. Group rows show
 * a plan icon, an optional status tag, the name, the share date and three counts; heading rows
 * show only the item's name.
 */
package cn.norvavio.qing.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class GroupsAdapter extends BaseAdapter {

    @Override
    public int getCount(){
        return items.size();
    }
    @Override
    public Object getItem(int position){
        return items.get(position);
    }
    /**
     * The item id is the position itself, which GroupsItemClickListener uses as the index it
     * forwards.
     */
    @Override
    public long getItemId(int position){
        return position;
    }
    /**
     * Heading entries report disabled, so the list does not treat them as clickable rows.
     */
    @Override
    public boolean isEnabled(final int position) {
        // 设置空格子不能点击
        if ("group_separator_item".equals(
                ((GroupInfo) items.get(position)).type)) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * The two values, 0 for a group and 1 for a heading, must stay below getViewTypeCount's 2, so
     * that a recycled view always has the layout its type expects.
     */
    @Override
    public int getItemViewType(int position) {
        if ("group_separator_item".equals(((GroupInfo) items.get(position)).type)) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Because recycling follows view type, a reused convertView's holder has the fields of the
     * right layout. Group rows use every holder field except separatorText; heading rows use only
     * separatorText.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;

        GroupsViewHolder holder;
        GroupInfo group = (GroupInfo)items.get(position);

        if (view == null) {
            holder = new GroupsViewHolder(this);
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.list_item_group, null);
                    holder.iconView = (ImageView) view.findViewById(R.id.group_icon);
                    holder.nameText = (ReEllipsizeTextView) view.findViewById(R.id.tv_group_name);
                    holder.dateText = (TextView) view.findViewById(R.id.tv_group_share_date);
                    holder.tagText = (TextView) view.findViewById(R.id.group_tag);
                    holder.docCountText = (TextView) view.findViewById(R.id.doc_count);
                    holder.memberCountText = (TextView) view.findViewById(R.id.tv_member_count);
                    holder.fileCountText = (TextView) view.findViewById(R.id.file_count);
                    break;

                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.list_item_group_time_separator,
                            null);
                    holder.separatorText = (TextView) view.findViewById(R.id.tx_time_text);
                    break;
            }

            // The holder is stored as the tag so that later calls on a recycled view skip
            // findViewById.
            view.setTag(holder);
        } else {
            holder = (GroupsViewHolder)view.getTag();
        }

        switch (viewType) {
            case 0:
                // The icon is first chosen from planType and then replaced if the group's type
                // marks quota as unpaid.
                holder.iconView.setImageResource(getIconResource(group.planType));

                // The type is compared with localized string resources. A type matching neither
                // shows no tag.
                if (group.type.equals(context.getString(R.string.cloud_group_quota_unpaid))) {
                    holder.iconView.setImageResource(R.drawable.group_icon_unpaid);
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.tagText.setBackgroundResource(R.drawable.tag_unpaid_bg);
                    holder.tagText.setText(context.getString(R.string.cloud_doc_group_quota_unpaid_promote));
                } else if (group.type.equals(context.getString(R.string.cloud_group_quota_near_due))) {
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.tagText.setBackgroundResource(R.drawable.tag_gonear_bg);
                    holder.tagText.setText(context.getString(R.string.cloud_doc_status_expired_soon));
                } else {
                    // A recycled row may still show a tag from an earlier group, so the tag must
                    // be hidden explicitly here.
                    holder.tagText.setVisibility(View.GONE);
                }

                holder.nameText.setText(group.name);
                // shareTime holds epoch seconds.
                holder.dateText.setText(FormatUtils.formatEpochSeconds(group.shareTime));
                // The counts are turned into strings first, because TextView.setText(int) would
                // read an int as a resource id.
                holder.docCountText.setText(String.valueOf(group.docCount));
                holder.memberCountText.setText(String.valueOf(group.memberCount));
                holder.fileCountText.setText(String.valueOf(group.fileCount));
                break;

            case 1:
                holder.separatorText.setText(group.name);
                break;
        }
        return view;
    }

    /**
     * Maps a plan type to an icon by comparing it with localized strings. Basic, free and any
     * unmatched type fall back to the base icon. bizType must not be null, since equals is called
     * on it.
     */
    private int getIconResource(final String bizType) {
        int iconId = R.drawable.group_icon_base;
        if (bizType.equals(context.getString(R.string.cloud_group_detail_widget_basic))
                || bizType.equals(context.getString(R.string.cloud_group_detail_widget_free))) {
            iconId = R.drawable.group_icon_base;
        } else if (bizType.equals(context.getString(R.string.cloud_group_detail_widget_one_month_advanced))) {
            iconId = R.drawable.group_icon_advanced;
        } else if (bizType.equals(context.getString(R.string.cloud_group_detail_widget_unpaid))) {
            iconId = R.drawable.group_icon_unpaid_plan;
        }
        return iconId;
    }

    private Context context = null;
    /**
     * The list holds both groups and heading entries; GroupsFragment passes in the same list it
     * keeps.
     */
    public ArrayList items = null;

    public GroupsAdapter(final Context context, final ArrayList items) {
        this.context = context;
        this.items = items;
    }

}
