/*
 * Supplies the navigation drawer's expandable list. groups holds one title per section, at the
 * positions named by the POSITION constants. items holds GroupInfo entries shown as children of
 * the groups section, followed by one extra create-group row. getGroupView inflates or reuses a
 * section row and bindGroupView styles it by position, while getChildView does the same for child
 * rows. The expanded flag, set by the expand and collapse listeners, picks the groups toggle icon,
 * and taps on that toggle reach actionListener through GroupActionClickListener.
 */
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
import cn.norvavio.qing.R;

public class NavigationMenuAdapter extends BaseExpandableListAdapter
{

    /**
     * Section positions in groups. getGroupId returns the position itself, so
     * NavGroupClickListener compares these values with ids while the view code compares them with
     * positions. The order of titles in groups must follow these values.
     */
    public static int POSITION_USER = 0;
    public static int POSITION_SHARED = 1;
    public static int POSITION_RECENT = 2;
    public static int POSITION_STARRED = 3;
    public static int POSITION_TRASH = 4;
    public static int POSITION_GROUPS = 5;
    /**
     * Receives the section position when the groups toggle is tapped; GroupActionClickListener
     * reads this field directly.
     */
    ActionListener actionListener;
    /**
     * Optional; when it is null, the user row shows the default avatar instead.
     */
    private ImageLoader avatarLoader;
    private Context context;
    /**
     * Section titles. getChild and getChildrenCount find the groups section by matching its title
     * against the nav_section_groups string, while getChildView matches by POSITION_GROUPS. That
     * title must therefore sit at that position.
     */
    public List groups;
    public ArrayList items;
    /**
     * Chooses the toggle icon on the groups row; the expand and collapse listeners keep it in step
     * with the list.
     */
    public boolean expanded = false;

    /**
     * Keeps the given lists themselves, not copies, so later changes made by the caller show up at
     * the next rebind.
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

    /**
     * Returns a GroupInfo only for a real group; the trailing create-group row and children of
     * other sections give null. With three items, children 0 to 2 return entries and child 3
     * returns null.
     */
    @Override
    public Object getChild(int i, int j)
    {
        if(((String)groups.get(i)).equals(context.getString(R.string.nav_section_groups)) && j < items.size())
        {
            return items.get(j);
        } else
        {
            return null;
        }
    }

    /**
     * The child position doubles as its id, and ids are not declared stable.
     */
    @Override
    public long getChildId(int i, int j)
    {
        return j;
    }

    /**
     * Only the groups section has child views; other positions return null, which matches
     * getChildrenCount reporting no children there.
     */
    @Override
    public View getChildView(int i, int j, boolean flag, View view, ViewGroup viewgroup)
    {
        if(i == POSITION_GROUPS)
        {
            GroupViewHolder groupviewholder;
            // Child rows use their own layout and fill only iconView and subtitleView of the
            // holder; a recycled row already carries its holder as its tag.
            if(view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.nav_menu_group_list_item, null);
                groupviewholder = new GroupViewHolder(this);
                groupviewholder.iconView = (ImageView)view.findViewById(R.id.imgNavMenuGroupItemIcon);
                groupviewholder.subtitleView = (ReEllipsizeTextView)view.findViewById(R.id.txtNavMenuGroupName);
                view.setTag(groupviewholder);
            } else
            {
                groupviewholder = (GroupViewHolder)view.getTag();
            }
            // Indexes below items.size() are real groups; the single index equal to it is the
            // create-group row.
            if(j < items.size())
            {
                GroupInfo groupinfo = (GroupInfo)items.get(j);
                groupviewholder.iconView.setImageResource(getGroupIcon(groupinfo.groupType));
                groupviewholder.subtitleView.setText(groupinfo.name);
            } else
            {
                groupviewholder.iconView.setImageResource(R.drawable.nav_create_group_icon);
                groupviewholder.subtitleView.setText(R.string.nav_create_group);
            }
        } else
        {
            view = null;
        }
        return view;
    }

    /**
     * The groups section reports one more child than items holds, for the create-group row, so an
     * empty items list still yields one child. Every other section reports zero.
     */
    @Override
    public int getChildrenCount(int i)
    {
        if(((String)groups.get(i)).equals(context.getString(R.string.nav_section_groups)))
        {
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
     * Rows are recycled across sections, so each branch sets the visibility of every view it
     * relies on; 0 is View.VISIBLE and 8 is View.GONE. Backgrounds use setBackground on Jelly Bean
     * or later and setBackgroundDrawable before that.
     */
    private void bindGroupView(View view, GroupViewHolder groupviewholder, int i)
    {
        String s = (String)groups.get(i);
        // The user row shows the name, avatar and badge, and hides the icon, toggle and divider
        // that other rows use.
        if(i == POSITION_USER)
        {
            if(DeviceCompat.isJellyBeanOrLater())
            {
                view.setBackground(context.getResources().getDrawable(R.drawable.nav_row_bg_user));
            } else
            {
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_row_bg_user));
            }
            groupviewholder.titleView.setVisibility(0);
            groupviewholder.subtitleView.setVisibility(8);
            groupviewholder.avatarView.setVisibility(0);
            groupviewholder.titleView.setText(s);
            groupviewholder.badgeView.setVisibility(0);
            groupviewholder.iconView.setVisibility(8);
            groupviewholder.toggleView.setVisibility(8);
            groupviewholder.dividerView.setVisibility(8);
            // The loader shows the saved user face under the key user_face, given the
            // default-avatar and frame drawables.
            if(avatarLoader != null)
            {
                AppPreferences preferences = new AppPreferences(context);
                avatarLoader.displayWithOptions(groupviewholder.avatarView, "user_face", preferences.getUserFace(), R.drawable.nav_default_avatar, R.drawable.nav_avatar_frame, R.drawable.nav_default_avatar, R.drawable.nav_avatar_frame, R.drawable.nav_avatar_frame);
            } else
            {
                groupviewholder.avatarView.setImageResource(R.drawable.nav_default_avatar);
            }
        } else
        {
            // Every other section shows its title in subtitleView next to an icon; the position
            // then picks the background and icon.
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
                    view.setBackground(context.getResources().getDrawable(R.drawable.nav_row_bg_files));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_row_bg_files));
                }
                groupviewholder.iconView.setImageResource(R.drawable.nav_icon_files);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_RECENT)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(R.drawable.nav_row_bg_messages));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_row_bg_messages));
                }
                groupviewholder.iconView.setImageResource(R.drawable.nav_icon_messages);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_STARRED)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(R.drawable.nav_row_bg_lightlinks));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_row_bg_lightlinks));
                }
                groupviewholder.iconView.setImageResource(R.drawable.nav_icon_lightlinks);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_TRASH)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(R.drawable.nav_row_bg_transfers));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_row_bg_transfers));
                }
                groupviewholder.iconView.setImageResource(R.drawable.nav_icon_transfers);
                groupviewholder.toggleView.setVisibility(8);
                groupviewholder.dividerView.setVisibility(8);
            } else
            if(i == POSITION_GROUPS)
            {
                if(DeviceCompat.isJellyBeanOrLater())
                {
                    view.setBackground(context.getResources().getDrawable(R.drawable.nav_row_bg_groups));
                } else
                {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_row_bg_groups));
                }
                groupviewholder.iconView.setImageResource(R.drawable.nav_icon_groups);
                // GroupActionClickListener parses this Integer position tag back; a fresh listener
                // is attached on each bind.
                groupviewholder.toggleView.setTag(Integer.valueOf(i));
                groupviewholder.toggleView.setOnClickListener(new GroupActionClickListener(this));
                groupviewholder.toggleView.setVisibility(0);
                groupviewholder.dividerView.setVisibility(0);
                // The toggle icon follows expanded, so the flag must be updated before the row is
                // rebound for a change to show.
                if(expanded)
                {
                    groupviewholder.toggleView.setImageResource(R.drawable.nav_group_expanded);
                    return;
                } else
                {
                    groupviewholder.toggleView.setImageResource(R.drawable.nav_group_collapsed);
                    return;
                }
            }
        }
    }

    /**
     * Maps a group type to its icon by comparing it with localized type strings. Normal and free
     * share the normal icon, and advanced and team each get their own. Any other type falls back
     * to the normal icon.
     */
    private int getGroupIcon(String s)
    {
        int i = R.drawable.nav_group_icon_normal;
        if(s.equals(context.getString(R.string.nav_group_type_normal)) || s.equals(context.getString(R.string.nav_group_type_free)))
        {
            i = R.drawable.nav_group_icon_normal;
        } else
        {
            if(s.equals(context.getString(R.string.nav_group_type_advanced)))
            {
                return R.drawable.nav_group_icon_advanced;
            }
            if(s.equals(context.getString(R.string.nav_group_type_team)))
            {
                return R.drawable.nav_group_icon_team;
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

    /**
     * The position is the id, which is what NavGroupClickListener receives and compares with the
     * POSITION constants.
     */
    @Override
    public long getGroupId(int i)
    {
        return i;
    }

    /**
     * A new row gets a holder with all seven views looked up once and stored as the tag. A
     * recycled row reuses that holder before bindGroupView restyles it.
     */
    @Override
    public View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup)
    {
        GroupViewHolder groupviewholder;
        if(view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.nav_menu_section_list_item, null);
            groupviewholder = new GroupViewHolder(this);
            groupviewholder.avatarView = (ImageView)view.findViewById(R.id.imgNavMenuUserIcon);
            groupviewholder.titleView = (ReEllipsizeTextView)view.findViewById(R.id.txtNavUserName);
            groupviewholder.badgeView = (ImageView)view.findViewById(R.id.imgUserItemBottomLine);
            groupviewholder.iconView = (ImageView)view.findViewById(R.id.imgNavMenuItemIcon);
            groupviewholder.subtitleView = (ReEllipsizeTextView)view.findViewById(R.id.txtNavMenuTitle);
            groupviewholder.toggleView = (ImageView)view.findViewById(R.id.imgExpand);
            groupviewholder.dividerView = view.findViewById(R.id.expandSubLine);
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
        return false;
    }

    /**
     * Every child is selectable, including the create-group row, so ChildClickListener receives
     * taps on it.
     */
    @Override
    public boolean isChildSelectable(int i, int j)
    {
        return true;
    }
}
