/*
 * Bridges LoaderManager and a FileLoadListener. It builds a FileListLoader for the stored path and
 * task type and keeps that loader so callers can stop, retarget and restart it. It then hands each
 * finished list to the listener method that matches the task type. FileBrowser builds one per load
 * start and drives it through resetLoader, setPath and startLoader, in that order.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 辅助类
 * 文件列表加载器的回调
 */
public class FileLoaderCallbacks
        implements android.support.v4.app.LoaderManager.LoaderCallbacks {
    private FileLoadListener listener;
    //FileListLoader成员
    private FileListLoader loader;
    //文件搜索路径
    private String path;
    // 异步任务类别，包括传统IO（direct_io_task）和游标查询（cursor_task）
    private String taskType;
    //上下文
    private Context context;

    /*
    *文件加载完成
    */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader finishedLoader, Object data) {
        // The result is the loader's ArrayList of File, or null when a direct listing failed.
        onFilesLoaded(finishedLoader, (ArrayList) data);
    }

    public void setListener(FileLoadListener listener) {
        this.listener = listener;
    }

    public FileLoaderCallbacks(Context context, String path, String taskType) {
        this.context = context;
        this.path = path;
        this.taskType = taskType;
    }

    /*
    * 创建文件加载器
    */
    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The loader is kept so that resetLoader, startLoader and setPath can reach it later.
        loader = new FileListLoader(context, getPath(), this.taskType);

        return loader;
    }

    public void onFilesLoaded(android.support.v4.content.Loader data, ArrayList files) {
        // With no listener set, or a task type other than the two known strings, results are
        // dropped.
        if (this.listener != null) {
            if (this.taskType.equals("direct_io_task")) {
                this.listener.onDirectFilesLoaded(data, files);
            } else if (this.taskType.equals("cursor_task")) {
                this.listener.onCursorFilesLoaded(data, files);
            }
        }
    }

    /*
    * 加载器重置
    */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader resetLoader) {
        if (this.listener != null) {
            this.listener.onLoaderReset(resetLoader);
        }
    }

    public void resetLoader() {
        // Only a started loader is stopped and reset; a loader that was never started is left as
        // it is.
        if ((this.loader != null) && (this.loader.isStarted())) {
            this.loader.stopLoading();
            this.loader.reset();
        }
    }

    public void startLoader() {
        // Before onCreateLoader has run there is no loader to start, so the call does nothing.
        if (this.loader != null)
            this.loader.startLoading();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // Needs the loader from onCreateLoader first, because this dereferences it.
        this.loader.setDirectory(path);
    }
}
