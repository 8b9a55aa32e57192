/*
 * Shows one paged list of comment messages, received or sent according to MESSAGE_TYPE. A
 * pull-down refresh or the list's load-more callback sets loading and calls loadMessages, which
 * submits a MessageInfoTask under a single task tag. The outcome arrives in handleResult, which
 * merges the page into the messages list, hands it to MessageListView, clears loading and ends the
 * indicator that pullMode names. The loading flag keeps at most one request in flight. Taps on
 * rows go to the host activity, which must implement MessageFragmentListener.
 */
package cn.norvavio.qing.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.Comment;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.AccountInfo;
import cn.norvavio.qing.c.model.SearchResult;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.widget.LoadMoreListener;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.util.ArrayList;
import java.util.Collections;

public class MessageFragment extends BaseFragment implements View.OnClickListener ,Subscriber,TaskListener,MessageListViewListener,LoadMoreListener,OnRefreshListener {

    private static final String TAG_GET_RECEIVEMESSAGE_INFO = "tast_getReceiveMessageInfo";
    private static final String IS_LOADING_DATA = "is_loading_data";

	private MessageListView listView;
	private ArrayList messages;
	private ImageLoader imageLoader;
	private MessageFragmentListener listener;
    private RelativeLayout emptyView;
    private PullToRefreshContainer refreshContainer;
    private View loadingView;
    private InteractTaskManager taskManager;
    /**
     * Kind of the load in flight or last finished; set only in loadMessages and read by
     * addMessages and handleResult to choose between replacing and appending.
     */
    private PullMode pullMode = PullMode.DOWN_PULL;
    /**
     * Lets listView.setEmptyView run once, after the first successful load, so the empty text does
     * not appear while the first request is still running.
     */
    private boolean emptyViewShown = false;
    private boolean loading = false;
    /**
     * Becomes true on the first successful result and is never reset, so the retry page shows only
     * while nothing has loaded yet.
     */
    private boolean dataLoaded = false;

    private int messageType = 0;



    private void showLoadingView(){
        // Skips the call when the view is already visible.
        if(this.loadingView.getVisibility() != View.VISIBLE){
            this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView(){
        if(this.loadingView.getVisibility() != View.GONE){
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.imageLoader = new ImageLoader();
        this.imageLoader.init(getActivity());

        // Saved state wins over arguments, so a recreated tab keeps its list kind; with neither,
        // messageType stays 0, the received list.
        if(savedInstanceState != null){
            messageType =savedInstanceState.getInt("MESSAGE_TYPE");
        }else{
            Bundle args = getArguments();
            if(args!=null){
                messageType = args.getInt("MESSAGE_TYPE", 0);
            }
        }

        // Both events trigger a reload through onEvent. onDestroy() unregisters them.
        EventBus.getDefault().register(AccountInfo.class, this);
        EventBus.getDefault().register(SearchResult.class, this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_dropdown_list_layout, container, false);
        this.listView = (MessageListView)root.findViewById(R.id.dropdown_list);
		this.listView.setMessageListViewListener(this);
		this.listView.setImageLoader(this.imageLoader);
		this.listView.setOnLoadMoreListViewListener(this);

        this.listView.setMsgType(messageType);
        this.refreshContainer = (PullToRefreshContainer)root.findViewById(R.id.refreshContainer);
        this.refreshContainer.setPullToRefreshChild(this.listView);
        this.refreshContainer.setOnRefreshListener(this);
        this.loadingView = root.findViewById(R.id.loading_page_root);
        Button retryButton = (Button)this.loadingView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        this.emptyView = (RelativeLayout)root.findViewById(R.id.empty_view);
        TextView emptyTextView = (TextView)this.emptyView.findViewById(R.id.text);
        if(messageType==0){
            emptyTextView.setText(getString(R.string.empty_messagelist));
        }else{
            emptyTextView.setText(getString(R.string.empty_sendlist));
        }

        // Created before the first refresh is started, since loadMessages submits through it.
        this.taskManager = InteractTaskManager.getInstance(this, this);

            startRefreshIfIdle();

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // MESSAGE_TYPE is read back in onCreate; requesttype stores 0 for an up-pull and 1
        // otherwise.
        outState.putSerializable("message_infos", this.messages);
        outState.putInt("MESSAGE_TYPE", this.messageType);

        if(pullMode == PullMode.UP_PULL){
            outState.putInt("requesttype", 0);
        }else{
            outState.putInt("requesttype", 1);
        }

        outState.putBoolean(IS_LOADING_DATA, loading);

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Tapped rows reach the host through openMessage on this listener; a host without the
            // interface fails here with a descriptive ClassCastException rather than at the first
            // tap.
            this.listener = (MessageFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MessageFragment.MessageFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.taskManager != null){
            // If the cancelled request's result still arrives without an error, handleResult skips
            // its data.
            this.taskManager.cancelTask(TAG_GET_RECEIVEMESSAGE_INFO);
        }

        this.imageLoader.release();

        EventBus.getDefault().unregister(this);
    }

    // Starts a pull-down refresh unless a load is already running.
    private void startRefreshIfIdle(){
        if(!loading){
            if(refreshContainer != null){
                refreshContainer.startRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        hideLoadingView();
        // A new pull-down is refused while a load runs. A running up-pull will not end the
        // pull-down indicator, so it is ended here; a running pull-down ends it in handleResult.
        if(loading){
            if(pullMode == PullMode.UP_PULL){
                this.refreshContainer.finishRefresh(false);
            }
        }else{
            loading = true;
            loadMessages(PullMode.DOWN_PULL);
        }
    }

    @Override
    public void onLoadMore() {
        if(!loading){
            loading = true;
            loadMessages(PullMode.UP_PULL);
        }
    }

    /**
     * Page size is fixed at 40. A pull-down always asks from the start with direction up and
     * paging 0; an up-pull on a list whose last item has id 57 sends direction down and paging 57.
     */
    private void loadMessages(PullMode pullMode){
        String direction = "up";
        String paging = "0";
        switch (pullMode){
            case DOWN_PULL:
                this.pullMode = PullMode.DOWN_PULL;
                break;
            case UP_PULL:
                this.pullMode = PullMode.UP_PULL;
                if(this.messages == null){
                    // An up-pull on a missing or empty list also sends up and 0; the list is
                    // created here so addMessages has a list to append to.
                    this.messages = new ArrayList();
                }else if(!this.messages.isEmpty()){
                    // Page older messages after the last one already shown.
                    Comment lastItem = (Comment)this.messages.get(this.messages.size() - 1);
                    direction = "down";
                    paging = lastItem.id;
                }
                break;
        }
        MessageInfoTask imageTask = new MessageInfoTask(direction, paging, "40",messageType);
        imageTask.setProgress(600);
        this.taskManager.submit(this.getActivity(), TAG_GET_RECEIVEMESSAGE_INFO, imageTask, true);
    }
    /**
     * Sorts the fetched page newest first; a pull-down then replaces the whole list while an
     * up-pull appends, and an empty up-pull page only marks the list as having no more data. A
     * null page changes nothing.
     */
    public void addMessages(ArrayList messages){
        if(messages != null){
            sortMessages(messages);
            switch (this.pullMode){
                case DOWN_PULL:
                    this.messages = messages;
                    break;
                case UP_PULL:
                    if(messages.isEmpty()){
                        this.listView.showNoMoreData();
                    }else{
                        this.messages.addAll(messages);
                    }
                    break;
            }
            listView.setMessages(this.messages);
        }
    }

    private void showEmptyView(){
        if(!this.emptyViewShown){
            emptyViewShown = true;
            listView.setEmptyView(emptyView);
        }
    }

    private void sortMessages(ArrayList messages) {
        if(messages != null){
            Collections.sort(messages, new MessageTimeComparator(this));
        }
    }

    @Override
    public void onMessageClick(int position) {
        // Positions past the end of the list are ignored; the Comment's card is what the host
        // opens.
        if(position < this.messages.size()){
            Comment item = (Comment) this.messages.get(position);
            this.listener.openMessage(item.card);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
           case R.id.btn_retry:
                startRefreshIfIdle();
                break;
        }
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask result, Object data) {
    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask result, Throwable error, Object data) {
        // The message task's outcome is routed from here to handleResult with its error and
        // ApiResult data.
        if(TAG_GET_RECEIVEMESSAGE_INFO.equals(taskName)){
            handleResult((MessageInfoTask)result, error, (ApiResult)data);
        }
    }


    /**
     * Reports an error, a failed ApiResult through its msg, or a null result as an unknown error;
     * a cancelled task with no error is dropped silently. In every case loading is cleared and the
     * indicator for pullMode is stopped, and a pull-down also resets load-more so paging can start
     * again.
     */
    public void handleResult(MessageInfoTask task, Throwable error, ApiResult data){
        if(error != null){
            showCrouton(ErrorMessages.getErrorMessage(error), 0);
        }else if(!task.isCancelled()){
            if(data != null){
                if(data.isOk()){
                    addMessages((ArrayList) data.data);
                    showEmptyView();
                    dataLoaded = true;
                }else{
                    showCrouton(data.msg, 0);
                }
            }else{
                showCrouton(getString(R.string.unknown_error), 0);
            }
        }
        loading = false;

        switch (pullMode){
            case DOWN_PULL:
                this.refreshContainer.finishRefresh(true);
                this.listView.resetLoadMore();
                break;
            case UP_PULL:
                this.listView.stopLoadMore();
                break;
        }

        // Until some load has succeeded, the page with the retry button stays visible after every
        // result.
        if(!dataLoaded){
            showLoadingView();
        }
    }

    @Override
    public void onEvent(BaseEvent event) {
        // An event that arrives during a load is dropped, not queued.
        if(event.isOfType(AccountInfo.class)||event.isOfType(SearchResult.class)){
            startRefreshIfIdle();
        }
    }
}
