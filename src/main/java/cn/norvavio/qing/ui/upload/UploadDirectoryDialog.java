/*
 * Shows a near full-screen dialog for picking a directory on external storage, and reports the
 * chosen path to the parent fragment or activity through FileSelectedListener. onCreateDialog
 * builds the views. onActivityCreated then resolves the storage root and the starting path stack,
 * and links a PathNavigator, a FileBrowser and a backup switch through a FileListHub. The browsed
 * directory is saved to preferences on dismiss or state save and becomes the next start. A folder
 * can also be created inside the current directory.
 */
package cn.norvavio.qing.ui.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.ThemedDialog;
import cn.norvavio.qing.ui.filelist.BackupSwitchMember;
import cn.norvavio.qing.ui.filelist.FileListHub;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 选择上传的文件, 点击事件的回调在 Activity 或者 Fragment 中。
 */
public class UploadDirectoryDialog extends BaseFragmentActivity implements InputListener{


    private String rootPath;
    private ArrayList selectedFiles;
    /**
     * Holds the directories from the storage root down to the current one, with the root at the
     * bottom; the same stack is handed to both the navigator and the file browser.
     */
    private Stack pathStack;

    private AppPreferences prefs;
    private ListView fileList;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView addFolderButton;
    /**
     * Set in onAttach, and given the chosen directory by ConfirmClickListener2.
     */
    FileSelectedListener listener;
    /**
     * 文件操作帮助类
     */
    FileBrowser fileListMember;
    private TextView pathLabel;
    ThemedDialog dialog;
    private PathNavigator pathNavigator;
    private ViewStub emptyStub;

    /**
     * toast 弹出
     */
    Crouton toaster;
    private View backupView;
    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When storage is missing nothing is wired up, so fileListMember stays null and the
        // confirm, dismiss and save handlers skip their work.
        if (!FileUtil.isStorageMounted()) {
            showCrouton(R.string.storage_unmounted, 0);
        } else {
            restoreState(savedInstanceState);
            // restoreState leaves rootPath null when no storage root is found, and it shows its
            // own message in that case.
            if (rootPath != null) {
                setupPresenters();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (null != pathNavigator) {
            pathNavigator.dismissPopup();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {

        // A parent fragment, if there is one, is used as the listener instead of the activity;
        // whichever is used must implement FileSelectedListener, or attachment fails.
        Fragment parent = getParentFragment();
        Object listenerObj = parent == null ? activity : parent;
        try {
            listener = (FileSelectedListener) listenerObj;
        } catch (ClassCastException e) {
            String msg = activity.toString();
            if (parent != null) msg += " or " + parent.toString();
            throw new ClassCastException(msg + " must implement ActionListener");
        }
        super.onAttach(activity);
    }

    private void restoreState(Bundle savedInstanceState) {
        rootPath = FileUtil.getExternalStorageRoot();
        if (rootPath == null) {
            showCrouton(R.string.storage_unmounted, 0);

        } else {
            prefs = new AppPreferences(getActivity());
            // A path from saved state takes priority over the stored preference, and either is
            // used only if that directory still exists.
            if (savedInstanceState != null) {
                String path = savedInstanceState.getString("download_path_tag");
                if (path != null) {
                    File directory = new File(path);
                    if (directory.exists()) {
                        pathStack = buildStackFromPath(path);
                    }
                }
            } else {
                String lastDir = prefs.getDownloadPath();
                if (lastDir != null) {
                    File directory = new File(lastDir);
                    if (directory.exists()) {
                        pathStack = buildStackFromPath(lastDir);
                    }
                }
            }

            // Falls back to a stack that holds just the storage root.
            if (pathStack == null) {
                pathStack = new Stack();
                pathStack.push(new File(rootPath));
            }

            if (selectedFiles == null) {
                selectedFiles = new ArrayList();
            }
        }
    }

    private void setupPresenters() {
        pathNavigator = new PathNavigator(getActivity(),pathLabel,pathStack);
        fileListMember = new FileBrowser(getActivity(), fileList, this, pathStack, selectedFiles, emptyStub, progressBar);
        fileListMember.setReloadEnabled(true);
        BackupSwitchMember backupSwitchMember = new BackupSwitchMember(backupView);
        FileListHub fileListHub = new FileListHub();
        fileListHub.attachMember("localFileDirectory",pathNavigator);
        fileListHub.attachMember("localFileListMember",fileListMember);
        fileListHub.attachMember("fileBackUpMember",backupSwitchMember);
        // The add-folder icon is wired only here, so it does nothing when no storage root was
        // found.
        addFolderButton.setOnClickListener(new CreateFolderClickListener2(this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This also creates the views and buttons that setupPresenters and the button listeners
        // rely on.
        dialog = buildDialog();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Remembers the browsed directory as the next starting point; this is skipped when the
        // browser was never set up.
        if (fileListMember != null) {
            String dir = fileListMember.getCurrentPath();
            prefs.setDownloadPath(dir);
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileListMember != null) {
            String dir = fileListMember.getCurrentPath();

            // The bundle key is written only for a non-null path, and restoreState treats a
            // missing entry as no saved path.
            if (dir != null) {
                outState.putString("download_path_tag", dir);
            }
            prefs.setDownloadPath(dir);
        }
    }

    /**
     * 从给定目录向上直到根目录, 生成路径栈
     */
    private Stack buildStackFromPath(String path) {
        Stack stack = new Stack();
        // Walks parent links from path, inserting each directory at the bottom so the root ends up
        // first. For root /sdcard and path /sdcard/a/b, the stack becomes /sdcard, /sdcard/a,
        // /sdcard/a/b. The walk stops at a path string equal to rootPath, or at the file system
        // root.
        for (File directory = new File(path); directory != null; directory = directory.getParentFile()) {
            stack.insertElementAt(directory, 0);
            if (directory.getPath().equals(rootPath)) {
                break;
            }
        }
        return stack;
    }

    private ThemedDialog buildDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        dialog = new ThemedDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildContentView());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The window covers 98% of the screen width and 96% of its height; for example, a 1080 by
        // 1920 screen gives 1058 by 1843 pixels.
        params.height = (int) (screenHeight * 0.96);
        params.width = (int) (screenWidth * 0.98);
        dialog.getWindow().setAttributes(params);
        dialog.setOnKeyListener(new BackKeyListener(this));
        // These listeners can be attached only after setContentView, because buildContentView is
        // what assigns the buttons.
        cancelButton.setOnClickListener(new CancelClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener2(this));
        return dialog;
    }

    private View buildContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_upload_directory, null, false);
        fileList = (ListView) view.findViewById(R.id.upload_path_expand_list);
        backupView = view.findViewById(R.id.backup_main_top_view);
        cancelButton = (Button) view.findViewById(R.id.upload_path_cancel_button);
        confirmButton = (Button) view.findViewById(R.id.upload_path_confirm_button);
        pathLabel = (TextView) view.findViewById(R.id.upload_path_name_button);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_view_stub);
        addFolderButton = (ImageView) view.findViewById(R.id.sdcard_folder_add);
        progressBar = (ProgressBar) view.findViewById(R.id.common_progress_bar);
        // Messages appear inside the dialog's root layout, which must be a FrameLayout for this
        // cast to succeed.
        toaster = Crouton.create((FrameLayout)view);
        return view;
    }

    @Override
    public void onInputSubmitted(String name) {
        if( null != fileListMember){
            String dir = fileListMember.getCurrentPath();
            File directory = new File(dir, name);
            // Blank or whitespace-only names are rejected before the file system is touched.
            if (name != null && !TextUtils.isEmpty(name.trim())) {
                // When mkdir returns false, an existing directory with that name gets one message
                // and any other case gets another.
                if (directory.mkdir()) {
                    // On success the browser moves into the new folder before the confirmation
                    // message is shown.
                    fileListMember.enterDirectory(directory);
                    toaster.show(getString(R.string.create_folder_success, new Object[] { name }), 1);
                } else if (directory.isDirectory()) {
                    toaster.show(getString(R.string.upload_folder_exist_folder), 0);
                } else {
                    toaster.show(getString(R.string.upload_folder_exist_file, new Object[]{name}), 0);
                }
            } else {
                toaster.show(R.string.create_folder_input_empty, 0);
            }
        }

    }
}
