/*
 * Lists light links, requested ten at a time with the type "received" through InteractTaskManager,
 * and lets a row be opened or quit from its context menu. A refresh reloads from offset zero and
 * replaces items, while load-more asks for lastOffset plus 10 and appends. Page and quit results
 * both arrive in onTaskFailure, matched by tag. loading, pullDirection, lastOffset and hasLoaded
 * link loadPage to result handling, so pullDirection must still name the request in flight when
 * its result arrives. Account changes, an enabled offline flag and a successful quit each scroll
 * to the top and refresh.
 */
package cn.norvavio.qing.ui.lightlink;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.AccountInfo;
import cn.norvavio.qing.c.model.OfflineFlag;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.reusable.CloseLightLinkTask;
import cn.norvavio.qing.ui.reusable.LightLinkTask;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;
import cn.norvavio.qing.ui.reusable.MessageDialogListener;
import cn.norvavio.qing.widget.LoadMoreListener;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LightLinkListFragment extends BaseFragment implements View.OnClickListener,
        Subscriber, TaskListener, LightLinkItemListener, MessageDialogListener,
        LoadMoreListener, OnRefreshListener
{
    /**
     * Obtained in onCreateView. loadPage and quitLightLink submit through it, and onDestroy
     * cancels the page task through it.
     */
    private InteractTaskManager taskManager;

    private LightLinkListView listView;

    /**
     * Null until the first pull-down result arrives. A pull-down replaces it with the loaded list,
     * and load-more appends to that same list.
     */
    private List items;

    private PullToRefreshContainer refreshContainer;
    private View loadingView;
    private RelativeLayout emptyView;
    private TextView emptyText;

    //是否正在加载
    private boolean loading = false;
    /**
     * Created in onCreate(Bundle) and released in onDestroy().
     */
    private ImageLoader dataSession = null;
    //上一次加载的偏移量
    private long lastOffset = 0;
    //拉取方向
    private PullDirection pullDirection = PullDirection.DOWN_PULL;
    //是否已经成功加载过
    private boolean hasLoaded = false;
    //empty视图是否已设置
    private boolean emptyViewShown = false;

    //显示loadingView
    private void showLoadingView()
    {
        //如果loadingView不可见
        if (loadingView.getVisibility() != View.VISIBLE)
        {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    //隐藏loadingView
    private void hideLoadingView()
    {
        //如果loadingView未处于不可见状态
        if (loadingView.getVisibility() != View.GONE)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    //首次调用时为列表设置empty视图
    private void showEmptyView()
    {
        // The empty view is attached only from the first successful load on, so the empty message
        // cannot appear while the first load is pending or after it failed.
        if (!emptyViewShown)
        {
            emptyViewShown = true;
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Initialized with the activity and released in onDestroy, so it lives as long as the
        // fragment, not its view.
        this.dataSession = new ImageLoader();
        this.dataSession.init(getActivity());

        // Account changes, and the offline flag being enabled, reload from the top in onEvent.
        // Both are unregistered in onDestroy().
        EventBus.getDefault().register(OfflineFlag.class, this);
        EventBus.getDefault().register(AccountInfo.class, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View contentView =
                inflater.inflate(R.layout.lightlink_list, container, false);

        listView = (LightLinkListView)contentView.findViewById(R.id.lightlink_list);
        // Row clicks come back through LightLinkItemListener.onItemClick and load-more requests
        // through onLoadMore.
        listView.setLightLinkListViewListener(this);
        listView.setOnLoadMoreListViewListener(this);

        refreshContainer = (PullToRefreshContainer)contentView.findViewById(R.id.pulltorefresh_lightlink_list);
        // The container drives the list's pull gesture and reports refreshes to onRefresh on this
        // fragment.
        refreshContainer.setPullToRefreshChild(listView);
        refreshContainer.setOnRefreshListener(this);

        taskManager = InteractTaskManager.getInstance(this, this);

        emptyView = (RelativeLayout)contentView.findViewById(R.id.empty_view);
        emptyText = (TextView)contentView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.lightlinks_empty_list);

        loadingView = contentView.findViewById(R.id.list_loading_frame_2);

        // The reload button sits inside the loading view, which onTaskResult shows while no load
        // has ever succeeded; clicking it starts a refresh.
        Button reloadButton = (Button)loadingView.findViewById(R.id.button_reload);
        reloadButton.setOnClickListener(this);

        // Long-pressing a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        // finishRefresh asks the container to start a refresh, so the first page is requested as
        // soon as the view is built.
        finishRefresh();
        return contentView;
    }

    //创建上下文菜单
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group id 1 is what onContextItemSelected(MenuItem) checks. Items of any other group go to the superclass.
        menu.add(1, R.id.details, 0, R.string.open_item_details);
        menu.add(1, R.id.menu_quit, 0, R.string.menu_item_quit);
        menu.setHeaderTitle(R.string.files_context_menu_title);
    }

    //启动详情界面
    private void openDetails(LightlinkInfo lightlinkInfo)
    {
        startActivity(DetailsActivity.newLightlinkInfoIntent(getActivity(), lightlinkInfo));
    }

    private final static String TAG_DLG_WAITING = "tag_dlg_waiting";
    private final static String TAG_QUIT_LIGHTLINK = "task_quit_lightlink";
    private void quitLightLink(String fileId, String sessionId)
    {
        // Both ids must be non-empty; otherwise nothing is shown or sent.
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(sessionId)) {
            //显示等待对话框
            LoadingDialog.newInstance(getString(R.string.lightlink_quiting)).show(getChildFragmentManager(), TAG_DLG_WAITING);

            //发送退出请求
            CloseLightLinkTask task = new CloseLightLinkTask(fileId, sessionId, true);
            // The waiting dialog shown above is dismissed in onQuitFinished by looking it up under
            // the same TAG_DLG_WAITING tag.
            taskManager.submit(getActivity(), TAG_QUIT_LIGHTLINK, task, true);
        }
    }

    private final static String TAG_DLG_MSG_LIGHTLINK_QUIT = "tag_dlg_msg_lightlink_quit";
    //弹出退出轻链接的确认对话框
    private void confirmQuit(LightlinkInfo lightlinkInfo)
    {
        // The keys fileid and sid must match those read in onMessageConfirmed, which gets this map
        // back through the dialog's extra arguments.
        HashMap args = new HashMap();
        args.put("fileid", lightlinkInfo.fileId);
        args.put("sid", lightlinkInfo.sid);
        MessageDialogFragment.newInstance(
                getString(R.string.lightlink_quit),
                getString(R.string.lightlink_quit_message),
                true, args).show(getChildFragmentManager(), TAG_DLG_MSG_LIGHTLINK_QUIT);
    }

    //过滤上下文菜单项点击事件
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean processed = false;
        // The group check comes first, so menu items not built by this fragment are never looked
        // up against this list.
        if (item.getGroupId() != 1)
        {
            return super.onContextItemSelected(item);
        }

        //获取item对应的数据项
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // menuInfo.position indexes the list's adapter, so the item is read back through
        // listView.getAdapter() rather than from items.
        LightlinkInfo lightlinkInfo =
                (LightlinkInfo)listView.getAdapter().getItem(menuInfo.position);

        switch(item.getItemId())
        {
            case R.id.details:
                openDetails(lightlinkInfo);
                processed = true;
                break;
            case R.id.menu_quit:
                confirmQuit(lightlinkInfo);
                processed = true;
                break;
            default:
                processed = super.onContextItemSelected(item);
                break;
        }
        return processed;
    }

    /**
     * 取消加载任务、释放dataSession并注销事件总线
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (taskManager != null)
        {
            // Only the page task is cancelled here; a quit task still pending is not touched.
            taskManager.cancelTask(TAG_LIGTHLINKS_TASK);
        }
        // dataSession was created in onCreate, so it is non-null here.
        dataSession.release();
        EventBus.getDefault().unregister(this);
    }

    //触发刷新
    private void finishRefresh()
    {
        if (refreshContainer != null)
        {
            refreshContainer.startRefresh();
        }
    }

    //回到列表顶部并刷新
    private void scrollToTopAndRefresh()
    {
        // The selection is moved only when there are rows; with items null or empty, only the
        // refresh starts.
        if (items != null && !items.isEmpty())
        {
            //滚动到第一项
            listView.setSelection(0);
        }

        if (refreshContainer != null)
        {
            refreshContainer.startRefresh();
        }
    }

    //点击重新加载
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.button_reload:
            {
                finishRefresh();//刷新
                break;
            }
        }
    }

    //刷新界面
    @Override
    public void onRefresh()
    {
        // The loading view is hidden at every refresh, and onTaskResult shows it again if this
        // load fails before any load has succeeded.
        hideLoadingView();

        //正在上拉加载时直接结束本次刷新
        if (loading && pullDirection == PullDirection.UP_PULL)
        {
            // A load-more is in flight, so this refresh ends as unsuccessful instead of starting a
            // page load that would change pullDirection under it.
            refreshContainer.finishRefresh(false);
        }
        else
        {
            // A refresh while a pull-down load is running still calls loadPage, which resubmits
            // under the same tag.
            loadPage(PullDirection.DOWN_PULL);
        }
    }

    //加载更多
    @Override
    public void onLoadMore()
    {
        // The loading flag stops load-more from starting while any page load is running.
        if (!loading)
        {
            loadPage(PullDirection.UP_PULL);
        }
    }

    //加载一页数据
    private final static String TAG_LIGTHLINKS_TASK = "lightlink_task";
    private void loadPage(PullDirection direction)
    {
        // Set before submitting and cleared in onTaskFailure when the page task's result arrives.
        loading = true;
        long offset = 0;
        if (direction == PullDirection.UP_PULL)//上拉
        {
            pullDirection = direction;
            //调整offset
            offset = lastOffset + 10L;
        }
        else if (direction == PullDirection.DOWN_PULL)//下拉
        {
            pullDirection = direction;
        }
        // A page task still held by the manager under this tag is resubmitted as it is. A new
        // LightLinkTask with the computed offset and a page size of 10 is built only when none is
        // held. Example: after a page loaded from offset 20, load-more computes offset 30.
        LightLinkTask task = (LightLinkTask)taskManager.getTask(TAG_LIGTHLINKS_TASK);
        if (task == null)
        {
            task = new LightLinkTask(offset, "received", 10L);
        }
        taskManager.submit(getActivity(), TAG_LIGTHLINKS_TASK, task, true);
    }

    //按拉取方向追加或替换数据
    @SuppressWarnings("unchecked")
    public void onItemsLoaded(ArrayList lightLinkInfos)
    {
        // A null result list changes nothing, not even the adapter.
        if (lightLinkInfos != null)
        {
            switch(pullDirection)
            {
                case UP_PULL:
                    if (lightLinkInfos.isEmpty())
                    {
                        // An empty page on load-more means there is no more data; the existing
                        // rows stay.
                        listView.showNoMoreData();
                    }
                    else
                    {
                        items.addAll(lightLinkInfos);
                    }
                    break;
                case DOWN_PULL:
                    // A pull-down keeps the returned list itself as items, so later load-more
                    // pages are appended into it.
                    items = lightLinkInfos;
                    break;
                default:
                    break;
            }
            // LightLinkListView.setItems also stops the load-more state.
            listView.setItems(items);
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // Positions at or past the end of items are ignored.
        if (position < items.size())
        {
            openItemDetail((LightlinkInfo)items.get(position));
        }
    }

    private void openItemDetail(LightlinkInfo lightlinkInfo)
    {
        startActivity(DetailsActivity.newLightlinkInfoIntent(getActivity(), lightlinkInfo));
    }

    /**
     * Left empty, because results for both task tags are handled in onTaskFailure.
     */
    @Override
    public void onTaskSuccess(String tag, BackgroundTask task, Object result)
    {

    }

    //任务结束，exception为空表示没有异常
    @Override
    public void onTaskFailure(String tag, BackgroundTask task, Throwable exception, Object result)
    {
        if (TAG_LIGTHLINKS_TASK.equals(tag))
        {
            // Cleared before the result is handled, so a load-more can follow even when this load
            // failed.
            loading = false;
            onTaskResult(tag, task, exception, (ApiResult)result);
        }
        else if (TAG_QUIT_LIGHTLINK.equals(tag))
        {
            onQuitFinished((CloseLightLinkTask)task, exception, (ApiResult)result);
        }
    }

    //处理加载任务的结果
    public void onTaskResult(String tag, BackgroundTask task, Throwable exception, ApiResult result)
    {
        boolean success = false;
        // An exception is reported first. A cancelled task without one shows nothing. Otherwise a
        // null or non-OK result shows a message, and only an OK result sets success.
        if (exception != null)
        {
            showCrouton(ErrorMessages.getErrorMessage(exception), 0);
        }
        else if (!task.isCancelled())
        {
            if (result != null)
            {
                if (result.isOk())
                {
                    // lastOffset takes the offset this task actually requested. After a pull-down
                    // from 0, the next load-more asks for 10, then 20.
                    lastOffset = ((LightLinkTask)task).getOffset();
                    onItemsLoaded((ArrayList)result.data);
                    hasLoaded = true;
                    //成功获取远程数据
                    showEmptyView();
                    success = true;
                }
                else
                {
                    showCrouton(result.msg, 0);
                }
            }
            else
            {
                showCrouton(getString(R.string.app_internal_error), 0);
            }
        }

        // pullDirection still names the direction of the request being answered, as set in
        // loadPage.
        switch(pullDirection)
        {
            case UP_PULL:
                listView.stopLoadMore();
                // The footer is hidden on failure, or when the list's child count equals its
                // count, that is, every entry is laid out at once.
                if (listView.getChildCount() == listView.getCount() || !success)
                {
                    listView.hideFooter();
                }
                break;
            case DOWN_PULL:
                // Tells the pull-to-refresh container whether the reload succeeded.
                refreshContainer.finishRefresh(success);
                listView.hideFooter();
                break;
        }

        // Until some load succeeds, the loading view with its reload button stays up, even after a
        // failed retry.
        if (!hasLoaded)
        {
            showLoadingView();
        }
    }

    //无论发生成功网络请求还是失败，都停止显示等待框
    private void dismissWaitingDialog()
    {
        LoadingDialog waitingDialog = (LoadingDialog)getChildFragmentManager().findFragmentByTag(TAG_DLG_WAITING);
        if (waitingDialog != null)
        {
            waitingDialog.dismiss();
        }
    }
    //对退出操作的结果进行处理
    private void onQuitFinished(CloseLightLinkTask task, Throwable exception, ApiResult result)
    {
        dismissWaitingDialog();
        if(exception != null)
        {
            showCrouton(ErrorMessages.getErrorMessage(exception), 0);
        }
        else if (result != null)
        {
            // After a successful quit the list is fetched again from offset zero.
            if (result.isOk())
            {
                //已成功退出，刷新列表
                scrollToTopAndRefresh();
            }
            else
            {
                showCrouton(result.msg, 0);
            }
        }
        else if (!task.isCancelled())
        {
            // A null result on a cancelled task ends silently; otherwise it is reported as an
            // internal error.
            showCrouton(R.string.app_internal_error, 0);
        }
    }

    @Override
    public void onEvent(BaseEvent e)
    {
        // An account change always reloads. An offline flag reloads only when it is enabled, and
        // disabling it is ignored.
        if (e.isOfType(AccountInfo.class))
        {
            scrollToTopAndRefresh();
        }
        else if (e.isOfType(OfflineFlag.class))
        {
            OfflineFlag offlineFlag = (OfflineFlag)e;

            if (offlineFlag.isEnabled())
            {
                scrollToTopAndRefresh();
            }
        }
    }

    @Override
    public void onMessageConfirmed(MessageDialogFragment dialogFragment, String tag)
    {
        // Only the quit confirmation is handled; confirmations from dialogs with other tags do
        // nothing here.
        if (TAG_DLG_MSG_LIGHTLINK_QUIT.equals(tag))
        {
            String fileId = (String)dialogFragment.getExtraArgument("fileid");
            String sessionId = (String)dialogFragment.getExtraArgument("sid");
            quitLightLink(fileId, sessionId);
        }
    }
}
