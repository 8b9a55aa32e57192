/*
 * Compound view that shows one group's details for the current user: its name, creation date,
 * owner, member count, quota and a quit or dismiss action. initViews inflates the layout into this
 * FrameLayout and gives the name and action texts one shared WidgetGroupClickListener.
 * bindGroupInfo fills the texts from a GroupInfo and a MemberInfo, choosing labels with lookup
 * helpers. The member's role decides whether the name can be renamed and which action text
 * appears. The helpers compare plan types either with localized strings or with fixed literals,
 * and any unmatched value falls back to a normal label.
 */
package cn.norvavio.qing.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.sync.model.MemberInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ALL")
public class WidgetGroupDetail extends FrameLayout {

    private TextView renameTextView = null;
    private TextView roleText = null;
    private TextView dateText = null;
    private TextView ownerText = null;
    private TextView countText = null;
    private TextView quotaText = null;
    private TextView actionText = null;
    /**
     * Package-private and set through setWidgetGroupDetailListener.
     */
    WidgetGroupActionListener listener = null;
    
    public WidgetGroupDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setWidgetGroupDetailListener(WidgetGroupActionListener listener) {
        this.listener = listener;
    }
    
    private void initViews() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly to this FrameLayout.
        View view = layoutInflater.inflate(R.layout.widget_detail_group, this);

        // One listener handles both the name and the action text.
        WidgetGroupClickListener clickListener = new WidgetGroupClickListener(this);

        renameTextView = (TextView) view.findViewById(R.id.tv_group_name);
        renameTextView.setOnClickListener(clickListener);

        roleText = (TextView) view.findViewById(R.id.tv_role);
        dateText = (TextView) view.findViewById(R.id.tv_creat_time);
        ownerText = (TextView) view.findViewById(R.id.tv_owner);
        countText = (TextView) view.findViewById(R.id.tv_member_count);
        quotaText = (TextView) view.findViewById(R.id.tv_quota);
        actionText = (TextView) view.findViewById(R.id.tv_quit_group);
        actionText.setOnClickListener(clickListener);
    }

    public void bindGroupInfo(final GroupInfo groupInfo, final MemberInfo memberInfo) {
        // If either argument is null, the whole widget is hidden and no text is changed.
        if (groupInfo == null || memberInfo == null) {
            this.setVisibility(View.GONE);
            return;
        }

        // The role literal comes first, so a null role falls to the last branch. Only "creator"
        // enables renaming and shows the dismiss label. "admin" and every other role disable
        // renaming and show the quit label.
        if ("creator".equals(memberInfo.role)) {
            // Owner
            renameTextView.setEnabled(true);
            actionText.setText(QingApp.getInstance().getString(R.string.cloud_doc_groupdetail_dismiss_group));
        } else if ("admin".equals(memberInfo.role)) {
            // Manager
            renameTextView.setEnabled(false);
            actionText.setText(QingApp.getInstance().getString(R.string.cloud_doc_groupdetails_quit));
        } else {
            renameTextView.setEnabled(false);
            actionText.setText(QingApp.getInstance().getString(R.string.cloud_doc_groupdetails_quit));
        }

        renameTextView.setText(groupInfo.name);

        // Each text is built from a format resource with its arguments filled in.
        dateText.setText(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_date,
                formatDate(groupInfo.createTime)));
        ownerText.setText(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_owner,
                groupInfo.ownerName));
        // The label is picked from planType through getRoleLabel.
        roleText.setText(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_role,
                getRoleLabel(groupInfo.planType)));
        countText.setText(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_member_count,
                String.valueOf(groupInfo.memberCount),
                getPlanSummary(groupInfo.planType)));
        quotaText.setText(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_quota,
                String.valueOf(groupInfo.fileCount),
                getPlanTitle(groupInfo.planType)));
    }

    /**
     * Exposes the name view so callers can update it directly.
     */
    public TextView getRenameTextView(){
        return  renameTextView;
    }

    /**
     * Converts epoch seconds to milliseconds and formats them as year-month-day in the default
     * time zone with US digits. For example, 86400 becomes 86,400,000 ms, which is "1970-01-02"
     * when the zone is UTC. The long parameter keeps the product in long arithmetic.
     */
    private String formatDate(final long epochSeconds) {
        Date date = new Date(epochSeconds * MiliSecondsInSecond);
        SimpleDateFormat dateFormat = new SimpleDateFormat(SimpleDatePattern, Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Compares with localized strings: basic and free map to the normal label, one-month-advanced
     * to team, and unpaid to the owner label; anything else gives normal. bizType must not be
     * null.
     */
    private String getRoleLabel(final String bizType) {
        return
                bizType.equals(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_basic))
                ? QingApp.getInstance().getString(R.string.cloud_group_detail_widget_normal)
                : bizType.equals(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_free))
                ? QingApp.getInstance().getString(R.string.cloud_group_detail_widget_normal)
                : bizType.equals(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_one_month_advanced))
                ? QingApp.getInstance().getString(R.string.cloud_group_detail_widget_team)
                : bizType.equals(QingApp.getInstance().getString(R.string.cloud_group_detail_widget_unpaid))
                ? QingApp.getInstance().getString(R.string.cloud_group_detail_widget_owner_label)
                : QingApp.getInstance().getString(R.string.cloud_group_detail_widget_normal);
    }

    /**
     * Matches fixed literals, with the literal first so null is accepted; unknown or null types
     * get the normal title.
     */
    private String getPlanTitle(final String planType) {
        return
                "normal".equals(planType) ?
                        QingApp.getInstance().getString(R.string.cloud_group_plan_type_normal) :
                        "team".equals(planType) ?
                        QingApp.getInstance().getString(R.string.cloud_group_plan_type_team) :
                        "advanced".equals(planType) ?
                                QingApp.getInstance().getString(R.string.cloud_group_plan_type_advanced) :
                                QingApp.getInstance().getString(R.string.cloud_group_plan_type_normal);

    }

    /**
     * Uses the same mapping as getPlanTitle, but returns summary strings; unknown or null types
     * get the normal summary.
     */
    private String getPlanSummary(final String planType) {
        return
                "normal".equals(planType) ?
                        QingApp.getInstance().getString(R.string.cloud_group_plan_summary_normal) :
                        "team".equals(planType) ?
                        QingApp.getInstance().getString(R.string.cloud_group_plan_summary_team) :
                        "advanced".equals(planType) ?
                                QingApp.getInstance().getString(R.string.cloud_group_plan_summary_advanced) :
                                QingApp.getInstance().getString(R.string.cloud_group_plan_summary_normal);

    }


    private static final String SimpleDatePattern = "yyyy-MM-dd";
    private static final int MiliSecondsInSecond = 1000;
}
