/*
 * Shows the files of one directory in a ListView and moves through the directory tree, keeping the
 * entered directories on a shared stack whose top is the directory shown. Each move (entering,
 * going up or navigating to a path) checks that external storage is mounted, sets currentPath and
 * reruns the loader with id 0 through FileLoaderCallbacks. The result comes back in
 * onDirectFilesLoaded, which refills the shared files list behind the adapter and notifies two hub
 * members. Tapping a directory row comes back through FileItemClickListener to enterDirectory.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.ui.filelist.HubMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;
import cn.norvavio.qing.R;

/**
 * 文件浏览者
 * 负责ListView的整体管理，点击目录项后进入该目录
 */
public class FileBrowser extends HubMember implements FileLoadListener {
    private ListView listView;
    //空视图的存根
    private ViewStub emptyStub;
    private FileListAdapter fileAdapter;
    //加载进度条
    private ProgressBar progressBar;
    //异步任务加载器的回调
    private FileLoaderCallbacks loaderCallbacks;
    /**
     * Path handed to the loader; it is null until the first load takes it from the stack top, and
     * every later navigation sets it.
     */
    private String currentPath;
    //已进入的目录栈
    private Stack dirStack;
    //加载完成后是否更新列表
    private boolean reloadEnabled;
    //显示用的文件集
    ArrayList files;
    private Context context;
    //主Activity
    private BaseFragmentActivity host;
    //空视图
    private View emptyView;

    /*
    * 初始化
    */
    public FileBrowser(Context context, ListView listView, BaseFragmentActivity host, Stack dirStack, ArrayList files
            , ViewStub emptyStub, ProgressBar progressBar) {
        // Starts true so that finished loads fill the list; setReloadEnabled(false) makes later
        // results be ignored.
        this.reloadEnabled = true;
        this.listView = listView;
        this.host = host;
        this.context = context;
        this.dirStack = dirStack;
        this.files = files;
        this.emptyStub = emptyStub;
        this.progressBar = progressBar;
        // Loading starts inside the constructor, so while currentPath is still null the top of the
        // passed stack decides the first directory.
        this.startLoader();
    }

    /*
    * 配置ListView，并通过LoaderManager开启异步加载器
    */
    private void startLoader() {
        // The adapter is set up even when storage is missing, so the list is in place before any
        // load.
        this.setupList();
        if (!FileUtil.isStorageMounted()) {
            this.host.showCrouton(R.string.upload_sdcard_unavailable, 0);
        } else {
            android.support.v4.app.LoaderManager loaderManager = this.host.getLoaderManager();
            // Only the first call takes the path from the stack top; a call from navigateTo keeps
            // the path it has just set.
            if (this.currentPath == null) {
                if (!this.dirStack.isEmpty()) {
                    File file = (File) this.dirStack.peek();
                    this.currentPath = file.getPath();
                }
            }
            //创建异步文件加载器并且启动异步文件加载
            this.loaderCallbacks = new FileLoaderCallbacks(this.context, this.currentPath, "direct_io_task");
            this.loaderCallbacks.setListener(this);
            //检查是否已有异步加载器
            if (loaderManager.getLoader(0) == null) {
                loaderManager.initLoader(0, null, this.loaderCallbacks);
            } else {
                loaderManager.restartLoader(0, null, this.loaderCallbacks);
            }
            showProgress(true);
        }
    }

    /*
    * 配置ListView的适配器和点击监听
    */
    private void setupList() {
        this.fileAdapter = new FileListAdapter(this.context, this.files);
        this.listView.setAdapter(this.fileAdapter);
        this.listView
                .setOnItemClickListener(new FileItemClickListener(this));
    }

    /*
    * 辅助方法，显示/关闭加载进度
    */
    private void showProgress(boolean show) {
        if (show) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.progressBar.setVisibility(0);
        } else {
            this.progressBar.setVisibility(8);
        }
    }

    /*
    * 辅助方法：空视图不存在时从存根膨胀出空视图
    */
    private void ensureEmptyView() {
        // The empty view is attached only at the first finished load, so it cannot appear while
        // the first load is still running.
        if (this.emptyView == null) {
            this.emptyView = this.emptyStub.inflate();
            this.listView.setEmptyView(this.emptyView);
        }
    }

    /*
    * 更新Hub中相关成员的状态
    */
    public void saveDirectoryState() {
        // Passes code 3 to the members registered as localFileDirectory and fileBackUpMember.
        this.hub.notifyMember("localFileDirectory", 3);
        this.hub.notifyMember("fileBackUpMember", 3);
    }

    /*
    * 直接IO的文件加载完成后，将所有文件装填入适配器
    */
    @Override
    public void onDirectFilesLoaded(android.support.v4.content.Loader loader, ArrayList files) {
        if (!FileUtil.isStorageMounted()) {
            this.host.showCrouton(R.string.upload_sdcard_unavailable, 0);
        } else {
            // Progress is hidden and the empty view is set up even when reloadEnabled is false.
            ensureEmptyView();
            showProgress(false);
            if (reloadEnabled) {
                // A null result (path not a directory, or not listable) and an empty result both
                // end with an empty list.
                if ((files != null) && (!files.isEmpty())) {
                    // The list is refilled in place because the adapter and FileItemClickListener
                    // read this same object.
                    this.files.clear();
                    this.files.addAll(files);
                    this.fileAdapter.setFiles(this.files);
                } else {
                    this.files.clear();
                    this.fileAdapter.setFiles(this.files);
                }
                saveDirectoryState();
            }
        }
    }

    /*
    * 返回上层目录
    */
    public void goUp() {
        if (!FileUtil.isStorageMounted()) {
            this.host.showCrouton(R.string.upload_sdcard_unavailable, 0);
        } else {
            // With one level or none there is no parent to show, so the host is dismissed instead.
            if ((this.dirStack == null) || (this.dirStack.size() <= 1)) {
                //没有上层目录时交给页面处理
                this.host.dismiss();
            } else {
                //从路径栈上弹出当前目录
                this.dirStack.pop();
                // After the pop, the new top is the parent directory, and its path is what gets
                // loaded.
                File file = (File) this.dirStack.peek();
                this.navigateTo(file.getPath());
            }
        }
    }

    /*
    * 进入所选目录
    */
    public void enterDirectory(File dir) {
        if (!FileUtil.isStorageMounted()) {
            this.host.showCrouton(R.string.upload_sdcard_unavailable, 0);
        } else {
            // The directory pushed next becomes the stack top, matching the path about to load.
            this.currentPath = dir.getPath();
            //记录到路径栈
            this.dirStack.push(dir);
            this.navigateTo(this.currentPath);
        }
    }

    /*
    * 辅助方法：以新路径重新加载文件列表
    */
    public void navigateTo(String path) {
        if (!FileUtil.isStorageMounted()) {
            this.host.showCrouton(R.string.upload_sdcard_unavailable, 0);
        } else {
            this.currentPath = path;
            if (this.loaderCallbacks == null) {
                // Storage was not mounted when the browser started, so the loader is created now.
                this.startLoader();
                return;
            }
            // Order matters: the running load is stopped and reset before its directory changes,
            // and startLoading then forces a fresh load of the new path.
            this.loaderCallbacks.resetLoader();
            this.loaderCallbacks.setPath(this.currentPath);
            this.loaderCallbacks.startLoader();
            this.showProgress(true);
        }
    }

    /**
     * Left empty because this browser always starts its loader with direct_io_task.
     */
    @Override
    public void onCursorFilesLoaded(android.support.v4.content.Loader loader, ArrayList files) {
    }

    /**
     * Nothing is released on reset; the files list keeps its last contents.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    public Stack getDirStack() {
        return this.dirStack;
    }

    /**
     * When false, finished loads no longer touch the list or notify the hub.
     */
    public void setReloadEnabled(boolean enabled) {
        this.reloadEnabled = enabled;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

}
