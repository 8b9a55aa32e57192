package cn.norvavio.qing.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.journal.DeviceCompat;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level menu. Groups are title strings at fixed positions. Items are GroupInfo children shown
 * under the groups header, followed by one trailing extra row.
 */
public class NavigationMenuAdapter extends BaseExpandableListAdapter
{

    /**
     * Indices into groups. The click, expand and collapse listeners compare against these same
     * values, so the order of the groups list must match them.
     */
    public static int POSITION_USER = 0;
    public static int POSITION_SHARED = 1;
    public static int POSITION_RECENT = 2;
    public static int POSITION_STARRED = 3;
    public static int POSITION_TRASH = 4;
    public static int POSITION_GROUPS = 5;
    ActionListener actionListener;
    private ImageLoader avatarLoader;
    private Context context;
    public List groups;
    public ArrayList items;
    /**
     * Mirrors the expand state of the groups header. The expand and collapse listeners set it, and
     * binding reads it to pick the toggle icon.
     */
    public boolean expanded = false;

    /**
     * Both lists are kept as given, so later changes to them show up on the next refresh.
     */
    public NavigationMenuAdapter(Context context1, List list, ArrayList arraylist)
    {
        context = context1;
        groups = list;
        items = arraylist;
    }

    public void setAvatarLoader(ImageLoader imageloader)
    {
        avatarLoader = imageloader;
    }

    public void setActionListener(ActionListener actionlistener)
    {
        actionListener = actionlistener;
    }

    @Override
    public Object getChild(int i, int j)
    {
        // Returns null for the trailing extra row (j == items.size()) and for any group whose
        // title is not the matching string.
        if(((String)groups.get(i)).equals(context.getString(2131624339)) && j < items.size())
        {
            return items.get(j);
        } else
        {
            return null;
        }
    }

    @Override
    public long getChildId(int i, int j)
    {
        // The child id is just its index. Ids are not stable (see hasStableIds), so they must not
        // be kept across data changes.
        return j;
    }

    @Override
    public View getChildView(int i, int j, boolean flag, View view, ViewGroup viewgroup)
    {
        // Only the groups position builds child rows. Every other position returns null.
        if(i == POSITION_GROUPS)
        {
            GroupViewHolder groupviewholder;
            if(view == null)
            {
                view = LayoutInflater.from(context).inflate(2130903172, null);
                groupviewholder = new GroupViewHolder(this);
                groupviewholder.iconView = (ImageView)view.findViewById(2131296743);
                groupviewholder.subtitleView = (ReEllipsizeTextView)view.findViewById(2131296744);
                view.setTag(groupviewholder);
            } else
            {
                groupviewholder = (GroupViewHolder)view.getTag();
            }
            // A recycled row may move between a group and the extra row, so both the icon and the
            // text are set on every bind.
            if(j < items.size())
            {
                GroupInfo groupinfo = (GroupInfo)items.get(j);
                groupviewholder.iconView.setImageResource(getGroupIcon(groupinfo.groupType));
                groupviewholder.subtitleView.setText(groupinfo.name);
            } else
            {
                groupviewholder.iconView.setImageResource(2130837764);
                groupviewholder.subtitleView.setText(2131624000);
            }
        } else
        {
            view = null;
        }
        return view;
    }

    @Override
    public int getChildrenCount(int i)
    {
        if(((String)groups.get(i)).equals(context.getString(2131624339)))
        {
            // One row per item plus the trailing extra row. For example, 3 groups give 4 children,
            // and an empty list still gives 1.
            return getExtraChildCount();
        } else
        {
            return 0;
        }
    }

    private int getExtraChildCount()
    {
        return items.size() + 1;
    }

    /**
     * Every branch sets each subview's visibility and the row background. A recycled view can
     * arrive from another position, so any field left unset would keep stale state.
     */
    private void bindGroupView(View view, GroupViewHolder groupviewholder, int i)
    {
        String s = (String)groups.get(i);
        if(i == POSITION_USER)
        {
            // setBackground exists only from API 16. Older devices need the deprecated
            // setBackgroundDrawable.
            if(DeviceCompat.isJellyBeanOrLater())
            {
                view.setBackground(context.getResources().getDrawable(2130837935));
            } else
            {
                view.setBackgroundDrawable(context.getResources().getDrawable(2130837935));
            }
            groupviewholder.titleView.setVisibility(0);
            groupviewholder.subtitleView.setVisibility(8);
            groupviewholder.avatarView.setVisibility(0);
            groupviewholder.titleView.setText(s);
            groupviewholder.badgeView.setVisibility(0);
            groupviewholder.iconView.setVisibility(8);
            groupviewholder.toggleView.setVisibility(8);
            groupviewholder.dividerView.setVisibility(8);
            // Without a loader, the avatar falls back to a fixed image and the stored user face is
            // not read.
            if(avatarLoader != null)
            {
                AppPreferences preferences = new AppPreferences(context);
                avatarLoader.displayWithOptions(groupviewholder.avatarView, "user_face", preferences.getUserFace(), 2130837881, 2130837598, 2130837881, 2130837598, 2130837598);
            } else
            {
                groupviewholder.avatarView.setImageResource(2130837881);
            }
        } else
        {
            groupviewholder.titleView.setVisibility(8);
            groupviewholder.subtitleView.setVisibility(0);
            groupviewholder.subtitleView.setText(s);
            groupviewholder.badgeView.setVisibility(8);
            groupviewholder.avatarView.setVisibility(8);
            groupviewholder.iconView.setVisibility(0);
            if(i == POSITION_SHARED)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(2130837936));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(2130837936));
                }
                groupviewholder.iconView.setImageResource(2130837767);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_RECENT)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(2130837937));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(2130837937));
                }
                groupviewholder.iconView.setImageResource(2130837768);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_STARRED)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(2130837938));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(2130837938));
                }
                groupviewholder.iconView.setImageResource(2130837766);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_TRASH)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(2130837939));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(2130837939));
                }
                groupviewholder.iconView.setImageResource(2130837769);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_GROUPS)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(2130837940));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(2130837940));
                }
                groupviewholder.iconView.setImageResource(2130837765);
                // The position stored here is what GroupActionClickListener parses back on click.
                groupviewholder.toggleView.setTag(Integer.valueOf(i));
                groupviewholder.toggleView.setOnClickListener(new GroupActionClickListener(this));
                groupviewholder.toggleView.setVisibility(0);
                groupviewholder.dividerView.setVisibility(0);
                // The toggle icon reflects `expanded`, so the flag must be updated before this row
                // is bound again.
                if(expanded)
                {
                    groupviewholder.toggleView.setImageResource(2130837761);
                    return;
                } else
                {
                    groupviewholder.toggleView.setImageResource(2130837760);
                    return;
                }
            }
        }
    }

    /**
     * Compares the type with localized strings, so groupType must be non-null. Unmatched types
     * keep the default icon.
     */
    private int getGroupIcon(String s)
    {
        int i = 2130837762;
        if(s.equals(context.getString(2131624239)) || s.equals(context.getString(2131624240)))
        {
            i = 2130837762;
        } else
        {
            if(s.equals(context.getString(2131624242)))
            {
                return 2130837763;
            }
            if(s.equals(context.getString(2131624238)))
            {
                return 2130837759;
            }
        }
        return i;
    }

    @Override
    public Object getGroup(int i)
    {
        return groups.get(i);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int i)
    {
        return i;
    }

    @Override
    public View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup)
    {
        GroupViewHolder groupviewholder;
        // Inflates once and caches all seven subviews in the tag. Reused views take their holder
        // from the tag instead of calling findViewById again.
        if(view == null)
        {
            view = LayoutInflater.from(context).inflate(2130903173, null);
            groupviewholder = new GroupViewHolder(this);
            groupviewholder.avatarView = (ImageView)view.findViewById(2131296745);
            groupviewholder.titleView = (ReEllipsizeTextView)view.findViewById(2131296750);
            groupviewholder.badgeView = (ImageView)view.findViewById(2131296746);
            groupviewholder.iconView = (ImageView)view.findViewById(2131296747);
            groupviewholder.subtitleView = (ReEllipsizeTextView)view.findViewById(2131296751);
            groupviewholder.toggleView = (ImageView)view.findViewById(2131296748);
            groupviewholder.dividerView = view.findViewById(2131296749);
            view.setTag(groupviewholder);
        } else
        {
            groupviewholder = (GroupViewHolder)view.getTag();
        }
        bindGroupView(view, groupviewholder, i);
        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions, so they shift whenever the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int j)
    {
        // Every child row is selectable, including the trailing extra row.
        return true;
    }
}
