/*
 * Dialog for naming and creating a document, presentation, spreadsheet or folder under a group's
 * parent folder. On OK, PositiveClickListener calls startCreateFolderTask or startCreateFileTask,
 * and each submits a task named "create_file_task" and swaps the form for a progress bar. The
 * outcome arrives in onTaskFailure, which restores the form and either shows a message or hands
 * the new FileItem to the OnCreateFileListener and dismisses. After recreation, restoreState
 * brings back the type, name and in-flight flag, and onStart resubmits through createFile if the
 * manager no longer holds the task.
 */
package cn.norvavio.qing.ui.quan.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialog;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.CreateFolderTask;
import cn.norvavio.qing.ui.reusable.TimedFetchTask;

/**
 * Dialog that creates a document or folder. setFileType must be called before onStart() runs. isCreating
 * records whether a create task is in flight and is kept across saved state.
 */
public class CreateFileFragment extends BaseFragmentActivity implements TaskListener {
    private ProgressBar progressBar;
    EditText nameEditText;
    private TextView typeTextView;
    private View contentView;
    cn.norvavio.qing.widget.crouton.Crouton croutonHelper;
    private InteractTaskManager taskManager;
    private OnCreateFileListener listener;
    private FileType fileType;
    /**
     * Defaults to "folder"; onStart replaces it with the localized type name only for the three
     * document types.
     */
    String fileTypeName = "folder";
    /**
     * Filled only from saved state and read only by createFile's resubmission; names typed by the
     * user reach the tasks straight from nameEditText.
     */
    private String fileName;
    /**
     * Both ids come from the fragment arguments and stay null when no arguments were supplied.
     */
    String groupId;
    String parentFileId;
    private boolean isCreating = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is looked up on the parent fragment when this dialog is nested, otherwise
        // on the host activity; a parent fragment that doesn't implement OnCreateFileListener is
        // not retried against the activity.
        Fragment parentFragment = getParentFragment();
        Object target = parentFragment != null ? parentFragment : activity;
        try {
            listener = (OnCreateFileListener) target;
        } catch (ClassCastException e) {
            String message = activity.toString();
            if (parentFragment != null) {
                message += " or " + parentFragment.toString();
            }
            throw new ClassCastException(message + " must implement OnCreateFileListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createFile in onStart() uses taskManager, so this must have run before onStart().
        taskManager = InteractTaskManager.getInstance(this, this);
        restoreState(savedInstanceState);
    }

    /**
     * Saved state is read before the arguments, so the ids come from the arguments on every
     * creation while type, name and flag come only from a saved bundle.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fileTypeName = savedInstanceState.getString("file_type");
            isCreating = savedInstanceState.getBoolean("is_creating");
            fileName = savedInstanceState.getString("file_name");
            // Maps the saved display name back to a FileType, since onStart throws if fileType is
            // still null after recreation.
            selectFileType(fileTypeName);
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            groupId = bundle.getString("intent_with_group_id");
            parentFileId = bundle.getString("intent_with_parent_file_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        save.putString("file_type", fileTypeName);
        save.putBoolean("is_creating", isCreating);
        // Reads the live edit text, which exists only once the dialog has been built; restoreState
        // puts this value into fileName.
        save.putString("file_name", nameEditText.getText().toString());
        super.onSaveInstanceState(save);
    }

    @Override
    public void onStart() {
        super.onStart();
        // CreateFileTypeDialog sets the type before calling show, which is what keeps this check
        // from failing.
        if (this.fileType == null) {
            throw new RuntimeException("createFileDialog must be set mode first");
        }

        switch (this.fileType) {
            case DOC:
                this.getDialog().setTitle(R.string.ui_create_doc);
                fileTypeName = getString(R.string.file_type_doc);
                typeTextView.setText(fileTypeName);
                nameEditText.setHint(R.string.please_input_file_name);
                break;
            case PPT:
                this.getDialog().setTitle(R.string.ui_create_ppt);
                fileTypeName = getString(R.string.file_type_ppt);
                typeTextView.setText(fileTypeName);
                nameEditText.setHint(R.string.please_input_file_name);
                break;
            case XLS:
                this.getDialog().setTitle(R.string.ui_create_xls);
                fileTypeName = getString(R.string.file_type_xls);
                typeTextView.setText(fileTypeName);
                nameEditText.setHint(R.string.please_input_file_name);
                break;
            case FOLDER:
                this.getDialog().setTitle(R.string.ui_create_folder);
                // This branch leaves fileTypeName unchanged, so it still holds "folder" for the
                // literal comparisons in createFile and handleCreateResult.
                typeTextView.setVisibility(View.GONE);
                nameEditText.setHint(R.string.please_input_folder_name);
                break;
        }
        // onStart runs again each time the dialog returns to the foreground, so the view state is
        // re-derived from isCreating and an interrupted creation is resumed.
        showProgress(isCreating);
        createFile();
    }

    public void setFileType(FileType type) {
        this.fileType = type;
    }

    /**
     * Any string other than the three localized document names, including null, selects FOLDER.
     */
    private void selectFileType(String fileTypeString) {
        if (getString(R.string.file_type_doc).equals(fileTypeString)) {
            setFileType(FileType.DOC);
        } else if (getString(R.string.file_type_ppt).equals(fileTypeString)) {
            setFileType(FileType.PPT);
        } else if (getString(R.string.file_type_xls).equals(fileTypeString)) {
            setFileType(FileType.XLS);
        } else {
            setFileType(FileType.FOLDER);
        }
    }

    private void createFile() {
        // Resubmits only when the flag says a creation was running and the manager has no task
        // under this name; if the manager still holds one, nothing is submitted, so the same
        // creation isn't started twice.
        if (taskManager.getTask("create_file_task") == null && isCreating) {
            if ("folder".equals(fileTypeName)) {
                CreateFolderTask task = new CreateFolderTask(groupId, parentFileId, fileName);
                taskManager.submit(getActivity(), "create_file_task", task, true);
            } else {
                TimedFetchTask task =
                        new TimedFetchTask(fileTypeName, fileName, groupId, parentFileId);
                taskManager.submit(getActivity(), "create_file_task", task, true);
            }
        }
    }

    private CustomAlertDialog buildDialog() {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
                getActivity());
        builder.setMessageResource(R.string.ui_please_choose_file_type);
        // createContentView assigns the view fields that showProgress, onSaveInstanceState and
        // PositiveClickListener read, so the dialog must be built before any of them run.
        builder.setView(createContentView());
        builder.setCancelable(false);
        builder.setIcon(1);
        // The ui_ok label carries PositiveClickListener, which starts creation, and the ui_cancel
        // label carries CancelClickListener.
        builder.setNegativeButton(R.string.ui_ok, new PositiveClickListener(this));
        builder.setPositiveButton(R.string.ui_cancel,
                new CancelClickListener(this));
        return builder.create();
    }

    private View createContentView() {
        Context context = getActivity();
        View root = LayoutInflater.from(context).inflate(R.layout.create_file_content_view,
                null, false);
        nameEditText = (EditText) root.findViewById(R.id.create_file_content_edit_text);
        typeTextView = (TextView) root.findViewById(R.id.create_file_content_type_text);
        progressBar = (ProgressBar) root.findViewById(R.id.create_file_content_progress);
        contentView = root.findViewById(R.id.create_file_content_view);
        // The cast requires the root of the inflated layout to be a FrameLayout.
        croutonHelper = cn.norvavio.qing.widget.crouton.Crouton.create((FrameLayout) root);
        return root;
    }

    void startCreateFileTask(String type, String parentFileId, String fileName, String groupId) {
        // The flag blocks a second submission from repeated OK clicks while a task is running.
        if (!isCreating) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            TimedFetchTask task = new TimedFetchTask(type, fileName, groupId, parentFileId);
            taskManager.submit(getActivity(), "create_file_task", task, true);
            isCreating = true;
        }
    }

    /**
     * Uses the same task name as the file variant, so createFile's lookup covers both kinds of
     * creation.
     */
    void startCreateFolderTask(String parentFileId, String fileName, String groupId) {
        if (!isCreating) {
            isCreating = true;
            showProgress(isCreating);
            CreateFolderTask task = new CreateFolderTask(groupId, parentFileId, fileName);
            taskManager.submit(this.getActivity(), "create_file_task", task, true);
        }
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
    }

    private void showProgress(boolean isCreating) {
        if(isCreating) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable error, Object result) {
        // The flag is cleared before the result is examined, so after any message the user can
        // press OK again and resubmit.
        isCreating = false;
        showProgress(isCreating);
        // The cast means every task submitted under this name must yield an ApiResult or null as
        // its result.
        handleCreateResult(taskName, task, error, (ApiResult) result);
    }

    private void handleCreateResult(String taskName, BackgroundTask task, Throwable error, ApiResult response) {
        // A thrown error takes precedence over any response; with no error, a cancelled task or a
        // null response shows nothing and leaves the form open.
        if (error != null) {
            croutonHelper.show(ErrorMessages.getErrorMessage(error), 0);
        } else if (!task.isCancelled() && response != null) {
            if (!response.isOk()) {
                // Both codes mean the name is taken, and folders and documents get separate
                // messages: a "nameRepeat" for a ppt shows filename_repeat_create_error. Any other
                // failure shows the server's msg text.
                if ("exist".equals(response.result) || "nameRepeat".equals(response.result)) {
                    if ("folder".equals(fileTypeName)) {
                        croutonHelper.show(R.string.filename_repeat_error, 0);
                    } else {
                        croutonHelper.show(R.string.filename_repeat_create_error, 0);
                    }
                } else {
                    croutonHelper.show(response.msg, 0);
                }
            } else {
                // Response ok here
                if (listener != null) {
                    // Dismissal follows the listener call and is skipped when no listener is
                    // attached, so the dialog then stays open.
                    listener.onFileCreated((FileItem)response.data);
                    dismiss();
                }
            }
        }
    }
}
