/*
 * Shows the user's groups in a pull-to-refresh list, sorted newest first under date headings, and
 * reacts to taps, menu actions and quota events. Loads start in onRefresh, which is registered as
 * the refresh container's listener. It submits a GroupsLoadTask named "tast_getGroupsInfo", whose
 * doInBackground sorts the list and inserts heading entries through updateGroupList. onTaskFailure
 * passes that task's outcome to handleGroupsResult. The groups, the loading flag and whether any
 * load has succeeded live in fields that are carried through saved state, and onResume redraws
 * from the list held by QingApp.
 */
package cn.norvavio.qing.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.UserQuota;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.quan.CreateGroupActivity;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;
import cn.norvavio.qing.ui.reusable.MessageDialogListener;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressWarnings("ALL")
public class GroupsFragment extends BaseFragment implements View.OnClickListener,
        Subscriber,
        TaskListener,
        GroupItemClickListener,
        MessageDialogListener,
        OnRefreshListener {

    private GroupsOrderByDateListView listView;
    /**
     * Holds the groups with their inserted heading entries; it is the same object handed to the
     * list view.
     */
    private ArrayList groups = null;
    private PullToRefreshContainer refreshContainer;
    private InteractTaskManager loadTask = null;
    private RelativeLayout emptyView = null;

    private GroupSelectListener activityListener = null;

    /**
     * Set while a load is in flight, so that onRefresh does not submit a second task.
     */
    private boolean loadingData = false;

    /**
     * Ensures the list's empty view is attached at most once, and only after a successful load, so
     * that it does not appear before any data has arrived.
     */
    private boolean emptyViewPending = true;
    private View noGroupsView = null;

    /**
     * Stays false until a load succeeds; while false, every finished load shows the no-groups
     * view.
     */
    private boolean hasRefreshedOnce = false;

    /**
     * Hands the list to QingApp.setAccounts before it is sorted and given headings, then changes
     * it in place. It is called from GroupsLoadTask and from onResume.
     */
    static void updateGroupList(final ArrayList groups) {
        QingApp.getInstance().setAccounts(groups);
        sortGroupsByDate(groups);
        insertDateSeparators(groups);
    }

    private void showNoGroupsView () {
        if (noGroupsView.getVisibility() != View.VISIBLE) {
            noGroupsView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoGroupsView() {
        if (noGroupsView.getVisibility() != View.GONE) {
            noGroupsView.setVisibility(View.GONE);
        }
    }
    /**
     * The emptyViewPending flag makes repeated calls do nothing.
     */
    private void attachEmptyView() {
        if (emptyViewPending) {
            listView.setEmptyView(emptyView);
            emptyViewPending = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Registered here, before any view exists, and unregistered in onDestroy. This is why the
        // refresh helpers check refreshContainer for null.
        EventBus.getDefault().register(UserQuota.class, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        listView = (GroupsOrderByDateListView) view.findViewById(R.id.group_list);
        listView.setGroupsOrderByDateListViewListener(this);
        
        refreshContainer = (PullToRefreshContainer) view.findViewById(R.id.refresh_container);
        refreshContainer.setPullToRefreshChild(listView);
        refreshContainer.setOnRefreshListener(this);

        noGroupsView = view.findViewById(R.id.sv_no_group);
        Button insertGroup = (Button)  noGroupsView.findViewById(R.id.button);
        insertGroup.setOnClickListener(this);

        emptyView = (RelativeLayout) view.findViewById(R.id.rl_empty_container);

        // The task manager reports back to this fragment through the TaskListener methods.
        loadTask = InteractTaskManager.getInstance(this, this);

        // A load that was running at save time is started again. Otherwise the saved groups are
        // shown; null groups bring up the no-groups view. A new screen starts with a load.
        if (savedInstanceState != null) {
            // These keys must match those written in onSaveInstanceState.
            groups = (ArrayList)savedInstanceState.getSerializable("save_state_groupinfos");
            loadingData = savedInstanceState.getBoolean("save_state_isLoadingData");
            hasRefreshedOnce = savedInstanceState.getBoolean("save_state_has_refresh_success_once");
            if (loadingData) {
                // The flag is cleared first, because onRefresh ignores a refresh while loadingData
                // is true and would otherwise never reload.
                loadingData = false;
                startRefreshing();
            } else {
                // A restored screen attaches the empty view only if an earlier load had succeeded.
                if (hasRefreshedOnce) {
                    attachEmptyView();
                }
                showGroups(groups);
            }
        } else {
            startRefreshing();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is copied so that sorting and heading insertion work on the copy and not on the
        // list object getAccounts returned.
        ArrayList list = QingApp.getInstance().getAccounts();
        if (list != null) {
            ArrayList cloneList = new ArrayList(list);
            updateGroupList(cloneList);
            showGroups(cloneList);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement GroupSelectListener, since taps on groups are passed to
        // it; any other activity fails at attach time.
        try {
            activityListener = (GroupSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GroupsOrderByDate.GroupsOrderByDateListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Serializable, so its elements must be serializable as well.
        outState.putSerializable("save_state_groupinfos", groups);
        outState.putBoolean("save_state_isLoadingData", loadingData);
        outState.putBoolean("save_state_has_refresh_success_once", hasRefreshedOnce);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Uses the same task name that loadGroups submits, so a pending load is cancelled.
            loadTask.cancelTask("tast_getGroupsInfo");
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEvent(BaseEvent event) {
        if (event.isOfType(UserQuota.class)) {
            // A quota change scrolls back to the top and reloads the groups.
            scrollToTopAndRefresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_options_group, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Create-group opens CreateGroupActivity with a slide transition; other items go to the
        // superclass.
        if (item.getItemId() == R.id.action_create_group) {
            startActivity(new Intent(getActivity(), CreateGroupActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void startRefreshing() {
        // refreshContainer is null until onCreateView runs, and a quota event can arrive before
        // that.
        if (refreshContainer != null) {
            refreshContainer.startRefresh();
        }
    }
    private void scrollToTopAndRefresh() {
        // Scrolling happens only when there are rows to scroll to.
        if (groups != null && !groups.isEmpty()) {
            listView.setSelection(0);
        }
        if (refreshContainer != null) {
            refreshContainer.startRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The no-groups view is hidden at the start of every refresh, even one ignored by the
        // guard below.
        hideNoGroupsView();
        if (loadingData == false) {
            loadingData = true;
            loadGroups();
        }
    }

    private void loadGroups() {
        GroupsLoadTask task = new GroupsLoadTask();
        task.setProgress(600);
        // The task name must match the one checked in onTaskFailure and cancelled in onDestroy.
        loadTask.submit(getActivity(), "tast_getGroupsInfo", task, true);
    }

    /* implements GroupItemClickListener */

    @Override
    public void onGroupClick(int position) {
        // The position indexes groups directly, and that list includes the heading entries.
        final GroupInfo groupInfo = (GroupInfo) groups.get(position);

        // An unpaid group only shows an information dialog; onMessageConfirmed does nothing, so
        // the group is never opened from here.
        if (groupInfo.type.equals(getString(R.string.cloud_group_quota_unpaid))) {
            MessageDialogFragment.newInstance(
                    getString(R.string.cloud_doc_group_quota_unpaid_title),
                    getString(R.string.cloud_doc_group_quota_unpaid_detail), false).
                    show(getFragmentManager(), "msg_group_unpaid");
        } else {
            activityListener.onGroupSelected(groupInfo);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button in the no-groups view loads the groups again.
            case R.id.button:
                startRefreshing();
                break;
        }
    }

    public void showGroups(final ArrayList groupItems) {
        // A null list shows the no-groups view and keeps the previous groups; otherwise the field
        // is replaced and handed to the list view.
        if (groupItems == null) {
            showNoGroupsView();
        } else {
            groups = groupItems;
            listView.setItems(this.groups);
        }
    }

    /* implements MessageDialogListener */

    @Override
    public void onMessageConfirmed(MessageDialogFragment messageDialog, String tag){
    }

    /* implements TaskListener */

    @Override
    public void onTaskSuccess(String name, BackgroundTask task, Object result) {
    }

    @Override
    public void onTaskFailure(String name, BackgroundTask task, Throwable ex, Object result) {
        // Only the groups load is handled; results from other task names are ignored.
        if ("tast_getGroupsInfo".equals(name)) {
            handleGroupsResult((GroupsLoadTask) task, ex, (ApiResult) result);
        }
    }

    /**
     * Any failure shows a message. The refresh ends as a success or a failure, and loadingData is
     * cleared in every case. The no-groups view appears only if no load has ever succeeded.
     */
    public void handleGroupsResult(final GroupsLoadTask task,
                                   final Throwable ex,
                                   final ApiResult apiResult) {
        // Example: a first load that throws shows the error, ends the refresh as failed and shows
        // the no-groups view. A later failure after a success leaves the list as it was.
        boolean success;
        if (ex != null) {
            success = false;
            showCrouton(ErrorMessages.getErrorMessage(ex), 0);
        } else {
            if (apiResult != null) {
                if (apiResult.isOk()) {
                    success = true;
                    showGroups((ArrayList) apiResult.data);
                    attachEmptyView();
                    hasRefreshedOnce = true;
                } else {
                    success = false;
                    showCrouton(apiResult.msg, 0);
                }
            } else {
                success = false;
                showCrouton(getString(R.string.cloud_groups_request_null), 0);
            }
        }
        // loadingData is cleared on every outcome, so the next pull can start a load.
        refreshContainer.finishRefresh(success);
        loadingData = false;

        if (!hasRefreshedOnce) {
            showNoGroupsView();
        }
    }

    /**
     * Sorts newest first with GroupDateComparator; a null or empty list is left alone.
     */
    private static void sortGroupsByDate(final ArrayList groups) {
        if (groups != null && !groups.isEmpty()) {
            Collections.sort(groups, new GroupDateComparator());
        }
    }

    /**
     * Sorts each group into today, yesterday, the last week or earlier, measured from local
     * midnight, and inserts one heading entry before the first group of each bucket. shareTime is
     * in seconds, so it is multiplied by 1000 to compare with millisecond times. Today covers
     * midnight through the next midnight inclusive; later times fall into earlier. For example, [A
     * today, B today, C three days ago] becomes [Today, A, B, Week, C]. Headings mark runs only
     * because the list was sorted first.
     */
    private static void insertDateSeparators(final ArrayList groups) {
        if (groups != null && !groups.isEmpty()) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date midnight = (Date) calendar.getTime().clone();
            ArrayList separators = new ArrayList();

            for (int i = 0; i < groups.size(); i++) {
                GroupInfo currentGroup = (GroupInfo) groups.get(i);
                // The 1000L keeps the multiplication in long arithmetic.
                long time =  currentGroup.shareTime * 1000L;
                String separator;
                if ((midnight.getTime() <= time) &&
                        (time <= midnight.getTime() + DateUtils.DAY_IN_MILLIS)) {
                    //今天分享
                    separator = QingApp.getInstance().getString(R.string.cloud_group_share_date_today);
                } else if ((midnight.getTime()- DateUtils.DAY_IN_MILLIS <= time) &&
                        (time < midnight.getTime())) {
                    //昨天分享
                    separator = QingApp.getInstance().getString(R.string.cloud_group_share_date_yesterday);
                } else if ((midnight.getTime() - DateUtils.DAY_IN_MILLIS * 7 <= time) &&
                        (time < midnight.getTime() - DateUtils.DAY_IN_MILLIS)) {
                    // 最近一周内分享
                    separator = QingApp.getInstance().getString(R.string.cloud_group_share_date_week);
                } else {
                    // 更早
                    separator = QingApp.getInstance().getString(R.string.cloud_group_share_date_earlier);
                }

                // Inserting at i moves the current group to i+1. The loop then meets that group
                // again, finds its label already used and goes on, so each label is inserted once.
                // The loop bound re-reads size, which takes in the growth.
                if (!separators.contains(separator)) {
                    separators.add(separator);
                    // A heading reuses the fields of the group that follows it, with the marker
                    // type and the label as its name.
                    groups.add(i, new GroupInfo("group_separator_item",
                            currentGroup.groupId,
                            separator,
                            currentGroup.creator,
                            currentGroup.createTime,
                            currentGroup.shareTime,
                            currentGroup.price,
                            currentGroup.planType,
                            currentGroup.ownerName,
                            currentGroup.updateTime,
                            currentGroup.memberCount,
                            currentGroup.fileCount,
                            currentGroup.docCount,
                            currentGroup.leftDay,
                            currentGroup.warningMessage,
                            currentGroup.helpLink
                    ));
                }
            }
        }
    }
}
