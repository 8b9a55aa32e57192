/*
 * Builds the file part of the details screen. It inflates details_file_operation_layout into
 * itself, adds action items to a FileActionbarWidget, and binds the header, history and remark
 * views. Each action item has its own listener, which disables the tapped item for one second
 * through disableBriefly and then reports to actionCallback. The header reaches actionCallback
 * through OperationsClickListener, and the history button reaches historyCallback through
 * PathClickListener. Callbacks arrive later through setCallbacks, so until then a tap only
 * disables the item. setViewByCardinfo fills every field from one ActivityEntry and relabels the
 * first action item according to whether the file type is supported.
 */
package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.ui.reusable.WpsLauncher;
import cn.norvavio.qing.widget.ActionCallback;
import cn.norvavio.qing.widget.FileActionbarWidget;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class FileOperationsView extends LinearLayout {

    /**
     * These listeners are created by field initialisation, which runs before the constructor body
     * calls initView. That way they already exist when addActionViews hands them to
     * createActionItem.
     */
    private final ActionCallback shareListener = new ShareOperationListener(this);
    private final ActionCallback downloadListener = new DownloadOperationListener(this);
    private final ActionCallback moveListener = new MoveOperationListener(this);
    private final ActionCallback uploadListener = new UploadOperationListener(this);
    private final ActionCallback renameListener = new RenameOperationListener(this);
    private final ActionCallback deleteListener = new DeleteOperationListener(this);
    private View remarkContainer;
    private ImageView iconView;
    private ReEllipsizeTextView titleView;
    private ReEllipsizeTextView subtitleView;
    private FileActionbarWidget actionBar;
    private View headerView;

    /**
     * Package-visible so that each listener can pass its own item to disableBriefly. renameItem
     * and deleteItem stay null until setCanRename or setCanDelete adds them.
     */
    View shareItem;
    View downloadItem;
    View moveItem;
    View uploadItem;
    View renameItem;
    View deleteItem;

    private TextView versionView;
    private ReEllipsizeTextView authorView;
    private TextView latestContentView;
    private TextView totalView;
    /**
     * Set only through setCallbacks and possibly null; every listener checks for null before
     * calling.
     */
    FileActionListener actionCallback;
    HistoryClickListener historyCallback;

    public FileOperationsView(Context context) {
        super(context);
        initView();
    }

    /**
     * Order matters here: actionBar must be looked up before addActionViews runs, because
     * createActionItem adds each item to it.
     */
    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.details_file_operation_layout, this, true);
        iconView = (ImageView) contentLayout.findViewById(R.id.des_type_icon);
        titleView = (ReEllipsizeTextView) contentLayout.findViewById(R.id.des_title);
        subtitleView = (ReEllipsizeTextView) contentLayout.findViewById(R.id.des_status);
        actionBar = (FileActionbarWidget) contentLayout.findViewById(R.id.file_actionbar);
        headerView = contentLayout.findViewById(R.id.file_details_header);
        // A tap on the header calls actionCallback.onUpload, the same method the upload action
        // item reaches.
        headerView.setOnClickListener(new OperationsClickListener(this));

        addActionViews(contentLayout);
        bindHeaderViews(contentLayout);
        remarkContainer = contentLayout.findViewById(R.id.details_remark_container);
    }

    /**
     * Adds the four fixed actions in this call order: share, download, move, upload. shareItem
     * gets the details_file_upload label and uploadItem gets the details_file_share label.
     */
    private void addActionViews(View contentLayout) {

        shareItem = createActionItem(R.string.details_file_upload,
                R.drawable.details_file_share_button, shareListener);
        downloadItem = createActionItem(R.string.details_file_download,
                R.drawable.details_file_upload_button, downloadListener);
        moveItem = createActionItem(R.string.details_file_move,
                R.drawable.details_file_move_button, moveListener);
        uploadItem = createActionItem(R.string.details_file_share,
                R.drawable.details_file_upload_share_button, uploadListener);

    }

    /**
     * Inflates a details_list_item with no parent, sets its icon background and card_title text,
     * and registers it with the action bar under the label. The returned view is what removeAction
     * later receives to drop it again.
     */
    private View createActionItem(int labelId, int imgResId, ActionCallback listener) {
        View actionItem = LayoutInflater.from(getContext()).inflate(R.layout.details_list_item,
                null);
        ImageView iv = (ImageView) actionItem.findViewById(R.id.file_icon);
        iv.setBackgroundResource(imgResId);
        String label = getResources().getString(labelId);
        TextView tv = (TextView) actionItem.findViewById(R.id.card_title);
        tv.setText(label);
        // The listener passed here is what the action bar calls when this item is chosen.
        actionBar.addAction(label, actionItem, listener);
        return actionItem;
    }

    /**
     * Adding happens only once: a second call with true keeps the existing item rather than adding
     * another. Calling with false removes the item from the bar and clears the field, so a later
     * true creates and adds a fresh item.
     */
    public void setCanRename(boolean canRename) {
        if (canRename) {
            if (renameItem == null) {
                renameItem = createActionItem(R.string.details_file_rename,
                        R.drawable.details_file_rename_button, renameListener);
            }
        } else {
            actionBar.removeAction(renameItem);
            renameItem = null;
        }
    }

    /**
     * Same add-once, remove-and-clear pattern as setCanRename, applied to the delete item.
     */
    public void setCanDelete(boolean canDelete) {
        if (canDelete) {
            if (deleteItem == null) {
                deleteItem = createActionItem(R.string.details_file_delete,
                        R.drawable.details_file_delete_button, deleteListener);
            }
        } else {

            actionBar.removeAction(deleteItem);
            deleteItem = null;
        }
    }

    /* package */final void disableBriefly(View v) {
        // Disables the view at once and posts a ReenableViewRunnable2 that enables it again 1000
        // ms later. That runnable holds the view only weakly, so a detached view can still be
        // collected.
        v.setEnabled(false);
        v.postDelayed(new ReenableViewRunnable2(v), 1000);
    }

    private void bindHeaderViews(View contentLayout) {
        versionView = (TextView) contentLayout.findViewById(R.id.history_version);
        authorView = (ReEllipsizeTextView) contentLayout.findViewById(R.id.history_author);
        latestContentView = (TextView) contentLayout.findViewById(R.id.history_latest_content);
        totalView = (TextView) contentLayout.findViewById(R.id.history_total);
        View navigation = contentLayout.findViewById(R.id.btn_goto_history);
        // The history button calls historyCallback.onHistoryClick through PathClickListener.
        navigation.setOnClickListener(new PathClickListener(this));
    }

    public void setImage(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * Either argument may be null. The listeners then skip that callback but still disable their
     * item.
     */
    public void setCallbacks(FileActionListener fileCallback, HistoryClickListener historyCallback) {
        this.actionCallback = fileCallback;
        this.historyCallback = historyCallback;

    }

    public void setCurrentVersion(int version) {
        // The version is inserted into the history_version format string.
        versionView.setText(getContext().getString(R.string.history_version, version));
    }

    public void setHistoryAuthor(String userName) {
        authorView.setText(userName);
    }

    public void setHistoryLatestContent(String content) {
        latestContentView.setText(content);
    }

    public void setHistoryTotal(long total) {
        // The total is inserted into the history_total format string.
        totalView.setText(getContext().getString(R.string.history_total, total));
    }

    /**
     * Shows the remark row only for a count above zero; otherwise it is hidden with GONE.
     */
    public void setRemarkCount(long remarkCount) {
        if (remarkCount > 0) {
            TextView vv = (TextView) remarkContainer.findViewById(R.id.remark_count);
            vv.setText(getContext().getString(R.string.remark_count, remarkCount));
            remarkContainer.setVisibility(View.VISIBLE);
        } else {
            remarkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * cardInfo.file and file.creator must be non-null. A version above 1 picks the
     * many-history wording, while 0 or 1 uses the single one. Supported files show open_button on
     * shareItem; other files get no_open_button and a different icon.
     */
    public void setViewByCardinfo(ActivityEntry cardInfo) {
        // cardInfo.file is read directly throughout this method, so it must be non-null.
        this.setTitle(cardInfo.file.fileName);
        // The size passes through FormatUtils.formatFileSize and is then inserted into the
        // details_file_info format.
        this.setSubtitle(this.getContext().getString(R.string.details_file_info,
                FormatUtils.formatFileSize(cardInfo.file.size)));
        this.setHistoryAuthor(cardInfo.file.creator.nickname);
        // The history total shown is the file's version number; for example, version 3 shows a
        // total of 3.
        this.setHistoryTotal(cardInfo.file.version);
        if (cardInfo.file.version > 1) {
            this.setHistoryLatestContent(this.getContext().getString(
                    R.string.history_latest_content_manyhistory,
                    FormatUtils.formatEpochSeconds(cardInfo.file.modifyTime)));
        } else {
            this.setHistoryLatestContent(this.getContext().getString(
                    R.string.history_latest_content_onehistory,
                    FormatUtils.formatEpochSeconds(cardInfo.file.modifyTime)));
        }
        this.setRemarkCount(cardInfo.remarkCount);

        // The type icon is chosen from the file name alone.
        int resId = MimeIcons.getTypeIconRes(cardInfo.file.fileName);

        setImage(resId);
        // Only shareItem's label and icon change here. Its listener stays ShareOperationListener,
        // so the tap still calls onShare in both cases.
        if (WpsLauncher.isSupportedFile(cardInfo.file.fileName)) {
            ((TextView) this.shareItem.findViewById(R.id.card_title)).setText(R.string.open_button);
            ((ImageView) this.shareItem.findViewById(R.id.file_icon))
                    .setBackgroundResource(R.drawable.details_file_share_button);
        } else {
            ((TextView) this.shareItem.findViewById(R.id.card_title))
                    .setText(R.string.no_open_button);
            ((ImageView) this.shareItem.findViewById(R.id.file_icon))
                    .setBackgroundResource(R.drawable.details_file_open_button);
        }

    }

}
