/*
 * Feeds a list with LightlinkInfo rows. The item list is held by reference, and setItems swaps it
 * and notifies observers. getView inflates a row or reuses one, keeps its views in a
 * LightLinkViewHolder stored as the row's tag, then has bindHolder fill them from the item at that
 * position. Item ids are the positions themselves.
 */
package cn.norvavio.qing.ui.lightlink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.List;

//轻链接Adapter（数据源为lightlinks的集合）
public class LightLinkAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Raw list, but bindHolder casts each element to LightlinkInfo, so only such objects may be
     * put in it.
     */
    private List items;
    /**
     * Holder of the row most recently built or reused by getView; it is overwritten on every call
     * and handed to bindHolder as a parameter.
     */
    private LightLinkViewHolder holder;

    /**
     * 构造器
     * @param context 上下文
     * @param items 数据源
     */
    public LightLinkAdapter(Context context, List items)
    {
        this.context = context;
        this.items = items;
    }

    public void setItems(List items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so a click listener can turn an id back into an index
        // into items; position 3 gives id 3.
        return position;
    }

    /**
     * 创建或复用列表项布局并绑定数据
     * @param position position
     * @param convertView convertView
     * @param parent parent
     * @return 自定义列表项布局
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        //初始化列表项布局
        if(convertView == null)
        {
            // No parent is passed, so the row is not attached here; getView returns it for the
            // list to add.
            convertView = LayoutInflater.from(context).inflate(R.layout.options_menu_item, null);
            holder = new LightLinkViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.name = (ReEllipsizeTextView)convertView.findViewById(R.id.name);
            holder.info = (ReEllipsizeTextView)convertView.findViewById(R.id.info);
            holder.time = (ReEllipsizeTextView)convertView.findViewById(R.id.date);
            // Tagging lets a recycled convertView hand back its holder without repeating the
            // findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder = (LightLinkViewHolder)convertView.getTag();
        }
        //执行绑定Holder的任务
        bindHolder(holder, position);
        return convertView;
    }

    //将数据绑定到ViewHolder
    private void bindHolder(LightLinkViewHolder holder, int position)
    {
        LightlinkInfo linkInfo = (LightlinkInfo)this.items.get(position);
        holder.icon.setImageResource(MimeIcons.getIconRes(linkInfo.fileName));
        holder.name.setText(linkInfo.fileName);
        holder.info.setText(linkInfo.info);
        // The stored time is unboxed and passed to FormatUtils.formatEpochSeconds to get the
        // display text.
        holder.time.setText(FormatUtils.formatEpochSeconds(linkInfo.time.longValue()));
    }
}
