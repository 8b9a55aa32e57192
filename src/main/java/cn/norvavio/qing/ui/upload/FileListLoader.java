/*
 * Loads a file list off the main thread for the LoaderManager, in one of two modes chosen by the
 * task type. One mode lists a single directory through FileUtil; the other queries MediaStore for
 * files whose path ends in .pdf or an extension from a string-array resource. Both modes return a
 * sorted list of File objects, which FileLoaderCallbacks passes on when the load finishes.
 */
package cn.norvavio.qing.ui.upload;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import cn.norvavio.qing.R;

/**
 * 异步加载文件列表
 * 支持两种方式：直接IO（direct_io_task）列出目录下的文件，
 * 以及通过MediaStore游标（cursor_task）查询支持类型的文件
 */
public class FileListLoader
        extends android.support.v4.content.AsyncTaskLoader {
    private Context context;
    //列出文件的路径
    private String directory;
    private String taskType;

    /*
    * 加载文件
    */
    @Override
    public Object loadInBackground() {
        return loadFiles();
    }

    /**
     * The task type is compared by value against the strings direct_io_task and cursor_task.
     */
    public FileListLoader(Context context, String directory, String taskType) {
        super(context);
        this.context = context;
        setDirectory(directory);
        setTaskType(taskType);
    }

    /*
    * 加载文件，这里有两种选择：
    * 第一种直接IO，列出目录下未隐藏的文件并排序；
    * 第二种Cursor类型，通过MediaStore查询pdf及资源中列出的扩展名的文件，
    * 只保留存在、可读且未隐藏的普通文件
    */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArrayList loadFiles() {
        ArrayList files;
        // A direct listing needs a directory; a null result from FileUtil.listFiles is returned as
        // it is.
        if (("direct_io_task".equals(getTaskType())) && (getDirectory() != null)) {
            files = FileUtil.listFiles(getDirectory(), true);
        } else {
            Uri uri = null;
            String projection[] = null;
            String selection = null;
            if ("cursor_task".equals(this.taskType)) {
                // MediaStore.Files exists from API 11, which is what the Honeycomb target
                // annotation on this method covers.
                uri = MediaStore.Files.getContentUri("external");
                projection = new String[]{"_data"};
                // The selection becomes _data like '%.pdf' followed by one or-clause per resource
                // extension, so a row matches when its path ends with any of them.
                StringBuffer selectionSB = new StringBuffer();
                String[] supportArray = this.context.getResources()
                        .getStringArray(R.array.wps_support_edit_list);
                selectionSB.append("_data");
                selectionSB.append(" like ").append("'%.pdf'");
                for (int i = 0; i < supportArray.length; ++i) {
                    selectionSB.append(" or ").append("_data").append(" like ").append("'%.").append(supportArray[i])
                            .append("'");
                }
                selection = selectionSB.toString();
            }
            Cursor cursor = getContext().getContentResolver()
                    .query(uri, projection, selection, null, null);
            files = new ArrayList();
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex("_data"));
                File file = new File(data);
                if ((file.exists()) && (file.canRead()) && (file.isFile()) && (!file.isHidden())) {
                    files.add(file);
                }
            }
            cursor.close();
            // This uses the same ascending, directories-first order as the direct listing.
            FileUtil.sortFiles(files, true);
        }
        return files;
    }

    @Override
    protected void onStartLoading() {
        // forceLoad runs on every start, so each startLoading call reloads instead of reusing an
        // earlier result.
        forceLoad();
        super.onStartLoading();
    }

    public String getDirectory() {
        return this.directory;
    }

    /**
     * Changing the directory affects only the next loadInBackground; it does not start a load by
     * itself.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
}
