/*
 * Displays one card, either a file or a note, as a list header with its comment thread below it.
 * The screen lets the user post comments, insert mentions and emotions, and open, preview, share,
 * rename or delete the item. onCreateView checks the arguments, picks the header view by card type
 * and binds the widgets, and onActivityCreated starts a pull-to-refresh. Background work goes to
 * InteractTaskManager under string names, and onTaskFailure dispatches each outcome by name to a
 * handler. For example, onGroupMemberLoaded leads to refreshContent, then onContentRefreshed calls
 * loadComments, and onCommentsLoaded redraws the header. Handlers use checkResult or
 * checkFileResult to continue, show an error or close the activity, while cardInfo, comments and
 * groupMemberType are shared state they update.
 */
package cn.norvavio.qing.ui.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.AccountInfo;
import cn.norvavio.qing.c.model.SearchResult;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.g.exception.ApiException;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.BatchResult;
import cn.norvavio.qing.sync.model.FailedEntry;
import cn.norvavio.qing.sync.model.LastRemark;
import cn.norvavio.qing.sync.model.MemberInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.mention.MentionActivity;
import cn.norvavio.qing.ui.reusable.CheckLightlinkRequest;
import cn.norvavio.qing.ui.reusable.FolderTask;
import cn.norvavio.qing.ui.reusable.LoadFileTask;
import cn.norvavio.qing.ui.reusable.EmojiHelper;
import cn.norvavio.qing.ui.reusable.GetCardInfoTask;
import cn.norvavio.qing.ui.reusable.GetGroupMemberTask;
import cn.norvavio.qing.ui.reusable.InputDialogFragment;
import cn.norvavio.qing.ui.reusable.InputDialogListener;
import cn.norvavio.qing.ui.reusable.UploadTask;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;
import cn.norvavio.qing.ui.reusable.MessageDialogListener;
import cn.norvavio.qing.ui.reusable.FileInfoTask;
import cn.norvavio.qing.ui.reusable.RenameTask;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.reusable.WpsAppInfo;
import cn.norvavio.qing.ui.reusable.WpsLauncher;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.editupload.UploadEditItemCallback;
import cn.norvavio.qing.ui.transmission.editupload.UploadEditItemInsertHelper;
import cn.norvavio.qing.ui.upload.FileSelectedListener;
import cn.norvavio.qing.widget.DetailsFragmentListView;
import cn.norvavio.qing.widget.EmotionWidget;
import cn.norvavio.qing.widget.InputRelativeLayout;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Serves as the callback target for task results, the rename input dialog, confirmation dialogs,
 * upload insert completion and file selection. The parent fragment, or the activity when there is
 * none, must implement ItemSelectionListener, and onAttach enforces this.
 */
public class DetailsFragment extends BaseFragment implements TaskListener, InputDialogListener, MessageDialogListener,
    UploadEditItemCallback, FileSelectedListener {

    /**
     * Holds the parent fragment if one exists, otherwise the activity, cast in onAttach. It is
     * told the screen title, the card type and, for notes, whether the user may manage the note.
     */
    private ItemSelectionListener detailsListener;
    /**
     * Stays -1 until onCreateView reads it, and only the values 0 to 5 are accepted. It is also
     * forwarded to the share screen and lets a permission error open code entry without an sid
     * when it equals 5.
     */
    private int                       intentFrom = -1;

    /**
     * Written to and read back from the saved instance state, so it survives recreation.
     */
    boolean                            isFirstRefresh = true;
    
    private View                       contentView;
    /**
     * Shared with the list adapter so that comments render with its emoji handling.
     */
    private EmojiHelper                cardHelper;
    private InteractTaskManager        taskManager;
    /**
     * Created in onCreate and released in onDestroy, and shared with the adapter for loading
     * images.
     */
    private ImageLoader                reporter;
    /**
     * Serves as the loader callbacks for loader id 2, and updateTransmission hands it tasks to
     * start.
     */
    private UploadEditItemInsertHelper transmissionHelper;

    private PullToRefreshContainer     pullToRefreshContainer;
    DetailsFragmentListView            listView;
    InputRelativeLayout                inputLayout;
    EditText                           inputText;
    private ImageView                  mentionButton;
    private ImageView                  emotionButton;
    private EmotionWidget              emotionWidget;

    private HistoryListAdapter         adapter;
    /**
     * This same instance is given to the adapter, so any change to it must be followed by
     * adapter.setRecords. Its last element's id is the cursor used for paging.
     */
    private ArrayList                  comments;

    /**
     * Starts as the "key_card_info" argument and is replaced with fresh server data after each
     * refresh, so readers always see the latest copy.
     */
    ActivityEntry                      cardInfo;
    /**
     * onOpenClick compares this to the localized no-permission string to block opening the file.
     */
    private String                     groupDisabled;
    /**
     * Null when unknown and "" when the user is not a group member. "member" means an ordinary
     * member, and any other non-empty value grants note management and file deletion.
     */
    String                             groupMemberType;
    private boolean                    isLightlink;
    /**
     * Mention prefix that is shown as the input hint and prepended to the next comment, then
     * cleared once the comment is sent.
     */
    String                             atWho;
    /**
     * Access token used for lightlink cards. onCreateView rejects a lightlink card that has no
     * sid.
     */
    String                             sid;
    /**
     * True while the emotion panel is hidden. The show and hide methods keep it in step with the
     * panel's visibility.
     */
    boolean                            inputHidden;
    /**
     * Makes the first refresh in onActivityCreated run only once per fragment instance.
     */
    private boolean                    initialized    = false;
    /**
     * Set once state has been saved, so that onDestroy cancels only the loading tasks rather than
     * every task.
     */
    private boolean                    saving         = false;
    /**
     * Extensions from the resource table, kept with their leading dot because showRenameDialog
     * looks them up that way.
     */
    private HashSet                    hiddenExtensions = null;

    Handler                            handler        = new Handler();

    /**
     * Defaults to UNKNOWN, and onCreateView closes the screen unless setCardType changes it to
     * FILE or NOTE.
     */
    private ItemKind                   cardType       = ItemKind.UNKNOWN;

    /**
     * Both listeners are handed to FileOperationsView in bindFileCard so that its controls can
     * call back into this fragment.
     */
    private final FileActionListener   commentListener = new FileOperationsCallback(this);

    private final HistoryClickListener  fileListener = new HistoryNavigationCallback(this);
    
    private ItemKind getCardType() {
        return cardType;
    }

    /**
     * The match is exact and case-sensitive, so "File" or null gives UNKNOWN.
     */
    private void setCardType(String cardType) {
        if("file".equals(cardType)) this.cardType = ItemKind.FILE;
        else if("note".equals(cardType)) this.cardType = ItemKind.NOTE;
        else this.cardType = ItemKind.UNKNOWN;
    }    
    
    @Override
    public boolean hasBackAction() {
        // While the emotion panel is open, the back press is consumed to close it. Otherwise
        // returning false lets the host handle back normally.
        if (!inputHidden) {
            hideEmotionPanel();
            return true;
        }
        return false;
    }

    final void openMentionPicker() {
        // The group id is written into the fragment's own arguments bundle before all arguments
        // are copied as extras. Request code 1 is the one onActivityResult checks.
        Intent intent = new Intent(getActivity(), MentionActivity.class);
        Bundle arguments = getArguments();
        if (cardInfo != null) {
            arguments.putString("intent_with_group_id", cardInfo.groupId);
        }
        intent.putExtras(arguments);
        this.startActivityForResult(intent, 1);
    }

    private void appendMention(CharSequence mention) {
        if (mention == null || TextUtils.isEmpty(mention)) {
            return;
        }

        // Example: the input "hi @" with the mention "Ann" becomes "hi Ann", while the input "hi"
        // becomes "hiAnn".
        Editable message = inputText.getEditableText();
        int length = message.length();
        // replace a trailing '@' typed by the user with the picked mention
        if (length > 0 && message.charAt(length - 1) == '@') {
            inputText.setText(message.subSequence(0, length - 1));
        }
        inputText.append(mention.subSequence(0, mention.length()));
    }

    /**
     * The result goes to onGroupMemberLoaded, which records the member type and then continues the
     * refresh chain.
     */
    void loadGroupMembers(String groupId, String userId) {
        BackgroundTask task = new GetGroupMemberTask(groupId, userId);
        taskManager.submit(getActivity(), "task_get_group_member", task, true);
    }

    public void startRefresh() {
        // Null when onCreateView returned early without binding views.
        if (pullToRefreshContainer != null) {
            pullToRefreshContainer.startRefresh();
        }
    }
    
    public void showDeleteNoteDialog() {
        // show confirm dialog to delete note
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(this.getString(R.string.qing_title_delete_note),
                this.getString(R.string.qing_message_delete_note), true);
        // Confirmation comes back through onMessageConfirmed with this tag, which calls
        // deleteNote.
        dialog.show(this.getFragmentManager(), "tag_dlg_delete_note");
    }
    
    private void deleteNote() {
        // The loading dialog's tag equals the task name, so onNoteDeleted can find it by that name
        // and dismiss it.
        LoadingDialog.newInstance(getString(R.string.qing_title_delete_note)).show(getFragmentManager(),
                "task_delete_note");
        BackgroundTask task = new LoadFileTask(cardInfo.note.id);
        taskManager.submit(getActivity(), "task_delete_note", task, true);
    }

    /**
     * Activity Life Cycle
     * 
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        reporter = new ImageLoader();
        reporter.init(getActivity());
        super.onCreate(savedInstanceState);
        
        // Fills hiddenExtensions once per fragment creation, and the set is read later by
        // isExtensionAllowed.
        String[] values = getResources().getStringArray(R.array.hidden_extensions_table);
        hiddenExtensions= new HashSet(values.length);
        Collections.addAll(hiddenExtensions, values);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every value saved here is read back in onCreateView or restoreState under the same key.
        outState.putString("savekey_at_who", atWho);
        outState.putString("savekey_input_content", inputText.getText().toString());
        outState.putBoolean("savekey_is_loading", pullToRefreshContainer.isRefreshing());
        outState.putBoolean("savekey_is_first_refresh", isFirstRefresh);
        // groupMemberType used to judge whether or not has permission to rename
        // and delete file
        outState.putString("savekey_group_member_type", groupMemberType);
        outState.putString("savekey_group_disabled", groupDisabled);
        saving = true;
    }

    @Override
    public void onDestroy() {
        // After a state save only the refresh, comment, member and lightlink loads are cancelled,
        // so publish, rename, delete and download tasks are left running. Without a state save
        // every task is cancelled.
        if (saving) {
            if (taskManager != null) {
                taskManager.cancelTask("task_refresh_content");
                taskManager.cancelTask("task_refresh_content_after_rename");
                taskManager.cancelTask("task_load_comments");
                taskManager.cancelTask("task_load_more_comments");
                taskManager.cancelTask("task_get_group_member");
                taskManager.cancelTask("task_check_lightlink");
            }
        } else if (taskManager != null) {
            taskManager.cancelAll();
        }

        if (reporter != null) {
            reporter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        Fragment parentFragment = getParentFragment();
        // A parent fragment takes precedence over the activity as the listener. The rethrown
        // exception names whichever objects failed the cast.
        Object callback = (parentFragment != null) ? parentFragment : activity;
        try {
            detailsListener = (ItemSelectionListener) callback;
        } catch (ClassCastException e) {
            String actualText = activity.toString();
            if (parentFragment != null) {
                actualText = actualText + " or " + parentFragment.toString();
            }
            throw new ClassCastException(actualText + " must implement DetailsFragment.DetailsFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.qing_fragment_details, view, false);
        Bundle arguments = getArguments();
        // Each early return below skips bindViews, so pullToRefreshContainer stays null.
        // startRefresh guards against that.
        cardInfo = (ActivityEntry) arguments.getSerializable("key_card_info");
        if (cardInfo == null) {
            ((DetailsActivity) getActivity()).finishWithResult(112, "CardNotExists");
            return layout;
        }
        setCardType(cardInfo.ctype);
        intentFrom = arguments.getInt("key_intent_from");
        switch(intentFrom) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            break;
        default:
            ((DetailsActivity) getActivity()).finishWithResult(112,
                    getString(R.string.qing_toast_op_failed));
            return layout;
        }        
        
        sid = arguments.getString("key_sid");
        isLightlink = arguments.getBoolean("key_is_lightlink");
        if (isLightlink && TextUtils.isEmpty(sid)) {
            ((DetailsActivity) getActivity()).finishWithResult(112,
                    getString(R.string.qing_details_no_token_error_text));
            return layout;
        }

        if (savedInstanceState == null) {
            // On first creation the values come from the arguments. After recreation the saved
            // copies are used instead, because onGroupMemberLoaded may have changed
            // groupMemberType.
            groupMemberType = arguments.getString("key_group_member_type");
            groupDisabled = arguments.getString("key_group_disabled");
        } else {
            groupMemberType = savedInstanceState.getString("savekey_group_member_type");
            groupDisabled = savedInstanceState.getString("savekey_group_disabled");
        }

        // A type other than "file" or "note" has no view to show, so the screen closes.
        if (getCardType() == ItemKind.FILE) {
            detailsListener.onItemSelected(getString(R.string.qing_title_details), getCardType(), false);
            contentView = new FileOperationsView(getActivity());
        } else if (getCardType() == ItemKind.NOTE) {
           
            // Example: a non-creator with type "admin" gets true, while one with "member", "" or
            // null gets false. The creator always gets true.
            boolean isOwner = QingApp.getSession().getUser().userId.equals(cardInfo.creator.userId) 
                    || (!TextUtils.isEmpty(groupMemberType)&&!"member".equals(groupMemberType));
            // pass isOwner to the listener
            detailsListener.onItemSelected(getString(R.string.qing_title_note), getCardType(), isOwner);
            contentView = new DetailsInfoView(getActivity());
        } else {
            ((DetailsActivity) getActivity()).finishWithResult(112,
                    getString(R.string.qing_toast_op_failed));
            return layout;
        }
        
        taskManager = InteractTaskManager.getInstance(this, this);
        cardHelper = new EmojiHelper(getActivity());
        inputHidden = true;

        // bindViews must run first, because setupListView and restoreState use the views it looks
        // up.
        bindViews(layout);
        setupListView();

        restoreState(savedInstanceState);
        initTransmission();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance draws the card from its arguments at once, then refreshes. A fresh
        // instance waits for the refresh chain to call refreshCardView.
        if (!initialized) {
            if (savedInstanceState == null) {
                startRefresh();
            } else {
                refreshCardView();
                startRefresh();
            }
            initialized = true;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the mention picker, started with request code 1, returning result 18 inserts text.
        if (requestCode == 1 && resultCode == 18) {
            CharSequence mention = data.getCharSequenceExtra("key_for_member_text");
            appendMention(mention);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initialize
     * 
     */
    private void initTransmission() {
        transmissionHelper = new UploadEditItemInsertHelper(getActivity());
        // Initializes loader 2 the first time. If it already exists, restarting it binds the new
        // helper created for this view.
        if (getLoaderManager().getLoader(2) == null) {
            getLoaderManager().initLoader(2, null, transmissionHelper);
        } else {
            getLoaderManager().restartLoader(2, null, transmissionHelper);
        }
    }

    /**
     * Task listener callbacks
     * 
     */

    @Override
    public void onTaskSuccess(String name, BackgroundTask task, Object result) {
        if(DownloadHelper.onDownloadProgress(getActivity(), name, task, result)) {
        }
    }    
    
    @Override
    public void onTaskFailure(String name, BackgroundTask task, Throwable exception, Object result) {
        // Dispatches by task name to the matching handler and casts the task and result to the
        // types that task produces. Unknown names are ignored.
        if ("task_load_comments".equals(name)) {
            onCommentsLoaded((UploadTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_load_more_comments".equals(name)) {
            onMoreCommentsLoaded((UploadTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_publish_content".equals(name)) {
            onCommentPublished((FileInfoTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_refresh_content".equals(name)) {
            onContentRefreshed((GetCardInfoTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_download_file".equals(name)) {
            // The download handler receives the current file and the lightlink flag so the
            // downloaded file can be handled accordingly.
            onDownloadResult(this.getActivity(), name, task, exception, result, new DownloadInfo(cardInfo.file, isLightlink));
            return;
        }
        if ("task_check_lightlink".equals(name)) {
            onLightlinkChecked((CheckLightlinkRequest) task, exception, (ApiResult) result);
            return;
        }
        if ("task_rename_file".equals(name)) {
            onFileRenamed((RenameTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_delete_file".equals(name)) {
            onFileDeleted((FolderTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_refresh_content_after_rename".equals(name)) {
            onContentRefreshedAfterRename((GetCardInfoTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_get_group_member".equals(name)) {
            onGroupMemberLoaded((GetGroupMemberTask) task, exception, (ApiResult) result);
            return;
        }
        if ("task_delete_note".equals(name)) {
            onNoteDeleted((LoadFileTask) task, exception, (ApiResult) result);
            return;
        }
    }

    /**
     * Bind views
     * 
     */
    private void bindViews(View layout) {

        inputLayout = (InputRelativeLayout) layout.findViewById(R.id.qing_message_input_container);
        // The list is registered as the pull-to-refresh child so that a pull gesture on it
        // triggers the refresh.
        listView = (DetailsFragmentListView) layout.findViewById(R.id.qing_details_list_view);

        pullToRefreshContainer = (PullToRefreshContainer) layout.findViewById(R.id.qing_details_as_list_header);
        pullToRefreshContainer.setPullToRefreshChild(listView);

        inputText = (EditText) layout.findViewById(R.id.qing_message_edit_text);
        emotionButton = (ImageView) layout.findViewById(R.id.wps_qing_emotion);
        mentionButton = (ImageView) layout.findViewById(R.id.wps_qing_send);

        emotionWidget = (EmotionWidget) layout.findViewById(R.id.qing_emotion_container);

        // A single watcher handles focus, click, editor action and text changes for the input box.
        EditTextWatcher listener = new EditTextWatcher(this);
        
        inputText.setOnFocusChangeListener(listener);
        inputText.setOnClickListener(listener);
        inputText.setOnEditorActionListener(listener);
        inputText.addTextChangedListener(listener);

        // The emotion widget writes its selections into this input box.
        emotionWidget.setInputText(inputText);

        // Both toolbar buttons share one handler, which tells them apart itself.
        ToolbarActionHandler clickListener = new ToolbarActionHandler(this);

        emotionButton.setOnClickListener(clickListener);
        mentionButton.setOnClickListener(clickListener);
    }

    private void restoreState(Bundle savedInstanceState) {
        // The panel and keyboard are hidden first, so a restored screen always starts with the
        // input collapsed.
        hideEmotionPanel();
        hideKeyboard();
        if (savedInstanceState != null) {
            atWho = savedInstanceState.getString("savekey_at_who");
            // The restored mention prefix becomes the hint again, so a restored draft keeps its
            // target.
            if (!TextUtils.isEmpty(atWho)) {
                inputText.setHint(atWho);
            }
            String inputContent = savedInstanceState.getString("savekey_input_content");
            if (!TextUtils.isEmpty(inputContent)) {
                inputText.setText(inputContent);
            }
            isFirstRefresh = savedInstanceState.getBoolean("savekey_is_first_refresh");
        }
    }

    private void setupListView() {
        // The header stays hidden until refreshCardView first binds card data to it.
        listView.addHeaderView(contentView);
        contentView.setVisibility(View.GONE);
        comments = new ArrayList();
        // The adapter gets the same list object, so later in-place edits must be followed by
        // setRecords.
        adapter = new HistoryListAdapter(getActivity(), comments, reporter, cardHelper);
        listView.setAdapter(adapter);

        // One listener serves both pull-to-refresh and load-more at the list end.
        RefreshListener listener = new RefreshListener(this);
        pullToRefreshContainer.setOnRefreshListener(listener);
        listView.setOnLoadMoreListViewListener(listener);

        ToolbarActionHandler clickListener = new ToolbarActionHandler(this);

        inputLayout.setClickListViewWithEvent(clickListener);
        adapter.setUrlListener(clickListener);
    }

    private void bindFileCard() {
        FileOperationsView contentView = (FileOperationsView) this.contentView;
        contentView.setViewByCardinfo(cardInfo);
        contentView.setCallbacks(commentListener, fileListener);
        // Example: a non-owner with "member" may rename but not delete, and one with "admin" may
        // do both. "" or null allows neither unless the user created the file.
        boolean isOwner = QingApp.getSession().getUser().userId.equals(cardInfo.creator.userId);
        boolean canRename = isOwner || !TextUtils.isEmpty(groupMemberType);
        boolean canDelete = isOwner || !TextUtils.isEmpty(groupMemberType) && !"member".equals(groupMemberType); 
        contentView.setCanRename(canRename);
        contentView.setCanDelete(canDelete);
    }

    private void bindNoteCard() {
        DetailsInfoView contentView = (DetailsInfoView) this.contentView;
        contentView.setViewByCardinfo(cardInfo);
        
    }

    private void refreshCardView() {
        // The header is made visible and then filled from whatever cardInfo currently holds.
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (getCardType() == ItemKind.FILE) {
            bindFileCard();
        } else if (getCardType() == ItemKind.NOTE) {
            bindNoteCard();
        }
    }

    /**
     * Interactive Helpers
     * 
     */

    final void hideKeyboard() {
        UiHelper.hideKeyboard(getActivity(), inputText);
    }

    final void showKeyboard() {
        UiHelper.showKeyboard(getActivity(), inputText);
    }

    final void hideEmotionPanel() {
        // The button icon switches with the panel, and inputHidden is updated alongside for
        // hasBackAction.
        emotionWidget.setVisibility(View.GONE);
        emotionButton.setImageResource(R.drawable.qing_details_emotion_swipe_icon);
        inputHidden = true;
    }

    final void showEmotionPanel() {
        emotionWidget.setVisibility(View.VISIBLE);
        emotionButton.setImageResource(R.drawable.qing_details_emotion_keyboard_icon);
        inputHidden = false;
    }

    final void onOpenClick() {
        // A disabled group shows a notice instead of opening the file.
        if (getString(R.string.qing_no_permission_message).equals(groupDisabled)) {
            showCrouton(R.string.qing_group_disabled_text, 0);
        } else {
            if (WpsLauncher.isSupportedFile(cardInfo.file.fileName)) {
                WpsAppInfo wpsInfo = WpsLauncher.findWpsApp(getActivity());
                // For a supported file, when the app found by WpsLauncher reports version "6.0" or
                // newer, a dialog is shown and no download starts. Older or missing apps fall
                // through to the download.
                if (wpsInfo != null && UiHelper.compareVersion(wpsInfo.versionName, "6.0") >= 0) {
                    MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.qing_dialog_wps_upgrade_title),
                            getString(R.string.qing_dialog_wps_upgrade_message), false);
                    dialog.show(getFragmentManager(), "tag_message_dialog");
                    return;
                }
            }
            DownloadHelper.startDownload(this.getActivity(), taskManager, cardInfo.file);
        }
    }

    final void openPreview() {
        Intent intent = null;

        // Lightlink previews are keyed by sid and others by file id. A lightlink without an sid
        // leaves intent null, which ends in the failure notice.
        if (isLightlink) {
            if (!TextUtils.isEmpty(sid)) {
                intent = PreviewActivity.newIntent(getActivity(), sid, cardInfo.file.fileName, isLightlink);
            }
        } else {
            intent = PreviewActivity.newIntent(getActivity(), cardInfo.file.fileId, cardInfo.file.fileName, isLightlink);
        }

        if (intent != null) {
            getActivity().startActivityForResult(intent, 10102);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            showCrouton(R.string.qing_toast_op_failed, 0);
        }
    }

    final void shareLightlink() {
        // Passes the token, file identity and intentFrom to the share screen, started for result
        // code 10098.
        Intent intent = LightlinkShareActivity.buildIntent(getActivity(), sid, cardInfo.file.fileId, cardInfo.file.fileName, isLightlink, intentFrom);
        getActivity().startActivityForResult(intent, 10098);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private boolean isExtensionAllowed(String ext) {
        // Expects the extension with its leading dot, as showRenameDialog extracts it.
        return !hiddenExtensions.contains(ext);
    }

    final void showRenameDialog() {
        String fileName = cardInfo.file.fileName;
        // Example: "report.docx" gives dotIndex 6. If ".docx" is in the table, selEnd is 6 and
        // only "report" is selected, otherwise selEnd is 11. A name with no dot gives -1 and
        // ".env" gives 0.
        int dotIndex = fileName.lastIndexOf(".");
        // select the whole name unless the extension is listed in the table
        int selEnd = dotIndex > 0 && isExtensionAllowed(fileName.substring(dotIndex)) ? fileName.length() : dotIndex;
        InputDialogFragment dialog = InputDialogFragment.newInstance(getString(R.string.qing_details_dlg_rename), fileName, 0, selEnd);
        dialog.show(this.getFragmentManager(), "tag_dlg_rename");
    }

    final void showDeleteDialog() {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.qing_dlg_title_delete), getString(R.string.qing_dlg_msg_delete_format, cardInfo.file.fileName),
                true);
        dialog.show(getFragmentManager(), "tag_dlg_delete");
    }

    final void sendComment() {
        // An empty box sends nothing. Otherwise the mention prefix is prepended, for example "@Ann
        // " and "hi" give "@Ann hi".
        if (!inputText.getText().toString().equals("")) {
            String context = inputText.getText().toString();
            if (atWho != null && !"".equals(atWho)) {
                context = atWho + inputText.getText().toString();
            }
            BackgroundTask task = new FileInfoTask(cardInfo.id, "0", context);

            taskManager.submit(getActivity(), "task_publish_content", task, true);

            // The input and mention are cleared as soon as the task is submitted.
            // onCommentPublished then refreshes the card and comments.
            inputText.getText().clear();
            atWho = null;
            inputText.setHint(getString(R.string.qing_details_comments_input_hint));
        }
    }

    private void checkLightlink() {
        // Its result goes to onLightlinkChecked, which starts the content refresh only when the
        // check passes.
        CheckLightlinkRequest request = new CheckLightlinkRequest(sid, null);
        taskManager.submit(getActivity(), "task_check_lightlink", request, false);
    }

    final void loadMoreComments() {
        if (cardInfo != null) {
            // Paging uses the last loaded comment's id as the cursor, or "0" when none are loaded.
            // Example: if the last id is "987", the next 40 comments "down" from it are requested.
            String lastId = comments.isEmpty() ? "0" : ((LastRemark) comments.get(comments.size() - 1)).id;
            BackgroundTask task = new UploadTask(cardInfo.id, "down", lastId, 40L);
            taskManager.submit(getActivity(), "task_load_more_comments", task, true);
        } else if (listView.isLoadingMore()) {
            listView.stopLoadMore();
        }
    }

    private void updateComments(ArrayList remarks) {
        // With no comments the footer shows the no-more text with extra padding, and the list is
        // emptied.
        if (remarks == null || remarks.size() == 0) {// no message
            listView.getFooterView().setVisibility(View.VISIBLE);
            listView.getTextView().setVisibility(View.VISIBLE);
            listView.getProgressBar().setVisibility(View.GONE);
            listView.getTextView().setText(getResources().getString(R.string.qing_details_activities_no_more_text));
            listView.getTextView().setPadding(0, (int) getActivity().getResources().getDimension(R.dimen.dimen_30dp), 0,
                    (int) getActivity().getResources().getDimension(R.dimen.dimen_40dp));
            comments.clear();
            adapter.setRecords(remarks);
        } else {
            // A visible footer is reset before the list is replaced wholesale with the new page.
            if (listView.getFooterView().getVisibility() == View.VISIBLE) {
                listView.refreshFooter();
            }
            comments.clear();
            comments.addAll(remarks);
            adapter.setRecords(comments);
        }
    }

    private void refreshContent() {
        // Refetches by targetId and ctype, whereas comments are keyed by cardInfo.id. The result
        // replaces cardInfo in onContentRefreshed.
        BackgroundTask task = new GetCardInfoTask(cardInfo.targetId, cardInfo.ctype);
        taskManager.submit(getActivity(), "task_refresh_content", task, true);
    }

    private void refreshAfterRename() {
        BackgroundTask task = new GetCardInfoTask(cardInfo.targetId, cardInfo.ctype);
        taskManager.submit(getActivity(), "task_refresh_content_after_rename", task, true);
        // Posts an AccountInfo event so other screens can update after the rename.
        EventBus.getDefault().post(new AccountInfo());
    }

    final void loadComments() {
        // Loads the first 40 comments going "up" from "0". An empty card id skips the load
        // entirely.
        String fileId = cardInfo.id;
        if (!TextUtils.isEmpty(fileId)) {
            BackgroundTask task = new UploadTask(fileId, "up", "0", 40L);
            taskManager.submit(getActivity(), "task_load_comments", task, true);
        }
    }

    private void onCommentsLoaded(UploadTask task, Throwable exception, ApiResult result) {
        // On success the comments are shown and the refresh is ended. On failure checkResult has
        // already ended it, except when the task was cancelled.
        if (checkResult(task, exception, result, false)) {
            ArrayList remarks = (ArrayList) result.data;
            updateComments(remarks);
            finishRefresh(true);
        }
    }

    private void onMoreCommentsLoaded(UploadTask task, Throwable exception, ApiResult result) {
        if (checkResult(task, exception, result, false)) {
            ArrayList remarks = (ArrayList) result.data;
            // An empty page shows the end-of-data footer, and a non-empty one is appended to the
            // existing comments.
            if (remarks.size() == 0) {
                listView.showNoMoreData();
            } else {
                comments.addAll(remarks);
                adapter.setRecords(comments);
            }
        }
        // The load-more spinner is stopped on every outcome, including failure and cancellation.
        listView.stopLoadMore();
    }

    private void onCommentPublished(FileInfoTask task, Throwable exception, ApiResult result) {
        // After a successful post, the whole card and its comment list are reloaded through
        // refreshContent.
        if (checkResult(task, exception, result, false)) {
            showCrouton(R.string.info_comment_published, 1);
            refreshContent();
        }
    }

    private void onContentRefreshed(GetCardInfoTask task, Throwable exception, ApiResult result) {
        if (checkResult(task, exception, result, false)) {
            // The header is not redrawn here. loadComments runs next, and onCommentsLoaded calls
            // finishRefresh, which redraws it.
            cardInfo = (ActivityEntry) result.data;
            loadComments();
        }
    }

    private void onContentRefreshedAfterRename(GetCardInfoTask task, Throwable exception, ApiResult result) {
        // The rename loading dialog opened in onInputConfirmed stays up until this refresh ends,
        // whatever its result.
        LoadingDialog renameDialog = (LoadingDialog) getFragmentManager().findFragmentByTag("task_rename_file");
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
        if (checkResult(task, exception, result, false)) {
            cardInfo = (ActivityEntry) result.data;
            refreshCardView();
        }
    }

    private void onDownloadResult(FragmentActivity act, String name, BackgroundTask task, Throwable exception, Object result, DownloadInfo info) {
        // The download dialog is closed first. Only a non-null file with no exception is passed on
        // to the helper.
        DownloadHelper.cancelDownloadDialog(act);
        if (checkFileResult(task, exception, (File) result, false)) {
            DownloadHelper.onDownloadFileResult(this, name, task, exception, result, info);
        }
    }

    private void finishRefresh(boolean success) {
        // The header is redrawn even on failure. The pull indicator is only finished if it is
        // still spinning.
        refreshCardView();
        if (pullToRefreshContainer.isRefreshing()) {
            pullToRefreshContainer.finishRefresh(success);
        }
    }

    private void onLightlinkChecked(CheckLightlinkRequest task, Throwable exception, ApiResult result) {
        if (checkResult(task, exception, result, false)) {
            refreshContent();
        }
    }

    private void onFileRenamed(RenameTask task, Throwable exception, ApiResult result) {
        // On success the loading dialog stays open until onContentRefreshedAfterRename closes it.
        // On failure it is closed here.
        if (checkResult(task, exception, result, false)) {
            this.showCrouton(R.string.qing_details_rename_success_text, 1);
            refreshAfterRename();
        } else {
            LoadingDialog renameDialog = (LoadingDialog) getFragmentManager().findFragmentByTag("task_rename_file");
            if (renameDialog != null) {
                renameDialog.dismiss();
            }
        }
    }

    private void onFileDeleted(FolderTask task, Throwable exception, ApiResult result) {
        // dismiss the delete progress dialog
        LoadingDialog deleteDialog = (LoadingDialog) getFragmentManager().findFragmentByTag("task_delete_file");
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (checkResult(task, exception, result, false)) {
            if (result.isOk()) {
                BatchResult batchResult = (BatchResult) result.data;
                // If nothing failed the screen closes with code 104 and an AccountInfo event is
                // posted. Otherwise the first failure's message is shown.
                if (batchResult.failList.size() <= 0) {
                    DetailsActivity act = (DetailsActivity) getActivity();
                    if (act != null) {
                        act.finishWithResult(104, getString(R.string.qing_details_info_deleted));
                    }
                    EventBus.getDefault().post(new AccountInfo());
                } else {
                    FailedEntry entry = (FailedEntry) batchResult.failList.get(0);
                    showCrouton(entry.message, 0);
                }
            } else {
                showCrouton(result.msg, 0);
            }
        }
    }

    private void onGroupMemberLoaded(GetGroupMemberTask task, Throwable exception, ApiResult result) {
        // "NotGroupMember" is tolerated here, so that case records "" as the member type instead
        // of closing the screen.
        if (checkResult(task, exception, result, false, "NotGroupMember")) {
            if (result.isOk()) {
                MemberInfo member = (MemberInfo) result.data;
                groupMemberType = member.memberType;
            } else if ("NotGroupMember".equals(result.result)) {
                groupMemberType = "";
            }

            // Lightlink files verify the link before refreshing, and all other cards refresh
            // directly. Here ctype is compared without regard to case.
            if ("file".equalsIgnoreCase(cardInfo.ctype) && isLightlink) {
                checkLightlink();
            } else {
                refreshContent();
            }
        }
    }
    
    private void onNoteDeleted(LoadFileTask task, Throwable exception, ApiResult result) {
        LoadingDialog deleteDialog = (LoadingDialog) getFragmentManager().findFragmentByTag("task_delete_note");
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (checkResult(task, exception, result, false)) {
            DetailsActivity act = (DetailsActivity) getActivity();
            if (act != null) {
                // Closes with code 104 and the server's message, then posts a SearchResult event
                // for listeners elsewhere.
                act.finishWithResult(104, result.msg);
            }
            EventBus.getDefault().post(new SearchResult());
        }
    }

    /**
     * Shared methods
     * 
     */

    private boolean checkResult(BackgroundTask task, Throwable exception, ApiResult result, boolean isRefresh,
        String... exceptions) {
        // A cancelled task returns false without notices or ending the refresh. An exception shows
        // its message, ends the refresh as failed and returns false.
        if (task.isCancelled()) {// task has canceled
            return false;
        }
        if (exception != null) {
            showCrouton(ErrorMessages.getErrorMessage(exception), 0);
        } else if (result != null) {
            // Returns true when the result is OK or its code is one of the tolerated codes passed
            // in, compared without regard to case.
            if (result.isOk()) {
                return true;
            }
            String code = result.result;
            for(String e : exceptions) {
                if(e.equalsIgnoreCase(code)) {
                    return true;
                }
            }
            String message = result.msg;
            // These codes mean the card, file, link or group access no longer exists, so the
            // activity closes with code 112 and the server message. If there is no activity, the
            // notice is shown instead.
            if ("GroupNotExist".equalsIgnoreCase(code) || "fileNotExists".equalsIgnoreCase(code)
                    || "lightLinkNotExist".equalsIgnoreCase(code) || "CardNotExists".equalsIgnoreCase(code)
                    || "cardNotFound".equalsIgnoreCase(code) || "notLightlinkMember".equalsIgnoreCase(code)
                    || "NotGroupMember".equalsIgnoreCase(code)) {
                DetailsActivity act = (DetailsActivity) getActivity();
                if (act != null) {
                    act.finishWithResult(112, message);
                    return false;
                }
            } else if (ItemKind.FILE == getCardType()
                    && ("PermissionDenied".equalsIgnoreCase(code) || "lightlinkChkcodeUpdated".equalsIgnoreCase(code))) {
                // For file cards a PermissionDenied or lightlinkChkcodeUpdated code opens the code
                // entry screen, keyed by sid when present or without it when intentFrom is 5.
                // Otherwise it falls through to the notice.
                DetailsActivity act = (DetailsActivity) getActivity();
                if (act != null) {
                    if (!TextUtils.isEmpty(sid)) {
                        Intent intent = InputChkcodeActivity.buildIntentWithFileId(act, sid, cardInfo.file.fileId, cardInfo.file.fileName, true);
                        act.startActivityForResult(intent, 10100);
                        finishRefresh(false);
                        return false;
                    } else if(intentFrom == 5) {
                        Intent intent = InputChkcodeActivity.buildIntentWithFileId(act, null, cardInfo.file.fileId, cardInfo.file.fileName, true);
                        act.startActivityForResult(intent, 10100);
                        finishRefresh(false);
                        return false;                    
                    }
                }
            } else if (isRefresh) {
                return true;
            }
            // Every path reaching here shows a notice, ends the refresh as failed and returns
            // false. A null result gets the generic failure text.
            showCrouton(message, 0);
        } else {
            showCrouton(R.string.qing_toast_op_failed, 0);
        }
        finishRefresh(false);
        return false;
    }

    private boolean checkFileResult(BackgroundTask task, Throwable exception, File result, boolean isRefresh,
        String... exceptions) {
        // Exceptions are examined before cancellation, so a failing cancelled download still shows
        // its error. No path here ends the pull-to-refresh.
        if (exception != null) {
            if(exception instanceof ApiException) {
                String code = ((ApiException)exception).getCode();
                for(String e : exceptions) {
                    if(e.equalsIgnoreCase(code)) {
                        return true;
                    }
                }
                String message =((ApiException) exception).getDetail();
                // ApiException codes follow the same rules as checkResult, except that
                // PermissionDenied opens code entry only when an sid exists.
                if ("GroupNotExist".equalsIgnoreCase(code) || "fileNotExists".equalsIgnoreCase(code)
                        || "lightLinkNotExist".equalsIgnoreCase(code) || "CardNotExists".equalsIgnoreCase(code)
                        || "cardNotFound".equalsIgnoreCase(code) || "notLightlinkMember".equalsIgnoreCase(code)
                        || "NotGroupMember".equalsIgnoreCase(code)) {
                    DetailsActivity act = (DetailsActivity) getActivity();
                    if (act != null) {
                        act.finishWithResult(112, message);
                        return false;
                    }
                } else if("PermissionDenied".equalsIgnoreCase(code)) {
                    DetailsActivity act = (DetailsActivity) getActivity();
                    if (act != null) {
                        if (!TextUtils.isEmpty(sid)) {
                            Intent intent = InputChkcodeActivity.buildIntentWithFileId(act, sid, cardInfo.file.fileId, cardInfo.file.fileName, true);
                            act.startActivityForResult(intent, 10100);
                            return false;
                        }
                    }                    
                } else if(isRefresh) {
                    return true;
                }
                showCrouton(((ApiException)exception).getDetail(), 0);
            } else {
                // Any other exception is shown inside the download-failure message.
                showCrouton(getString(R.string.qing_toast_download_failure, ErrorMessages.getErrorMessage(exception)), 0);
            }
        } else if(!task.isCancelled()){
            if(result != null) {
                return true;
            }
            showCrouton(getString(R.string.qing_toast_op_failed), 0);
        }
        return false;
    }

    /**
     * Manage transmissions
     * 
     */

    public void updateTransmission(FileTransmissionTask transmission) {
        // Ignored when either the task or the helper created in initTransmission is missing.
        if (transmission != null && transmissionHelper != null) {
            transmissionHelper.setTask(transmission);
            transmissionHelper.start();
        }
    }

    @Override
    public void onInsertFinished(Loader dlg, Boolean ret) {
    }

    @Override
    public boolean onInputConfirmed(String tag, String input) {
        // Returns true only when a rename task was started. A blank name or one equal to the
        // current name shows a toast and returns false. The name is trimmed only for the blank
        // check, so "  x " is sent as is.
        boolean cancelDialog = false;
        if ("tag_dlg_rename".equals(tag)) {
            if (input == null || TextUtils.isEmpty(input.trim())) {
                UiHelper.showToast(R.string.qing_details_new_name_null);
            } else {
                String oldName = cardInfo.file.fileName;
                if (oldName.equals(input)) {
                    UiHelper.showToast(R.string.qing_details_new_name_same);
                } else {
                    // The loading dialog uses the task name as its tag, so onFileRenamed and
                    // onContentRefreshedAfterRename can dismiss it.
                    LoadingDialog.newInstance(getString(R.string.qing_details_dlg_rename)).show(getFragmentManager(),
                            "task_rename_file");
                    DownloadHelper.startRenameTask(this.getActivity(), taskManager, "task_rename_file", cardInfo.file.fileId, input, oldName);
                    cancelDialog = true;
                }
            }
        }
        return cancelDialog;
    }
    
    @Override
    public void onMessageConfirmed(MessageDialogFragment dlg, String tag) {
        // File deletion opens its loading dialog under the task name before submitting the task.
        // Note deletion goes through deleteNote.
        if ("tag_dlg_delete".equals(tag)) {
            LoadingDialog.newInstance(getString(R.string.qing_dlg_title_delete)).show(getFragmentManager(), "task_delete_file");
            DownloadHelper.startNamedTask(this.getActivity(), taskManager, "task_delete_file", cardInfo.file.fileId, cardInfo.file.fileName);
        } else if ("tag_dlg_delete_note".equals(tag)) {
            deleteNote();
        }
    }


    @Override
    public void onFileSelected(String fullName) {
        // Queues a download of the current file to the full path the user selected.
        DownloadHelper.downloadToQueue(this, cardInfo.file.fileId, cardInfo.file.fileName, fullName);
    }
}
