/*
 * Runs the screen for creating a new document in a group folder and opens the created file
 * afterwards. The start helper packs the group id, group name, an optional parent folder and a
 * light-link flag into the intent, and restoreState reads them back. Name and type come from the
 * embedded WidgetCreateFile, and a CreateFileTask runs through the TaskRunner. Results arrive
 * through the TaskListener callbacks, picked by tag: create_file_task delivers its outcome through
 * onTaskError, while FileDownloadTask sends progress through onTaskComplete and its final result
 * through onTaskError. After a successful download a transfer record is saved and the file is
 * opened. fileName, fileType and fileInfo survive recreation through the saved-instance bundle.
 */
package cn.norvavio.qing.ui.quan.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.api.entity.FileInfo;
import cn.norvavio.qing.api.exception.ApiException;
import cn.norvavio.qing.api.response.ApiResult;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.data.dao.TransferRecordDao;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.task.Task;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.task.TaskManager;
import cn.norvavio.qing.task.TaskRunner;
import cn.norvavio.qing.transfer.TransferProgress;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.reusable.CreateFileTask;
import cn.norvavio.qing.ui.reusable.EditShowDialog;
import cn.norvavio.qing.ui.reusable.FileEditListener;
import cn.norvavio.qing.ui.reusable.FileOpener;
import cn.norvavio.qing.ui.reusable.FileTypeUtils;
import cn.norvavio.qing.ui.reusable.KeyboardUtils;
import cn.norvavio.qing.ui.reusable.ProgressDialogFragment;
import cn.norvavio.qing.ui.reusable.SizeFormatter;
import cn.norvavio.qing.ui.transmission.data.DownloadTask;
import cn.norvavio.qing.ui.transmission.data.TransferRecord;
import cn.norvavio.qing.ui.transmission.data.TransferRecordStore;

import java.io.File;

public class ActivityCreateFile extends BaseActivity implements TaskListener, FileEditListener {

    String fileName;
    String fileType;
    LinearLayout actionLayout;
    TextView actionText;

    ProgressBar progressBar;
    WidgetCreateFile widget;

    /**
     * Stays null when no parent id is passed or when lightLink is set, so the create request then
     * carries no parent.
     */
    String parentFileId;
    /**
     * When true, restoreState skips the group id, group name and parent id extras, so those fields
     * stay null.
     */
    private boolean lightLink;
    private String groupId;
    private String groupName;

    /**
     * Set from a successful create result and saved across recreation; onDownloadFinished reads
     * its groupId, fileId and size, so a finished download relies on it being non-null.
     */
    private FileInfo fileInfo;

    private TaskRunner taskRunner;

    /**
     * The parent id extra is written only when non-null; reading an absent key later yields null
     * anyway, so both cases behave the same.
     */
    public static void start(Context context, String groupId, String groupName, String parentFileId, boolean lightLink) {
        Intent intent = new Intent(context, ActivityCreateFile.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_with_group_id", groupId);
        bundle.putString("intent_with_group_name", groupName);
        if (parentFileId != null) {
            bundle.putString("intent_with_parent_file_id", parentFileId);
        }
        bundle.putBoolean("intent_with_light_link", lightLink);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_file);
        h().b(true);
        // Registers this activity as the listener, so the tagged task results come back to
        // onTaskComplete and onTaskError.
        taskRunner = TaskRunner.attach(this, this);
        initViews();

        // Must run after initViews, because a fresh start makes the widget visible.
        restoreState(bundle);

        KeyboardUtils.showKeyboard(this, widget.getEditText());
    }

    private void initViews() {
        widget = (WidgetCreateFile) findViewById(R.id.create_file_widget);
        progressBar = (ProgressBar) findViewById(R.id.file_upload_progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    private void restoreState(Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lightLink = extras.getBoolean("intent_with_light_link");
            if (!lightLink) {
                groupId = extras.getString("intent_with_group_id");
                groupName = extras.getString("intent_with_group_name");
                parentFileId = extras.getString("intent_with_parent_file_id");
            }
        }

        // A null bundle means a fresh launch; on recreation only the saved fields are restored and
        // the widget's visibility is left as it is.
        if (bundle == null) {
            widget.setVisibility(View.VISIBLE);
        } else {
            fileName = bundle.getString("filename");
            fileType = bundle.getString("filetype");
            fileInfo = (FileInfo) bundle.getSerializable("fileinfo");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable("fileinfo", fileInfo);
        bundle.putString("filetype", fileType);
        bundle.putString("filename", fileName);
        // The fields are stored before the superclass call, so they sit in the same bundle that
        // onCreate later passes to restoreState.
        super.onSaveInstanceState(bundle);
    }

    private MenuItem menuItem;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_file, menu);
        menuItem = menu.findItem(R.id.menu_create_file);
        actionLayout = (LinearLayout) MenuItemCompat.getActionView(menuItem);
        actionText = (TextView) actionLayout.findViewById(R.id.action_text);
        actionText.setTextColor(getResources().getColor(R.color.new_main_green));

        // The custom action view takes its own clicks, so creation starts through this listener
        // rather than through onOptionsItemSelected.
        actionLayout.setOnClickListener(new CreateMenuClickListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuId = menuItem.getItemId();
        // The Up button is always consumed here: either f().c() runs when f().e() is above zero,
        // or the activity finishes.
        if (android.R.id.home == menuId) {
            if (f().e() > 0) {
                f().c();
                return true;
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onTaskComplete(String tag, Task task, Object object) {
        // Only download progress arrives here, as a TransferProgress; other tags are ignored.
        if ("FileDownloadTask".equals(tag)) {
            TransferProgress progress = (TransferProgress) object;
            onDownloadProgress(progress);
        }
    }

    @Override
    public void onTaskError(String tag, Task task, Throwable throwable, Object object) {
        // Final results for both tasks, successful ones included, come through this callback; a
        // null throwable marks a result without an exception.
        if ("create_file_task".equals(tag)) {
            onCreateFileResult((CreateFileTask) task, throwable, (ApiResult) object);
        } else if ("FileDownloadTask".equals(tag)) {
            onDownloadFinished((DownloadTask) task, throwable, (File)object);
        }
    }

    private void onDownloadFinished(DownloadTask task, Throwable throwable, File file)
    {
        // The progress dialog is found by the same tag as the task and is dismissed before any
        // outcome is handled, including cancellation.
        ProgressDialogFragment loadingDialog = (ProgressDialogFragment) f().a("FileDownloadTask");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (throwable != null) {
            if (throwable instanceof ApiException) {
                showToast((getString(R.string.pdf_file_download_error, new Object[] {
                    ((ApiException)throwable).getErrorMessage()
                })), 0);
            } else {
                showToast((getString(R.string.pdf_file_download_error, new Object[] {
                    ErrorMessages.getMessage(throwable)
                })), 0);
            }
        } else {
            // A cancelled task ends silently, a missing file gives a not-found toast, and only a
            // succeeded task writes a record and opens the file.
            if (task.isCancelled()) {
                return;
            }
            if (file == null) {
                showToast(getString(R.string.file_download_file_not_found), 0);
                return;
            }

            if (task.isSucceeded()) {
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                TransferRecordStore transferManager = TaskManager.getInstance().getTransferRecordStore();
                // Records are keyed by local path, so downloading the same target again updates
                // the existing record instead of adding a second one.
                TransferRecord transferRecord = transferManager.find(TransferRecord.keyOf(filePath));

                if (transferRecord == null) {
                    transferRecord = new TransferRecord(fileInfo.groupId, fileInfo.fileId, task.getDownloadUrl(), filePath);
                    transferManager.add(transferRecord);
                } else {
                    transferRecord.groupId = fileInfo.groupId;
                    transferRecord.fileId = fileInfo.fileId;
                    transferRecord.downloadUrl = task.getDownloadUrl();
                    transferRecord.localPath = filePath;
                }
                // Name, size, state and the modified and deleted flags are reset on every
                // successful download, whether the record is new or reused, before
                // TransferRecordDao persists it.
                transferRecord.fileName = fileName;
                transferRecord.size = fileInfo.getSize();
                transferRecord.state = 545;
                transferRecord.modified = false;
                transferRecord.deleted = false;
                new TransferRecordDao(QingApp.getInstance()).save(transferRecord);
                openDownloadedFile(transferRecord);
            }
            return;
        }
    }

    private void onDownloadProgress(TransferProgress progress) {
        ProgressDialogFragment progressDialog =
                (ProgressDialogFragment) f().a("FileDownloadTask");
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            // The percent value is cast to int for the dialog, and the message shows the loaded
            // size through SizeFormatter.
            progressDialog.setProgress((int) progress.percent);
            progressDialog.setMessage(getString(R.string.edit_file_download_size_processing,
                    new Object[] {SizeFormatter.format(progress.loadedSize)}));
        }
    }

    private void openDownloadedFile(TransferRecord transferRecord) {
        String fileName = new File(transferRecord.localPath).getName();
        // Files that FileTypeUtils marks as editable go to EditShowDialog, whose outcome comes
        // back through onEditError or onAbort; any other file goes to FileOpener, and a false
        // return shows a failure toast.
        if (FileTypeUtils.isEditable(fileName)) {
            EditShowDialog.newInstance(transferRecord).show(f(), "EditShowDialog");
            return;
        }
        boolean success = FileOpener.open(this, new File(transferRecord.localPath), false, true);
        if (!success) {
            showToast(R.string.file_open_failed_toast, 2);
        }
    }

    @Override
    public void onEditError(String tag)
    {
        showToast(R.string.file_open_failed_toast, 2);
    }

    @Override
    public void onAbort()
    {
        showToast(R.string.file_open_abort, 1);
    }

    // callback
    private void onCreateFileResult(CreateFileTask request, Throwable throwable, ApiResult response)
    {
        // The progress bar and the clickable action are reset before branching, so both success
        // and failure re-enable the create action.
        progressBar.setVisibility(View.GONE);
        actionLayout.setClickable(true);

        // Success needs both no exception and a successful response; when the throwable is null,
        // the response is read directly.
        if (throwable == null && response.isSuccess()) {
            fileInfo = (FileInfo)response.data;
            // Finishing before starting DetailsActivity takes this screen off the back stack, so
            // Back from the details does not return here.
            finish();
            startActivity(DetailsActivity.createIntent(this, fileInfo.linkId, "file", fileInfo.name));
        } else {
            // On failure the form is shown again and the keyboard reopened, so the user can
            // correct the name and retry.
            widget.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(this, widget.getEditText());
            if (throwable != null) {
                showToast(ErrorMessages.getMessage(throwable), 0);
            } else {
                // The server code nameRepeat maps to the local duplicate-name message; any other
                // failure shows the server's message text.
                if (response.code.equals("nameRepeat")) {
                    showToast(getString(R.string.file_duplicate_name), 0);
                }
                else {
                    showToast(response.message, 0);
                }
            }
        }
    }

    private void createFile(String fileName, String fileType) {
        // Under lightLink, groupId and parentFileId are null here; the tag create_file_task routes
        // the result to onCreateFileResult.
        CreateFileTask request = new CreateFileTask(fileName, parentFileId, groupId, fileType);
        taskRunner.execute(this, "create_file_task", request, true);
    }
}
