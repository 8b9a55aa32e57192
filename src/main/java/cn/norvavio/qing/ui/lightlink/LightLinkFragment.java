/*
 * Shows the lightlinks in a pull-to-refresh list that loads 10 at a time through a task manager:
 * pulling down reloads from offset 0, and load-more appends the next page. loadData sets the
 * shared pullMode and submits a task. Its outcome reaches onTaskFailure, which routes it to
 * onLoadResult, where pullMode decides how updateList merges items and whether the refresh header
 * or the load-more footer is finished. A context menu either opens a lightlink's details or asks
 * for confirmation and then submits a close task whose success reloads from the top. Account
 * events, and offline flags that are not enabled, also trigger that reload.
 */
package cn.norvavio.qing.ui.lightlink;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.qing.R;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.AccountInfo;
import cn.norvavio.qing.c.model.OfflineFlag;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.app.BaseFragment;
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
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment to show all lightlinks.
 */
public class LightLinkFragment extends BaseFragment implements Subscriber,
        TaskListener, View.OnClickListener, MessageDialogListener,
		LoadMoreListener, OnRefreshListener, LightLinkItemListener {

	/**
	 * Created in onCreate and released in onDestroy.
	 */
	private ImageLoader requestService = null;
	
	/**
	 * Owns the pull-down gesture and has this fragment as its refresh listener; onLoadResult
	 * finishes its refresh after down-pull loads.
	 */
	private PullToRefreshContainer refreshContainer;

	/** The list showing lightlinks. */
	private LightLinkListView listView;

	/** The items of the list.*/
	private List items;

	/** The view showed when list is empty.*/
	private RelativeLayout emptyView = null;

	/** Runs the background tasks. */
	private InteractTaskManager taskManager;
	
	/**
	 * Offset the last successful load task was created with; the next up-pull asks for this value
	 * plus 10.
	 */
	private long nextOffset = 0;
	
	/** Indicate whether is loading data.*/
	private boolean loading = false;
	
	/**
	 * Mode of the most recent loadData call. updateList reads it to choose between replacing and
	 * appending, and onLoadResult reads it to choose between finishing the header and the footer.
	 */
	private PullMode pullMode = PullMode.DOWN_PULL;

	private TextView statusText;
	
    private View retryView;
	/**
	 * Becomes true on the first successful load and is never reset, so the retry view can appear
	 * only while nothing has loaded yet.
	 */
	private boolean hasData = false;
	
	/**
	 * Keeps attachEmptyView to a single setEmptyView call.
	 */
	private boolean emptyViewAttached = false;
	
	private void showRetryView() {
		if(retryView.getVisibility() != View.VISIBLE){
			retryView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideRetryView(){
		if(retryView.getVisibility() != View.GONE){
			retryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on each successful load, but the flag lets only the first call set the empty view, so
	 * the empty-list message cannot appear before any load has succeeded.
	 */
	private void attachEmptyView() {
		if(!emptyViewAttached){
			emptyViewAttached = true;
			listView.setEmptyView(emptyView);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestService = new ImageLoader();
		requestService.init(getActivity());
		// Both event types cause a reload in onEvent. Both are unregistered in onDestroy.
		EventBus.getDefault().register(OfflineFlag.class, this);
		EventBus.getDefault().register(AccountInfo.class, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lightlist_fragment, container, false);
		listView = (LightLinkListView) view.findViewById(R.id.lightlink_list_view);
		listView.setLightLinkListViewListener(this);
		listView.setOnLoadMoreListViewListener(this);
		refreshContainer = (PullToRefreshContainer) view.findViewById(R.id.refresh_container);
		refreshContainer.setPullToRefreshChild(listView);
		refreshContainer.setOnRefreshListener(this);
		
		taskManager = InteractTaskManager.getInstance(this, this);
		
		emptyView = (RelativeLayout)view.findViewById(R.id.rl_context_empty);
		statusText = (TextView)view.findViewById(R.id.tx_context_empty);
		statusText.setText(R.string.list_empty_lightlink);
		
		retryView = view.findViewById(R.id.layout_network_error);
		final Button retryButton = (Button) retryView.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		
		registerForContextMenu(listView);
		// Starts a pull-down refresh as soon as the views are wired; resetRefresh does nothing
		// while refreshContainer is null.
		resetRefresh();
		return view;
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items use group Menu.NONE. onContextItemSelected passes items of any other group to the superclass.
        menu.add(Menu.NONE, R.id.menu_lightlink_details, Menu.NONE, R.string.menu_lightlink_details);
        menu.add(Menu.NONE, R.id.menu_close_lightlink, Menu.NONE, R.string.menu_close_lightlink);
        menu.setHeaderTitle(R.string.header_lightlink);
        }
    
	private void openDetails(LightlinkInfo linkInfo) {
		startActivity(DetailsActivity.newLightlinkInfoIntent(getActivity(), linkInfo));
	}
	
	private void closeLightLink(String fileId, String sid) {
		// Missing ids make this a no-op: no waiting dialog is shown and no task is submitted.
		if(TextUtils.isEmpty(fileId) || TextUtils.isEmpty(sid))
			return;
		
    	LoadingDialog dlg = LoadingDialog.newInstance(getString(R.string.cancel_hint_lightlink));
    	// dismissWaitingDialog finds this dialog by the same tag when the close task reports back.
    	dlg.show(getChildFragmentManager(), "tag_dlg_waiting");
    	CloseLightLinkTask closeLinkTask = new CloseLightLinkTask(fileId, sid, false);
    	// Its outcome comes back under this task name and is handled by onCloseResult through
    	// onTaskFailure.
    	taskManager.submit(getActivity(), "task_close_lightlink", closeLinkTask, true);
	}
	
	private void showCloseDialog(LightlinkInfo linkInfo) {
		// The keys "fileid" and "sid" must match the ones onMessageConfirmed reads back from the
		// dialog's extra arguments.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fileid", linkInfo.fileId);
		map.put("sid", linkInfo.sid);
    	MessageDialogFragment.newInstance(getString(R.string.menu_close_lightlink), 
    			getString(R.string.menu_close_lightlink_message), true, map).show(getChildFragmentManager(), "tag_dlg_msg_lightlink_close");
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean handled = false;
        if (item.getGroupId() != Menu.NONE) {
            return super.onContextItemSelected(item);
        }
        // The position is the long-pressed row's adapter position, so the item is read from the
        // adapter rather than from items.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        LightlinkInfo linkInfo = (LightlinkInfo) listView.getAdapter().getItem(position);
        switch (item.getItemId()) {
            case R.id.menu_lightlink_details:
                openDetails(linkInfo);
                handled = true;
                break;
            case R.id.menu_close_lightlink:
            	showCloseDialog(linkInfo);
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taskManager != null) {
			// Only the load task is cancelled by name; the image loader and event subscriptions
			// from onCreate are released next.
			taskManager.cancelTask("lightlink_task");
		}
		requestService.release();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onItemClick(int position) {
		// Positions at or past the end of items are ignored.
		if (position < items.size()) {
			openItem((LightlinkInfo) items.get(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
    		case R.id.btn_retry:
                resetRefresh();
                break;
		}
	}

	private void resetRefresh(){
		if(refreshContainer != null){
			refreshContainer.startRefresh();
		}
	}

	private void scrollToTopAndRefresh(){
		// Selection is skipped when items is null or empty, since there is no row to select.
		if (items != null && !items.isEmpty()) {
			listView.setSelection(0);
		}
		if(refreshContainer != null){
			refreshContainer.startRefresh();
		}
	}

	@Override
	public void onRefresh() {
		hideRetryView();
		// While an up-pull load is running, a pull-down is ended at once with finishRefresh(false)
		// instead of changing pullMode under that load; in every other case the list reloads from
		// offset 0.
		if(loading && pullMode == PullMode.UP_PULL) {
			refreshContainer.finishRefresh(false);
		} else {
			loadData(PullMode.DOWN_PULL);
		}
	}

	@Override
	public void onLoadMore() {
		// Ignored while any load is in flight.
		if(!loading) {
			loadData(PullMode.UP_PULL);
		}
	}
	
	/**
	 * Example: after a down-pull load nextOffset is 0, so the first up-pull requests offset 10.
	 * Once that load succeeds nextOffset is 10, and the next up-pull asks for 20. Down-pulls
	 * always use offset 0. The loading flag is cleared only in onTaskFailure.
	 */
	private void loadData(PullMode pullMode) {
		loading = true;
		long offset = 0;
		if (pullMode == PullMode.UP_PULL) {
			this.pullMode = pullMode;
			offset = nextOffset + 10;
		} else if (pullMode == PullMode.DOWN_PULL) {
			this.pullMode = pullMode;
		}
		LightLinkTask lightlinkTask = new LightLinkTask(offset, "sent", 10);
		// The fixed name "lightlink_task" is what lets onTaskFailure route the result and
		// onDestroy cancel the task.
		taskManager.submit(getActivity(), "lightlink_task", lightlinkTask, true);
	}
	
	/**
	 * Updates the list with the given content.
	 */
	public void updateList(ArrayList list) {
		// A null list leaves items and the list view unchanged.
		if (list == null)
			return;
		switch (pullMode) {
		case DOWN_PULL:
			items = list;
			break;
		case UP_PULL:
			// On an up-pull, an empty page leaves items as they are and switches the list to its
			// no-more-data state.
			if (list.isEmpty()) {
				listView.showNoMoreData();
			} else {
				items.addAll(list);
			}
			break;
		}
		// setItems receives the same list object that later up-pulls append to.
		listView.setItems(items);
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task,
			Throwable error, Object result) {
		// Both task names are dispatched here. The handlers below have branches for error,
		// cancelled, ok and not-ok results, while onTaskSuccess has an empty body.
		if ("lightlink_task".equals(taskName)) {
			// Clearing loading first lets onLoadMore and onRefresh start a new load again.
			loading = false;
			onLoadResult(taskName, task, error, (ApiResult) result);
		} else if ("task_close_lightlink".equals(taskName)) {
			onCloseResult((CloseLightLinkTask) task, error, (ApiResult) result);
		}
	}

	/**
	 * Handle the load result. 
	 * @param taskName			the name of the background task.
	 * @param task				the task.
	 * @param error				when the reason why the task is failed.
	 * @param result			the result of the task.
	 */
	public void onLoadResult(String taskName, BackgroundTask task, Throwable error, ApiResult result) {
		// Whether this request got data successfully.
		boolean hasResult = false;
		// The branches are checked in order, so an error wins over cancellation, and a cancelled
		// task shows no message.
		if(error != null) {
			// Something has gone wrong. Show the error to user.
			String message = ErrorMessages.getErrorMessage(error);
			showCrouton(message, Toast.LENGTH_SHORT);
		} else if(task.isCancelled()){
			//Do nothing
		} else if(result != null){
			if(result.isOk()) {
				// Load the result to list.
				LightLinkTask requestTask = (LightLinkTask)task;
				// Stores the offset this task asked for, which becomes the base for the next
				// up-pull.
				nextOffset = requestTask.getOffset();
				updateList((ArrayList)result.data);
				hasData = true;
				attachEmptyView();
				hasResult = true;
			} else {
				String message = result.msg;
				showCrouton(message, Toast.LENGTH_SHORT);
			}
		} else{
			// Something went wrong. Show the error to user.
			showCrouton(getString(R.string.request_failure), Toast.LENGTH_SHORT);
		}
		
		switch (pullMode) {
		case UP_PULL:
			listView.stopLoadMore();
			// On an up-pull the footer is hidden when every adapter row is already on screen or
			// the load failed; for example, 8 visible children for 8 rows leaves nothing more to
			// scroll to.
			if (listView.getChildCount() == listView.getCount() || !hasResult) {
				listView.hideFooter();
			}
			break;
		case DOWN_PULL:
			// The header reports success only when data was loaded, and the footer is hidden after
			// any down-pull.
			refreshContainer.finishRefresh(hasResult);
			listView.hideFooter();
			break;
		}
		if(!hasData)
			showRetryView();
	}

	private void openItem(LightlinkInfo linkInfo) {
		startActivity(DetailsActivity.newLightlinkInfoIntent(getActivity(), linkInfo));
	}
	/**
	 * Hide the progress waiting dialog
	 */
	private void dismissWaitingDialog() {
		// Returns null when no dialog with the tag used in closeLightLink is attached, hence the
		// check.
		LoadingDialog dlg = (LoadingDialog) getChildFragmentManager().findFragmentByTag("tag_dlg_waiting");
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	private void onCloseResult(CloseLightLinkTask task, Throwable error, ApiResult result) {
    	// The waiting dialog is dismissed before any outcome is shown.
    	dismissWaitingDialog();
		if(error != null) {
			// Something has gone wrong. Show the error to user.
			String message = ErrorMessages.getErrorMessage(error);
			showCrouton(message, Toast.LENGTH_SHORT);
		} else if(result != null){
			if(result.isOk()) {
				// A successful close reloads the list from offset 0, first selecting row 0 if the
				// list has items.
				scrollToTopAndRefresh();
			} else {
				String message = result.msg;
				showCrouton(message, Toast.LENGTH_SHORT);
			}
		} else if(!task.isCancelled()){
			// Something went wrong. Show the error to user.
        	showCrouton(R.string.request_failure, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onEvent(BaseEvent event) {
		// Any account event reloads, while an offline flag reloads only when it is not enabled.
		if(event.isOfType(AccountInfo.class)) {
			scrollToTopAndRefresh();
		} else if(event.isOfType(OfflineFlag.class)) {
			OfflineFlag offlineFlag = (OfflineFlag)event;
			if(!offlineFlag.isEnabled())
				scrollToTopAndRefresh();
		}
	}

	@Override
	public void onMessageConfirmed(MessageDialogFragment fragment, String tag) {
        // Only the close-confirm dialog is acted on, and the ids come from the map built in
        // showCloseDialog.
        if("tag_dlg_msg_lightlink_close".equals(tag)) {
        	closeLightLink((String)fragment.getExtraArgument("fileid"), (String)fragment.getExtraArgument("sid"));
        }
	}
}
